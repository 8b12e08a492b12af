/*
 * PrivilegedAction that reads a system property naming a root directory and returns a path under
 * it that ends with a separator. The path points to a subfolder when that path exists, and to a
 * fallback folder otherwise. The property name and both folder names are produced on first use by
 * bootstrap method a and cached in LinkageCell slots, with slot 1 holding the handle to a.
 */
package app.system;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.PrivilegedAction;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class UserDirectoryAction implements PrivilegedAction<String> {
    private static int nanoSeed = (int)System.nanoTime();
  /**
   * Addition binds before XOR, and the class name's hash is mixed in, so renaming the class
   * changes every produced string.
   */
  private static int stringKey = 12804+31556^0x320e3b1b^UserDirectoryAction.class.getName().hashCode();

  @Override
  public String run() {
    // If the property is unset, string concatenation puts the literal text null at the start of
    // the path.
    String userRoot = System.getProperty(propertyName());
    String subfolder = userRoot+File.separator+subfolderName();
    File f = new File(subfolder);
    // Only existence is tested, not whether the path is a directory.
    if (f.exists())
      return subfolder+File.separator;
    else
      return userRoot+File.separator+fallbackFolderName()+File.separator;
  }
  
  // Bootstrap method that decodes an encoded string constant into a constant call site.
  private static CallSite a(MethodHandles.Lookup caller, String name, MethodType type, String x, int idlen, int mask, int xor) {
    char[] chars = x.toCharArray();
    int len = chars.length;
    int sha = len * xor;
    for (int index = 0; index < len; index++) {
      // Shift and multiplication bind tighter than XOR. For propertyName (idlen 5, mask 4, xor 20,
      // nine chars), index 3 is XORed with stringKey ^ 15 ^ 0 ^ 180.
      chars[index] ^= stringKey ^ index * idlen ^ index>>mask ^ sha;
    }

    String eks = new String(chars);
    return new ConstantCallSite(MethodHandles.constant(String.class,eks));
  }

  /**
   * Slot 0; a bootstrap failure is cached and rethrown on every later call.
   */
  private static String propertyName() {
    LinkageCell linkageCell;
    linkageCell = LinkageCell.cells.get(0);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uca37\uca39\uca21\uca33\uca67\uca2c\uca2c\uca13\uca10", 5, 4, 20), null);
      } catch (LinkageError error) {
        linkageCell = LinkageCell.keep(0, null, error);
      }
    }
    
    try {
      // invokeExact requires the exact ()String type that stringType provides.
      return (String)((CallSite)linkageCell.get()).getTarget().invokeExact();
    } catch (Throwable we) {
      throw LinkageCell.pass(we);
    }
    
  }
  /**
   * Slot 1; reflective failures are mapped to LinkageErrors and cached, so the lookup runs at most
   * once successfully.
   */
  private static MethodHandle bootstrapHandle() {
    LinkageCell linkageCell;
    linkageCell = LinkageCell.cells.get(1);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(UserDirectoryAction.class, "a", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(e));
      } catch (LinkageError error) { 
        linkageCell = LinkageCell.keep(1, null, error);
      }
    } 
    return (MethodHandle)linkageCell.get();
    
  }
  private static MethodType bootstrapType() {
    // Has to list a's parameters exactly, or findStatic fails.
    return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class});
  }
  private static MethodType stringType() {
    return MethodType.methodType(String.class, new Class[] {});
  }
  /**
   * Slot 2, decoded with its own idlen, mask and xor.
   */
  private static String subfolderName() {
    LinkageCell linkageCell;
    linkageCell = LinkageCell.cells.get(2);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucaf2\ucaf4\ucaeb\ucae9", 10, 5, 30), null);
      } catch (LinkageError error) {
        linkageCell = LinkageCell.keep(2, null, error);
      }
    }
    
    try {
      return (String)((CallSite)linkageCell.get()).getTarget().invokeExact();
    } catch (Throwable we) {
      throw LinkageCell.pass(we);
    }
    
  }
  /**
   * Slot 3, decoded with its own idlen, mask and xor.
   */
  private static String fallbackFolderName() {
    LinkageCell linkageCell;
    linkageCell = LinkageCell.cells.get(3);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucacb\ucac3\ucadf", 13, 3, 26), null);
      } catch (LinkageError error) {
        linkageCell = LinkageCell.keep(3, null, error);
      }
    }
    
    try {
      return (String)((CallSite)linkageCell.get()).getTarget().invokeExact();
    } catch (Throwable we) {
      throw LinkageCell.pass(we);
    }
    
  }
  /**
   * Caches one lookup result or its LinkageError per slot.
   */
  private static final class LinkageCell { 
    /**
     * The array has four slots, one per lazily built value, indexed 0 to 3.
     */
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;
    LinkageCell(Object value, LinkageError error) { this.value = value; this.error = error; } 
     
    /**
     * The first cell stored at an index wins a race, and every caller gets that one back.
     */
    static LinkageCell keep(int index, Object value, LinkageError error) { 
      LinkageCell cell = new LinkageCell(value, error); 
      cells.compareAndSet(index, null, cell); 
      return cells.get(index); 
    } 
     
    Object get() { 
      if (error != null) throw error; 
      return value; 
    } 
     
    /**
     * Accepts only a CallSite whose target type equals the requested args[2]; non-Error throwables
     * become BootstrapMethodError.
     */
    static Object site(MethodHandle boot, Object... args) { 
      try { 
        Object value = boot.invokeWithArguments(args); 
        if (!(value instanceof CallSite)) { 
          throw new ClassCastException(); 
        } 
         
        if (!((CallSite)value).getTarget().type().equals(args[2])) { 
          throw new WrongMethodTypeException(); 
        } 
        return value; 
      } catch (Error e) { 
        throw e; 
      } catch (Throwable t) { 
        throw new BootstrapMethodError(t); 
      } 
    } 
     
    static Object constant(MethodHandle bootstrap, Object... args) { 
      try { 
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { 
          throw new BootstrapMethodError(); 
        } 
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args)); 
      } catch (Error er) { 
        throw er; 
      } catch (Throwable t) { 
        throw new BootstrapMethodError(t); 
      } 
    } 
     
    /**
     * Maps IllegalAccess, NoSuchMethod and NoSuchField exceptions to their Error counterparts,
     * defaulting to IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException e) { 
      if (e.getCause() instanceof LinkageError) { 
        return (LinkageError)e.getCause(); 
      } 
      LinkageError error = new IncompatibleClassChangeError(e.getMessage()); 
      if (e instanceof IllegalAccessException) { 
        error = new IllegalAccessError(e.getMessage()); 
      } 
       
      if (e instanceof NoSuchMethodException) { 
        error = new NoSuchMethodError(e.getMessage()); 
      } 
       
      if (e instanceof NoSuchFieldException) { 
        error = new NoSuchFieldError(e.getMessage()); 
      } 
       
      error.initCause(e.getCause() == null? e : e.getCause()); 
      return error; 
    } 
     
    /**
     * Throws the argument unchecked and never returns.
     */
    @SuppressWarnings({ "unchecked" }) 
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T { 
      throw (T) t; 
    } 
     
  }
  }

/*
 * Codec that either forwards each call to a delegate Codec or, when the delegate is null, stands
 * for one fixed value under a name. Without a delegate, getTypes describes that value as a single
 * Descriptor, decode returns it only for a matching descriptor, read returns it unconditionally,
 * and write emits only byte arrays or strings. The two error-message texts are built on first use.
 * Bootstrap method a is run through LinkageCell.site, and the resulting call site is cached in a
 * LinkageCell slot so that later calls reuse it.
 */
package app.codec;

import model.Descriptor;

import app.serialization.SerializationException;

import codec.Codec;

import input.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Class is a wrapper Codec for delegation
 *
 */
public class ValueCodec implements Codec { 
  /**
   * Holds the outcome of one lazy lookup: either a value or the LinkageError it failed with. A
   * failure is cached and rethrown on every later call instead of being retried.
   */
  static final private class LinkageCell { 
    /**
     * Slot 0 holds the decode-message call site, slot 1 the handle to a, and slot 2 the
     * encode-message call site; a further lazily built value needs a new index and a larger array.
     */
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;
    LinkageCell(Object value, LinkageError error) { this.value = value; this.error = error; } 
     
    /**
     * compareAndSet lets only the first cell stored at an index win when threads race, and reading
     * the slot back makes every caller use that winning cell rather than its own.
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
     * Runs the bootstrap handle and accepts only a CallSite whose target type equals the requested
     * MethodType in args[2]. Errors pass through unchanged, and any other throwable is wrapped in
     * BootstrapMethodError.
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
     
    /**
     * Requires a bootstrap taking at least two parameters with a Lookup first, then casts its
     * result to the Class given in args[2] through an identity handle.
     */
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
     * Maps a reflective failure to the matching LinkageError. For example, a NoSuchMethodException
     * becomes NoSuchMethodError with the same message, and an existing LinkageError cause is
     * returned as it is.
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
     * Rethrows any throwable, checked or not, without declaring it, because T is inferred as an
     * unchecked type at the call site. It never returns; the return type only lets callers write
     * throw pass(...).
     */
    @SuppressWarnings({ "unchecked" }) 
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T { 
      throw (T) t; 
    } 
     
  }
  /**
   * Filled on the first getTypes call and then returned as the same array reference.
   */
  private Descriptor[] types = null;
  private Object value;
  private String name;
  private Codec delegate = null;
  private static int nanoSeed = (int)System.nanoTime();
  /**
   * Addition binds tighter than XOR, so 17488+21412 is summed first. The key depends on the class
   * name's hash, so renaming the class changes the text every call site produces.
   */
  private static int stringKey = 17488+21412^0xc057f67b^ValueCodec.class.getName().hashCode();
  

  public ValueCodec(Codec delegate, Object value, String name) {
    this.value = value;
    this.name = name; 
    this.delegate = delegate;
  }
  
  public Codec getDelegate() {
    return delegate;
  }


  /**
   * Synchronized so that concurrent first calls compute the array only once. With a delegate, the
   * delegate's array is cached as it is.
   */
  @Override
  public synchronized Descriptor[] getTypes() {
    if (types == null) {
      if (delegate != null)
        types = delegate.getTypes();
      else {
        types = new Descriptor[1];
        // A null value fails here with NullPointerException.
        types[0] = new Descriptor(value.getClass(), name, name);
      }
    }
    return types;
  }
  

  @Override
  public Object decode(Descriptor desc, InputSource source) throws IOException {
    if (delegate != null) {
      return delegate.decode(desc, source);
    } else {
      // Compares against the single descriptor that getTypes builds; a mismatch produces an
      // IOException naming the requested descriptor.
      if (desc.matches(getTypes()[0])) {
        return value;
      }
      throw new IOException(decodeErrorMessage()+desc);
    }
  }
  

  @Override
  public Object read(InputSource source) throws IOException {
    if (delegate != null) {
      return delegate.read(source);
    }
    return value;
   }
  

  /**
   * The parameter value shadows the field, so only the argument is written.
   */
  @Override
  public void write(Object value, String contentType, OutputStream out) throws IOException {
    if (delegate != null)
      delegate.write(value, contentType, out);
    else {
      if (value instanceof byte[]) {
        out.write((byte[])value);
      } else if (value instanceof String) {
        // Flushed but not closed, so the caller's stream stays open; the platform default charset
        // decides the bytes.
        OutputStreamWriter w = new OutputStreamWriter(out,Charset.defaultCharset());
        w.write((String)value);
        w.flush();
      } else
      throw new SerializationException(encodeErrorMessage()+name);
    }
  }
  
  // Bootstrap method that decodes an encoded string constant into a constant call site.
  private static CallSite a(MethodHandles.Lookup caller, String name, MethodType type, String x, int idlen, int mask, int xor) {
    char[] chars = x.toCharArray();
    int len = chars.length;
    int sha = len * xor;
    for (int index = 0; index < len; index++) {
      // Shifts and multiplication bind tighter than XOR. At index 4 with decodeErrorMessage's
      // idlen 11 and mask 1, the char is XORed with stringKey ^ 44 ^ 2 ^ sha, where sha = 24 × 20
      // = 480.
      chars[index] ^= stringKey ^ index * idlen ^ index>>mask ^ sha;
    }

    String eks = new String(chars);
    return new ConstantCallSite(MethodHandles.constant(String.class,eks));
  }

  /**
   * Builds the call site on first use in slot 0; a failure is cached, so later calls rethrow the
   * same error.
   */
  private static String decodeErrorMessage() {
    LinkageCell linkageCell;
    linkageCell = LinkageCell.cells.get(0);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ub126\ub116\ub117\ub126\ub12d\ub136\ub15d\ub14f\ub15b\ub171\ub17c\ub12f\ub1b5\ub19b\ub19a\ub1b0\ub18d\ub1ac\ub1dd\ub1dd\ub1ca\ub1ec\ub1b0\ub1a5", 11, 1, 20), null);
      } catch (LinkageError error) {
        linkageCell = LinkageCell.keep(0, null, error);
      }
    }
    
    try {
      // invokeExact needs the exact type ()String that stringType supplied, which is why the
      // result is cast to String.
      return (String)((CallSite)linkageCell.get()).getTarget().invokeExact();
    } catch (Throwable we) {
      throw LinkageCell.pass(we);
    }
    
  }
  /**
   * Slot 1 caches the handle to a; lookup failures are turned into LinkageErrors and cached.
   */
  private static MethodHandle bootstrapHandle() {
    LinkageCell linkageCell;
    linkageCell = LinkageCell.cells.get(1);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ValueCodec.class, "a", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(e));
      } catch (LinkageError error) { 
        linkageCell = LinkageCell.keep(1, null, error);
      }
    } 
    return (MethodHandle)linkageCell.get();
    
  }
  private static MethodType bootstrapType() {
    // Must match a's parameter list exactly, or findStatic fails and a NoSuchMethodError stays
    // cached in slot 1.
    return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class});
  }
  private static MethodType stringType() {
    return MethodType.methodType(String.class, new Class[] {});
  }
  /**
   * Same pattern as decodeErrorMessage, using slot 2 and its own decoding arguments.
   */
  private static String encodeErrorMessage() {
    LinkageCell linkageCell;
    linkageCell = LinkageCell.cells.get(2);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ub1ad\ub1a6\ub1f7\ub1b2\ub188\ub19a\ub19b\ub1e7\ub1e5\ub1bb\ub1e1\ub1ec\ub1f0\ub162\ub12a\ub139\ub115\ub14d\ub13e\ub130\ub143\ub151\ub13a\ub154\ub14c\ub14f\ub0a4\ub0eb", 10, 2, 12), null);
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
}

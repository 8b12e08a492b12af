/*
 * Declares a source of DateSource chunks reached by long index, index range or key array, with
 * count, key and version queries that may throw StreamException, and supplies NullChunk, a
 * Registry.Entry with one shared INSTANCE. NullChunk builds INSTANCE during class initialisation,
 * taking its name from a ()String call site linked on first use through its own decodeSite
 * bootstrap. Linked sites, the bootstrap handle or the error linking raised are cached in the
 * nested Linkage cells; each cell keeps the first result stored, and a failure repeats on every
 * later use.
 */
package app.world;

import base.Registry;

import source.DateSource;

import errors.StreamException;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public interface ChunkSource {
  /**
   * -1 lies outside 0..4294967295, the range that masking with KEY_MASK gives, so it never equals
   * a masked value.
   */
  long NO_KEY = -1L;
  /**
   * 4294967295 is 0xFFFFFFFF; and-ing a long with it keeps the low 32 bits, so -1L & KEY_MASK is
   * 4294967295.
   */
  long KEY_MASK = 4294967295L;
  
  long getChunkCount() throws StreamException;
  
  DateSource getChunk(long index) throws StreamException;
  
  DateSource[] getChunks(long start, long end) throws StreamException;
  
  DateSource[] getChunksByKeys(long[] keys) throws StreamException;
  
  long getChunkKey(DateSource chunk) throws StreamException;
  
  long getVersion() throws StreamException;
  
  class NullChunk extends Registry.Entry {
    /**
     * Assigned in the static block, so first use of INSTANCE triggers NullChunk's initialisation
     * and the linking of cell 0.
     */
    public static final NullChunk INSTANCE;
    
    private static int tick;
    
    /**
     * 25948 + 16965 = 42913 is computed first because + binds tighter than ^; this initialiser
     * must run before the static block, which decodes INSTANCE's name with it.
     */
    private static int key = 25948 + 16965 ^ 0x9b9c3da5 ^ NullChunk.class.getName().hashCode();
    
    static {
      long now = System.nanoTime();
      tick = (int)now;
      // Textual order sets initialisation order: if this block came before the key initialiser,
      // decodeSite would read key as 0.
      INSTANCE = new NullChunk(instanceName());
      // Integer.compare of equal values returns 0, so resolveAlias is not called from here.
      if (Integer.compare(87, 87) != 0)
        throw new RuntimeException(resolveAlias()); 
    }
    
    public NullChunk(String name) {
      super(name);
    }
    
    // Bootstrap method: decodes an xor-masked string into a constant call site.
    private static CallSite decodeSite(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int step, int shift, int factor) {
      // The salt is the same at every position, derived only from the length and factor.
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int salt = length * factor;
      for (int i = 0; i < length; i++)
        chars[i] = (char)(chars[i] ^ key ^ i * step ^ i >> shift ^ salt); 
      String str = new String(chars);
      // The result's ()String type is what Linkage.site compares with type_string().
      return new ConstantCallSite(MethodHandles.constant(String.class, str));
    }
    
    private static String instanceName() {
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null)
        try {
          // Arguments follow bootstrapType: lookup, name, the ()String site type, then the encoded
          // text and step 9, shift 3, factor 2.
          linkage = Linkage.keep(0, Linkage.site(handle(), MethodHandles.lookup(), "", type_string(), "", 
                9, 3, 2), null);
        } catch (LinkageError linkageError) {
          linkage = Linkage.keep(0, null, linkageError);
        }  
      try {
        return (String)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
        throw Linkage.pass(throwable);
      } 
    }
    
    private static MethodHandle handle() {
      // Cell 1 holds the decodeSite handle shared by both string sites; the lookup created in
      // NullChunk can reach the private method.
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null)
        try {
          MethodHandles.Lookup lookup = MethodHandles.lookup();
          Class<?> clazz = ChunkSource.NullChunk.class;
          String str = "decodeSite";
          MethodType methodType = bootstrapType();
          MethodHandle methodHandle = lookup.findStatic(clazz, str, methodType);
          linkage = Linkage.keep(1, methodHandle, null);
        } catch (ReflectiveOperationException reflectiveOperationException) {
          linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
        } catch (LinkageError linkageError) {
          linkage = Linkage.keep(1, null, linkageError);
        }  
      return (MethodHandle)linkage.get();
    }
    
    /**
     * Seven parameters, matching decodeSite exactly; any difference makes findStatic fail and
     * caches a NoSuchMethodError.
     */
    private static MethodType bootstrapType() {
      Class<?> lookupClass = MethodHandles.Lookup.class;
      Class<String> nameClass = String.class;
      Class<MethodType> typeClass = MethodType.class;
      Class<String> encodedClass = String.class;
      Class<?> stepClass = int.class;
      Class<?> shiftClass = int.class;
      Class<?> factorClass = int.class;
      Class[] parameters = { lookupClass, nameClass, typeClass, encodedClass, stepClass, shiftClass, factorClass };
      Class<CallSite> returnType = CallSite.class;
      return MethodType.methodType(returnType, (Class<?>[])parameters);
    }
    
    private static MethodType type_string() {
      Class[] parameters = {};
      Class<String> returnType = String.class;
      return MethodType.methodType(returnType, (Class<?>[])parameters);
    }
    
    private static String resolveAlias() {
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null)
        try {
          // Uses cell 2 and the same bootstrap as instanceName, with step 9, shift 1 and factor 4.
          linkage = Linkage.keep(2, Linkage.site(handle(), MethodHandles.lookup(), "", type_string(), 
                "", 9, 1, 4), null);
        } catch (LinkageError linkageError) {
          linkage = Linkage.keep(2, null, linkageError);
        }  
      try {
        return (String)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
        throw Linkage.pass(throwable);
      } 
    }
  }
  
  // Holds a lazily linked call site or method handle per cell, or the error that linking raised.
  final class Linkage {
    /**
     * Three cells: 0 and 2 hold string call sites and 1 holds the decodeSite handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
    
    final Object value;
    
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet only fills an empty cell, so racing threads all return the first stored
      // Linkage.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    Object get() {
      if (this.error != null)
        throw this.error; 
      return this.value;
    }
    
    static Object site(MethodHandle bootstrap, Object... arguments) {
      Object object;
      try {
        // arguments[2] is the expected site type checked below, after the lookup and name.
        object = bootstrap.invokeWithArguments(arguments);
        if (!(object instanceof CallSite))
          throw new ClassCastException(); 
        CallSite callSite = (CallSite)object;
        if (!callSite.getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return object;
      } catch (Error error) {
        // Errors pass unchanged; other throwables become BootstrapMethodError, a LinkageError that
        // callers cache.
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      Object object;
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        MethodHandle methodHandle = MethodHandles.identity((Class)arguments[2]);
        object = bootstrap.invokeWithArguments(arguments);
        return methodHandle.invoke(object);
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned directly; otherwise the exception type chooses the
      // matching error subclass.
      if (thrown.getCause() instanceof LinkageError)
        return (LinkageError)thrown.getCause(); 
      IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
        incompatibleClassChangeError = new IllegalAccessError(thrown.getMessage()); 
      if (thrown instanceof java.lang.NoSuchMethodException)
        incompatibleClassChangeError = new NoSuchMethodError(thrown.getMessage()); 
      if (thrown instanceof java.lang.NoSuchFieldException)
        incompatibleClassChangeError = new NoSuchFieldError(thrown.getMessage()); 
      incompatibleClassChangeError.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
      return incompatibleClassChangeError;
    }
    
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // T is inferred as RuntimeException at each call, so checked throwables escape without a
      // throws clause.
      throw (T)thrown;
    }
  }
}

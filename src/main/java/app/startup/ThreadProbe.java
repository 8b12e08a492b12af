/*
 * Checks, when an instance is built, that a priority value resolved through a lazily linked call
 * site is zero and that the priority of the thread returned by one site equals what another site
 * returns for the current thread, and throws IllegalStateException with a resolved message if not.
 * Each resolve method reads its CallSite from the shared Linkage cells, linking it on first use by
 * invoking a bootstrap MethodHandle that is itself cached in another cell, then calls the site's
 * target with invokeExact. The message site is linked through this class's own decodeSite, which
 * unmasks its encoded argument with the class key. Each cell keeps the first result stored in it,
 * and a failed link is cached as its error and rethrown on every later use.
 */
package app.startup;

import app.runtime.CallSiteFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ThreadProbe {
  public static final String EMPTY_STRING = "";
  
  /**
   * Set once in the static block and differs between runs.
   */
  private static int tick;
  
  /**
   * The + binds tighter than ^, so this is 35034 ^ 0xd67f42df ^ the hash of the fully qualified
   * class name; a different class name generally gives a different key and so different decoded
   * text.
   */
  private static int key = 31520 + 3514 ^ 0xd67f42df ^ ThreadProbe.class.getName().hashCode();
  
  static {
    long now = System.nanoTime();
    // The (int) cast keeps only the low 32 bits of the nanosecond count.
    tick = (int)now;
  }
  
  public ThreadProbe() {
    // Linking happens on first construction rather than at class load, so a link failure surfaces
    // here as the cached LinkageError instead of IllegalStateException.
    int resolved = resolvePriority(0);
    // p ^ p is always 0 and - binds tighter than |, so the whole value is 0 only when resolved is
    // 0 and the two priorities are equal; for example priorities 5 and 5 with resolved 0 pass,
    // while resolved 1 yields 1 and throws.
    if ((Thread.currentThread().getPriority() ^ Thread.currentThread().getPriority() | resolved | resolveThread().getPriority() - 
        resolveThreadPriority(Thread.currentThread())) != 0)
      throw new IllegalStateException(resolveMessage()); 
  }
  
  // Bootstrap method: decodes an xor-masked string into a constant call site.
  private static CallSite decodeSite(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int step, int shift, int factor) {
    // Works on a copy of the characters; salt depends only on the length, so it is the same at
    // every position.
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int salt = length * factor;
    for (int i = 0; i < length; i++)
      chars[i] = (char)(chars[i] ^ key ^ i * step ^ i >> shift ^ salt); 
    String str = new String(chars);
    // The constant handle has type ()String, which Linkage.site compares with the requested site
    // type before the site is cached.
    return new ConstantCallSite(MethodHandles.constant(String.class, str));
  }
  
  private static int resolvePriority(int value) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null)
      try {
        // Arguments must follow bootstrapType: lookup, name, the (int)int site type, two ints,
        // three strings, four ints. Two threads may both link here, but keep returns whichever
        // Linkage was stored first.
        linkage = Linkage.keep(0, Linkage.site(handle(), MethodHandles.lookup(), "", priorityType(), 6, 0, "", "", 
              "", -1872291008, 1466810621, -534425997, 1163344285), null);
      } catch (LinkageError linkageError) {
        // A failure is cached like a success, so later calls rethrow this same error without
        // linking again.
        linkage = Linkage.keep(0, null, linkageError);
      }  
    try {
      // invokeExact needs the call descriptor to be exactly (int)int, which the (int) cast and int
      // argument give; any Throwable from the target, checked or not, is rethrown unchanged
      // through pass.
      return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }
  
  private static MethodHandle handle() {
    // Cell 1 holds the bootstrap handle used by resolvePriority and resolveThread;
    // ReflectiveOperationExceptions are turned into a LinkageError by failure, so every cached
    // failure is a LinkageError.
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null)
      try {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        Class<?> clazz = CallSiteFactory.class;
        String str = "";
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
   * Twelve parameters in this order; a bootstrap with any other signature makes findStatic fail,
   * cached as NoSuchMethodError.
   */
  private static MethodType bootstrapType() {
    Class<?> lookupClass = MethodHandles.Lookup.class;
    Class<String> nameClass = String.class;
    Class<MethodType> typeClass = MethodType.class;
    Class<?> firstIntClass = int.class;
    Class<?> secondIntClass = int.class;
    Class<String> firstStringClass = String.class;
    Class<String> secondStringClass = String.class;
    Class<String> thirdStringClass = String.class;
    Class<?> thirdIntClass = int.class;
    Class<?> fourthIntClass = int.class;
    Class<?> fifthIntClass = int.class;
    Class<?> sixthIntClass = int.class;
    Class[] parameters = { lookupClass, nameClass, typeClass, firstIntClass, secondIntClass, firstStringClass, secondStringClass, thirdStringClass, thirdIntClass, fourthIntClass, fifthIntClass, sixthIntClass };
    Class<CallSite> returnType = CallSite.class;
    return MethodType.methodType(returnType, (Class<?>[])parameters);
  }
  
  private static MethodType priorityType() {
    Class[] parameters = { int.class };
    Class<?> returnType = int.class;
    return MethodType.methodType(returnType, (Class<?>[])parameters);
  }
  
  private static Thread resolveThread() {
    // Cell 2 holds a ()Thread site, linked with leading ints 6 and 0 like resolvePriority but with
    // its own four trailing ints.
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null)
      try {
        linkage = Linkage.keep(2, Linkage.site(handle(), MethodHandles.lookup(), "", threadType(), 6, 0, "", "", "", 
              -238581012, 1619459500, -527094161, -1260682700), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(2, null, linkageError);
      }  
    try {
      return (Thread)((CallSite)linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }
  
  private static MethodType threadType() {
    Class[] parameters = {};
    Class<Thread> returnType = Thread.class;
    return MethodType.methodType(returnType, (Class<?>[])parameters);
  }
  
  private static int resolveThreadPriority(Thread thread) {
    // Same steps as resolvePriority, but cell 3 holds a (Thread)int site linked through
    // threadHandle with leading ints 5 and 1.
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null)
      try {
        linkage = Linkage.keep(3, Linkage.site(threadHandle(), MethodHandles.lookup(), "", threadPriorityType(), 
              5, 1, "", "", "", 729203535, 1289220873, -451836908, 
              -146663359), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(3, null, linkageError);
      }  
    try {
      return (int)((CallSite)linkage.get()).getTarget().invokeExact(thread);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }
  
  private static MethodHandle threadHandle() {
    // Repeats the lookup made by handle() but stores the result in cell 4, so the two cells are
    // linked independently.
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null)
      try {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        Class<?> clazz = CallSiteFactory.class;
        String str = "";
        MethodType methodType = bootstrapType();
        MethodHandle methodHandle = lookup.findStatic(clazz, str, methodType);
        linkage = Linkage.keep(4, methodHandle, null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        linkage = Linkage.keep(4, null, Linkage.failure(reflectiveOperationException));
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(4, null, linkageError);
      }  
    return (MethodHandle)linkage.get();
  }
  
  private static MethodType threadPriorityType() {
    Class[] parameters = { Thread.class };
    Class<?> returnType = int.class;
    return MethodType.methodType(returnType, (Class<?>[])parameters);
  }
  
  private static String resolveMessage() {
    // Reached only on the constructor's failure path; links cell 5 through decodeSite with step
    // 13, shift 5 and factor 19.
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null)
      try {
        linkage = Linkage.keep(5, Linkage.site(messageHandle(), MethodHandles.lookup(), "", messageType(), "", 
              13, 5, 19), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(5, null, linkageError);
      }  
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }
  
  private static MethodHandle messageHandle() {
    // The lookup is created inside this class, which is what lets findStatic reach the private
    // decodeSite; the handle is cached in cell 6.
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null)
      try {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        Class<?> clazz = ThreadProbe.class;
        String str = "decodeSite";
        MethodType methodType = messageBootstrapType();
        MethodHandle methodHandle = lookup.findStatic(clazz, str, methodType);
        linkage = Linkage.keep(6, methodHandle, null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        linkage = Linkage.keep(6, null, Linkage.failure(reflectiveOperationException));
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(6, null, linkageError);
      }  
    return (MethodHandle)linkage.get();
  }
  
  /**
   * Must match decodeSite's seven parameters exactly, or findStatic fails.
   */
  private static MethodType messageBootstrapType() {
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
  
  private static MethodType messageType() {
    Class[] parameters = {};
    Class<String> returnType = String.class;
    return MethodType.methodType(returnType, (Class<?>[])parameters);
  }
  
  // Holds a lazily linked call site or method handle per cell, or the error that linking raised.
  private static final class Linkage {
    /**
     * Seven cells: call sites in 0, 2, 3 and 5, bootstrap handles in 1, 4 and 6.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    
    final Object value;
    
    /**
     * Non-null marks a failed link; every keep call that passes an error passes a null value with
     * it.
     */
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet only fills an empty cell, so when threads race the first stored Linkage wins
      // and every caller gets that one back.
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
        // arguments[0..2] are the lookup, name and expected MethodType; the rest are passed on as
        // the bootstrap's extra parameters.
        object = bootstrap.invokeWithArguments(arguments);
        if (!(object instanceof CallSite))
          throw new ClassCastException(); 
        CallSite callSite = (CallSite)object;
        // Checking against arguments[2] ensures the caller's later invokeExact descriptor matches
        // the target.
        if (!callSite.getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return object;
      } catch (Error error) {
        // Errors pass through unchanged; other throwables are wrapped in BootstrapMethodError,
        // which is a LinkageError and so is caught and cached by the resolve methods.
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      Object object;
      try {
        // Needs a bootstrap whose first parameter is a Lookup and which takes at least two;
        // arguments[2] must be a Class, and the identity handle converts the bootstrap result to
        // it, with a mismatch wrapped in BootstrapMethodError.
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
      // A LinkageError cause is returned as is; otherwise the exception type picks
      // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
      // IncompatibleClassChangeError for any other.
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
      // T is inferred as RuntimeException at each call, so checked throwables leave callers
      // without a throws clause; no value is ever returned, the return type only lets callers
      // write throw pass(...).
      throw (T)thrown;
    }
  }
}

/*
 * Holds outgoing mail settings, and `defaults()` returns a disabled setup on port 587 with TLS on
 * and empty credentials. The host and sender address are decoded lazily. Each getter obtains the
 * handle to `a` through `bootstrapHandle()`, builds a call site with `CallSiteLinker.site()`, and
 * caches it in the three-slot `cells` array: slot 1 holds the handle, slot 0 the host and slot 2
 * the address. Every slot, including a recorded failure, is set once and reused.
 */
package app.mail;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;

public record MailSettings(
    boolean enabled,
    String host,
    int port,
    String username,
    String password,
    String fromAddress,
    boolean tls
) {
  /**
   * The first call may throw a LinkageError if either string cannot be decoded. Later calls
   * rethrow that same cached error.
   */
  public static MailSettings defaults() {
    return new MailSettings(
        false,
        defaultHost(),
        587,
        "",
        "",
        defaultFromAddress(),
        true
    );
  }

  // Bootstrap that decodes an obfuscated string into a constant call site; looked up by the name "a"
  private static CallSite a(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type, String cipherText, int salt1, int salt2, int salt3) {
    // The lookup, name and type parameters are ignored. Each position i is XORed with hashSeed ^
    // (i*salt1) ^ (i>>salt2) ^ (n*salt3). For 20 chars with salt3 10, mix is 200.
    char[] arr = cipherText.toCharArray();
    int n = arr.length;
    int mix = n * salt3;

    for (int i = 0; i < n; i++) {
      // Only the low 16 bits of the int key survive the narrowing back to char.
      arr[i] ^= hashSeed ^ (i * salt1) ^ (i >> salt2) ^ mix;
    }

    String result = new String(arr);

    return new ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, result));
  }

  private static int seedTime = (int)System.nanoTime();
  /**
   * The expression evaluates as (372+17235) ^ constant ^ class-name hash. Renaming or repackaging
   * the class alters every decoded value.
   */
  private static int hashSeed = 372 + 17235 ^ 0xc11b4e7 ^ MailSettings.class.getName().hashCode();

  private final static class CallSiteLinker{
    final Object prevResult;
    final LinkageError prevError;
    /**
     * Slot indexes are fixed: 0 for host, 1 for the bootstrap handle, 2 for the from address.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinker> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(3);
    static<T extends Throwable> RuntimeException pass(Throwable e) throws T{throw(T)e;}
    CallSiteLinker(Object result, LinkageError error){prevResult=result;prevError=error;}
    static CallSiteLinker keep(int index, Object newResult, LinkageError newError){
      // An entry is stored only if the slot is still empty. The stored entry, even an error, wins
      // all later races and is never replaced.
      cells.compareAndSet(index, null, new CallSiteLinker(newResult, newError));
      return cells.get(index);
    }
    Object get(){
      if (prevError != null) throw prevError;
      return prevResult;
    }
    static Object site(java.lang.invoke.MethodHandle bootSite, Object... vars){
      try{
        // vars[2] must be the expected MethodType. A call site with any other target type is
        // rejected as WrongMethodTypeException, then wrapped in BootstrapMethodError.
        Object site = bootSite.invokeWithArguments(vars);
        if(!(site instanceof CallSite))throw new ClassCastException();
        if (!((CallSite) site).getTarget().type().equals(vars[2]))throw new java.lang.invoke.WrongMethodTypeException();
        return site;
      }catch(Error e){
        throw e;
      }catch(Throwable e){
        throw new BootstrapMethodError(e);
      }
    }
    static Object constant(java.lang.invoke.MethodHandle bootSite, Object... vars){
      try{
        if(bootSite.type().parameterCount()<2||!(bootSite.type().parameterType(0)==java.lang.invoke.MethodHandles.Lookup.class))throw new BootstrapMethodError();
        return java.lang.invoke.MethodHandles.identity((Class<?>)vars[2]).invoke(bootSite.invokeWithArguments(vars));
      }catch(Error e){
        throw e;
      }catch(Throwable e){
        throw new BootstrapMethodError(e);
      }
    }
    /**
     * Turns a reflective failure into the matching LinkageError subclass, or reuses a cause that
     * already is one.
     */
    static LinkageError failure(java.lang.ReflectiveOperationException e){
      if(e.getCause() instanceof LinkageError)return (LinkageError)e.getCause();
      LinkageError throwable = new IncompatibleClassChangeError(e.getMessage());
      if(e instanceof IllegalAccessException)throwable=new IllegalAccessError(e.getMessage());
      if(e instanceof NoSuchMethodException)throwable=new NoSuchMethodError(e.getMessage());
      if(e instanceof NoSuchFieldException)throwable=new NoSuchFieldError(e.getMessage());
      throwable.initCause(e.getCause()==null?e:e.getCause());
      return throwable;
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle(){
    CallSiteLinker linker=CallSiteLinker.cells.get(1);
    if (linker==null)
      try{
        // If `a`'s signature drifts from `decryptBootstrapType()`, every later call rethrows the
        // cached NoSuchMethodError.
        linker=CallSiteLinker.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(MailSettings.class, "a", decryptBootstrapType()), null);
      }catch(java.lang.ReflectiveOperationException e){linker=CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
      }catch(LinkageError e){linker=CallSiteLinker.keep(1, null, e);}
    return (java.lang.invoke.MethodHandle) linker.get();
  }

  private static java.lang.invoke.MethodType stringType(){ return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[]{}); }

  private static java.lang.invoke.MethodType decryptBootstrapType(){ return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, int.class, int.class, int.class}); }

  private static String defaultFromAddress(){
    CallSiteLinker linker=CallSiteLinker.cells.get(2);
    if (linker==null)
      try{
        // Calls `bootstrapHandle()` first, so a failure to find `a` is cached in both slot 1 and
        // slot 2.
        linker=CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "_", stringType(), "\uaef7\uaefb\uaef1\uaedb\uaedc\uaeb5\uaeaf\uae83\uae92\uae96\uae76\uae78\uae69\uae54\uae45\uae37\uae63\uae2e\uae12\uae1e", 13, 2, 10), null);
      }catch(LinkageError e){linker=CallSiteLinker.keep(2, null, e);}
    try{
      // The cast makes the exact invocation type ()String, matching the constant target. Checked
      // throwables are rethrown unchanged through `pass()`.
      return (String)((java.lang.invoke.CallSite)linker.get()).getTarget().invokeExact();
    }catch(Throwable e){throw CallSiteLinker.pass(e);}
  }

  private static String defaultHost(){
    CallSiteLinker linker=CallSiteLinker.cells.get(0);
    if (linker==null)
      try{
        // Uses the same steps as `defaultFromAddress()`, with slot 0 and separate salts.
        linker=CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "_", stringType(), "\uaf58\uaf48\uaf43\uaf71\uaf3d\uaf0a\uaf12\uaf28\uaf33\uaf38\uaf88\uafd3\uafed\uaff1", 14, 3, 27), null);
      }catch(LinkageError e){linker=CallSiteLinker.keep(0, null, e);}
    try{
      return (String)((java.lang.invoke.CallSite)linker.get()).getTarget().invokeExact();
    }catch(Throwable e){throw CallSiteLinker.pass(e);}
  }
}

/*
 * Holds the two-factor login settings together with the SMTP settings used to send codes, and
 * `defaults()` builds a disabled starting configuration. The host, sender address and sender name
 * in that default are decoded on first use. Each string getter first asks `bootstrapHandle()` for
 * a handle to `a`, passes it to `CallSiteLinker.site()`, and stores the resulting call site in the
 * four-slot `cells` array: slot 1 holds the handle, and slots 0, 2 and 3 hold the host, address
 * and name. Each slot is written once, whether it holds a result or an error, so later calls reuse
 * the same outcome.
 */
package app.auth;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.time.Duration;

public record TwoFactorSettings(
    boolean enabled,
    boolean allow2faDisableByPlayer,
    Duration codeExpiration,
    int maxFailedAttempts,
    Duration resendCooldown,
    int maxResendsPerSession,
    String host,
    int port,
    String username,
    String password,
    String fromAddress,
    String fromName,
    boolean ssl,
    boolean starttls
) {
  /**
   * The default sets codes to expire after 5 minutes, allows 3 failed attempts, a 30 s resend
   * cooldown and 5 resends per session, and uses port 587 with STARTTLS on and SSL off. Username
   * and password are empty. The first call may throw a LinkageError if decoding a string fails.
   */
  public static TwoFactorSettings defaults() {
    return new TwoFactorSettings(
        false,
        true,
        Duration.ofMinutes(5),
        3,
        Duration.ofSeconds(30),
        5,
        defaultHost(),
        587,
        "",
        "",
        defaultFromAddress(),
        defaultFromName(),
        false,
        true
    );
  }

  // Bootstrap that decodes an obfuscated string into a constant call site; looked up by the name "a"
  private static CallSite a(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type, String cipherText, int salt1, int salt2, int salt3) {
    // Only cipherText and the three salts are read. Each char is XORed with a per-position key
    // built from hashSeed, i*salt1, i>>salt2 and mix. For a 16-char input with salt3 28, mix is
    // 448, so index 0 is XORed with hashSeed ^ 448.
    char[] arr = cipherText.toCharArray();
    int n = arr.length;
    int mix = n * salt3;

    for (int i = 0; i < n; i++) {
      // The compound ^= narrows the int key back to char, so only the low 16 bits of the key have
      // any effect.
      arr[i] ^= hashSeed ^ (i * salt1) ^ (i >> salt2) ^ mix;
    }

    String result = new String(arr);

    // The result is a constant handle of type ()String, which is the type `site()` checks against
    // `stringType()`.
    return new ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, result));
  }

  private static int seedTime = (int)System.nanoTime();
  /**
   * `+` binds tighter than `^`, so this is (8956+25012) ^ constant ^ name hash. The value depends
   * on the fully qualified class name, so renaming or moving the class changes every decoded
   * string.
   */
  private static int hashSeed = 8956 + 25012 ^ 0x6073034e ^ TwoFactorSettings.class.getName().hashCode();

  /**
   * Each cell stores exactly one outcome: either a result or the LinkageError raised while
   * computing it.
   */
  private final static class CallSiteLinker{
    final Object prevResult;
    final LinkageError prevError;
    static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinker> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
    /**
     * Rethrows any Throwable without a checked-exception declaration, through an unchecked generic
     * cast. The RuntimeException return type lets callers write `throw pass(e)`.
     */
    static<T extends Throwable> RuntimeException pass(Throwable e) throws T{throw(T)e;}
    CallSiteLinker(Object result, LinkageError error){prevResult=result;prevError=error;}
    /**
     * compareAndSet installs an entry only into an empty slot. Concurrent first callers therefore
     * all return the winner's entry, and a stored failure is never retried.
     */
    static CallSiteLinker keep(int index, Object newResult, LinkageError newError){
      cells.compareAndSet(index, null, new CallSiteLinker(newResult, newError));
      return cells.get(index);
    }
    Object get(){
      if (prevError != null) throw prevError;
      return prevResult;
    }
    /**
     * Expects vars to be lookup, name, type, cipherText and the three salts. The result must be a
     * CallSite whose target type equals vars[2]. Errors propagate unchanged, and anything else is
     * wrapped in BootstrapMethodError.
     */
    static Object site(java.lang.invoke.MethodHandle bootSite, Object... vars){
      try{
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
    /**
     * Requires a bootstrap whose first of at least two parameters is a Lookup. Its result is then
     * passed through an identity handle of class vars[2], which checks the result's type.
     */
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
     * A cause that is already a LinkageError is returned as is. Otherwise the exception type picks
     * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError
     * as the fallback. The cause, or the exception itself, is attached.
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
        // The lookup uses `decryptBootstrapType()`, which must match `a`'s parameters exactly.
        // Otherwise NoSuchMethodException is stored as a NoSuchMethodError.
        linker=CallSiteLinker.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(TwoFactorSettings.class, "a", decryptBootstrapType()), null);
      }catch(java.lang.ReflectiveOperationException e){linker=CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
      }catch(LinkageError e){linker=CallSiteLinker.keep(1, null, e);}
    return (java.lang.invoke.MethodHandle) linker.get();
  }

  private static java.lang.invoke.MethodType stringType(){ return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[]{}); }

  private static java.lang.invoke.MethodType decryptBootstrapType(){ return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, int.class, int.class, int.class}); }

  private static String defaultHost(){
    CallSiteLinker linker=CallSiteLinker.cells.get(0);
    if (linker==null)
      try{
        // Every failure here is a LinkageError, because `site()` wraps non-Error throwables.
        // Catching only LinkageError is therefore enough to cache the error.
        linker=CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "_", stringType(), "\u549c\u548c\u5487\u54b5\u54f9\u54cc\u54c3\u54ec\u54f3\u54e0\u540e\u5411\u5468\u543b\u5445\u5451", 14, 3, 28), null);
      }catch(LinkageError e){linker=CallSiteLinker.keep(0, null, e);}
    try{
      // The (String) cast gives invokeExact the call type ()String, which matches the constant
      // target exactly.
      return (String)((java.lang.invoke.CallSite)linker.get()).getTarget().invokeExact();
    }catch(Throwable e){throw CallSiteLinker.pass(e);}
  }

  private static String defaultFromAddress(){
    CallSiteLinker linker=CallSiteLinker.cells.get(2);
    if (linker==null)
      try{
        // Uses the same steps as `defaultHost()`, with slot 2 and its own salts.
        linker=CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "_", stringType(), "\u5705\u5709\u575c\u573e\u573a\u575a\u5749\u5749\u5742\u577a\u5790\u5784\u579b\u57b3\u57b0\u57cc\u5797\u57d7\u57ec\u57f3", 13, 3, 29), null);
      }catch(LinkageError e){linker=CallSiteLinker.keep(2, null, e);}
    try{
      return (String)((java.lang.invoke.CallSite)linker.get()).getTarget().invokeExact();
    }catch(Throwable e){throw CallSiteLinker.pass(e);}
  }

  private static String defaultFromName(){
    CallSiteLinker linker=CallSiteLinker.cells.get(3);
    if (linker==null)
      try{
        // Uses slot 3 and its own salts. A failure cached here does not affect the other slots.
        linker=CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "_", stringType(), "\u5519\u552b\u5521\u5535\u551a\u5509\u5572\u557a\u5522\u556a\u5551\u5540\u55aa\u55a6\u55a8\u558a\u5595", 11, 2, 7), null);
      }catch(LinkageError e){linker=CallSiteLinker.keep(3, null, e);}
    try{
      return (String)((java.lang.invoke.CallSite)linker.get()).getTarget().invokeExact();
    }catch(Throwable e){throw CallSiteLinker.pass(e);}
  }
}

/*
 * Carries the outcome of a login attempt: a success flag, a message key, and an account that is
 * present only on success. The key for a success is built lazily. The first call looks up the
 * private static method a, runs it as a bootstrap to build a constant call site, and caches both
 * the handle and the site in a two-slot atomic array. Later calls only invoke the cached site's
 * target. Linkage errors are cached the same way and rethrown on every later call.
 */
package app.login;

import app.auth.account.AccountRecord;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

public record LoginResult(
    boolean successful,
    String messageKey,
    Optional<AccountRecord> account) {
  private static int loadTime;
  /**
   * Addition binds tighter than XOR, so this is the sum of the two literals XORed with the hex
   * literal and the hash of the fully qualified class name; renaming or moving the class changes
   * it and every decoded character.
   */
  private static int seed = 19255 + 32517 ^ 0x5a0702ba ^ LoginResult.class.getName().hashCode();

  static {
    loadTime = (int) System.nanoTime();
  }

  public static LoginResult success(AccountRecord account) {
    // Optional.of throws on a null account, so a success always holds one.
    return new LoginResult(true, linkedMessageKey(), Optional.of(account));
  }

  public static LoginResult failure(String messageKey) {
    // The caller's key is kept unchanged and the account is always empty.
    return new LoginResult(false, messageKey, Optional.empty());
  }

  // Links the call site once and reads its constant target.
  private static String linkedMessageKey() {
    _CallSiteLinker linked = _CallSiteLinker.cells.get(0);
    if (linked == null) {
      try {
        // If two threads race here both may run the bootstrap, but keep stores only the first
        // holder and both return that one.
        linked = _CallSiteLinker.keep(0,
            _CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                "\u200e\u2019\u201d\u200e\u204d\u2012\u2018\u201d\u201e\u2007\u2005\u202b\u2039\u2066\u2036\u2037\u203c\u203f\u203c\u2025\u2020",
                3, 6, 14), null);
      } catch (LinkageError error) {
        // The error is cached too, so each later call rethrows it without retrying the link.
        linked = _CallSiteLinker.keep(0, null, error);
      }
    }
    // invokeExact needs the call type to be exactly ()String; the (String) cast supplies that,
    // matching the type site already checked.
    try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(); }
         catch (Throwable thrown) { throw _CallSiteLinker.pass(thrown); }
  }

  private static MethodHandle bootstrapHandle() {
    _CallSiteLinker linked = _CallSiteLinker.cells.get(1);
    if (linked == null) {
      try {
        // Slot 1 caches the handle to a; this class's own lookup is needed because a is private.
        linked = _CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(LoginResult.class, "a", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective exceptions are turned into the matching LinkageError so both slots hold one
        // kind of error.
        linked = _CallSiteLinker.keep(1, null, _CallSiteLinker.failure(error));
      } catch (LinkageError error) {
        linked = _CallSiteLinker.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
        int.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType stringType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(String.class, parameters);
  }

  // Decodes the string with a mask built from the seed, the position and the length.
  private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded,
      int multiplier, int shift, int lengthFactor) {
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int lengthMask = length * lengthFactor;

    // XOR binds looser than * and >>, and the compound assignment keeps only the low 16 bits. With
    // 21 chars here, lengthMask is 21*14 = 294, so index 5 is XORed with seed ^ 15 ^ 0 ^ 294.
    for (int index = 0; index < length; index++) { chars[index] ^= seed ^ index * multiplier ^ index >> shift ^ lengthMask; }

    // The constant handle takes no arguments, so the site's type is ()String.
    return new ConstantCallSite(MethodHandles.constant(String.class, new String(chars)));
  }

  private static final class _CallSiteLinker {
    /**
     * Shared by all callers: slot 0 holds the call site and slot 1 the bootstrap handle, and null
     * means not yet linked.
     */
    static final AtomicReferenceArray<_CallSiteLinker> cells = new AtomicReferenceArray<>(2);
    final Object value;
    final LinkageError error;

    _CallSiteLinker(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static _CallSiteLinker keep(int cell, Object value, LinkageError error) {
      // Only the first holder put into an empty slot survives; later ones are dropped and the
      // stored one is returned.
      cells.compareAndSet(cell, null, new _CallSiteLinker(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A holder carries either a value or an error, and the error takes precedence.
      if (error != null) { throw error; }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      // Errors pass through unchanged and any other throwable is wrapped in BootstrapMethodError,
      // so callers only see LinkageError subtypes.
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite callSite)) { throw new ClassCastException(); }
        // arguments[2] is the requested type, so a site with any other target type is rejected.
        if (!callSite.getTarget().type().equals(arguments[2])) { throw new WrongMethodTypeException(); }
        return made;
      } catch (Error error) { throw error;
      } catch (Throwable thrown) { throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) { throw error;
      } catch (Throwable thrown) { throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned as it is; otherwise the exception's class picks the error
      // type, with IncompatibleClassChangeError as the default.
      if (thrown.getCause() instanceof LinkageError) { return (LinkageError) thrown.getCause(); }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) { error = new IllegalAccessError(thrown.getMessage()); }
      if (thrown instanceof NoSuchMethodException) { error = new NoSuchMethodError(thrown.getMessage()); }
      if (thrown instanceof NoSuchFieldException) { error = new NoSuchFieldError(thrown.getMessage()); }
      // The cause is the original cause when there is one, else the exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, escapes without a throws clause;
     * the return type only lets callers write throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
  }
}

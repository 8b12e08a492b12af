/*
 * Carries the outcome of a validation, a flag and a message key. A valid result gets its key from
 * a string built once through a constant call site, while a failure keeps the key it is given. The
 * first ok call finds the private bootstrap a, invokes it, and stores the handle and the site in a
 * shared two-slot atomic array. Each later call reuses the stored site. A failed link is stored
 * and rethrown instead of being retried.
 */
package app.validation;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public record ValidationResult(boolean valid, String messageKey) {
  private static int loadTime;
  /**
   * Because + is evaluated before ^, the two literals are summed first and then XORed with the hex
   * literal and the hash of the class's qualified name; the decoded characters depend on that
   * name.
   */
  private static int seed = 30303 + 26642 ^ 0x66e7efff ^ ValidationResult.class.getName().hashCode();

  static {
    loadTime = (int) System.nanoTime();
  }

  public static ValidationResult ok() {
    // Each valid result takes its key from the linked constant.
    return new ValidationResult(true, linkedMessageKey());
  }

  public static ValidationResult failure(String messageKey) {
    // Nothing is checked; the key is stored as given, null included.
    return new ValidationResult(false, messageKey);
  }

  // Links the call site once and reads its constant target.
  private static String linkedMessageKey() {
    _CallSiteLinker linked = _CallSiteLinker.cells.get(0);
    if (linked == null) {
      try {
        // Slot 0 receives the site; concurrent first callers may both bootstrap, but only the
        // first stored holder is kept and returned.
        linked = _CallSiteLinker.keep(0,
            _CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                "\u4477\u446d\u447f\u4455\u4402\u4422\u4420\u4404\u4411\u441b\u44f0\u44fb\u44dc\u4488\u44a3\u44a2\u4492\u4499\u4487",
                14, 1, 13), null);
      } catch (LinkageError error) {
        // A cached error makes every later ok call fail the same way.
        linked = _CallSiteLinker.keep(0, null, error);
      }
    }
    // The (String) cast fixes the call type at ()String, which invokeExact requires to match the
    // target exactly.
    try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(); }
         catch (Throwable thrown) { throw _CallSiteLinker.pass(thrown); }
  }

  private static MethodHandle bootstrapHandle() {
    _CallSiteLinker linked = _CallSiteLinker.cells.get(1);
    if (linked == null) {
      try {
        // Slot 1 holds the handle to a, found through this class's own lookup since a is private.
        linked = _CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ValidationResult.class, "a", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // The reflective exception becomes a LinkageError so get can throw it unchecked.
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

    // Per char, the mask is seed ^ index*multiplier ^ index>>shift ^ lengthMask, truncated to 16
    // bits. With 19 chars, lengthMask is 19*13 = 247, and index 3 uses seed ^ 42 ^ 1 ^ 247; shift
    // 1 makes the middle term change every two positions.
    for (int index = 0; index < length; index++) { chars[index] ^= seed ^ index * multiplier ^ index >> shift ^ lengthMask; }

    // The site is constant, so its target never changes after linking.
    return new ConstantCallSite(MethodHandles.constant(String.class, new String(chars)));
  }

  private static final class _CallSiteLinker {
    /**
     * The slots are null until linked and are written at most once each.
     */
    static final AtomicReferenceArray<_CallSiteLinker> cells = new AtomicReferenceArray<>(2);
    final Object value;
    final LinkageError error;

    _CallSiteLinker(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static _CallSiteLinker keep(int cell, Object value, LinkageError error) {
      // compareAndSet from null means a stored holder is never replaced.
      cells.compareAndSet(cell, null, new _CallSiteLinker(value, error));
      return cells.get(cell);
    }

    Object get() {
      // get throws the stored error, if any, on every call.
      if (error != null) { throw error; }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      // Errors propagate as they are, while any other throwable is wrapped in
      // BootstrapMethodError.
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        // The bootstrap must return a CallSite whose target type equals the type passed at
        // position 2.
        if (!(made instanceof CallSite callSite)) { throw new ClassCastException(); }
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
      // A LinkageError cause is reused; otherwise the error type is chosen from the exception
      // class.
      if (thrown.getCause() instanceof LinkageError) { return (LinkageError) thrown.getCause(); }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) { error = new IllegalAccessError(thrown.getMessage()); }
      if (thrown instanceof NoSuchMethodException) { error = new NoSuchMethodError(thrown.getMessage()); }
      if (thrown instanceof NoSuchFieldException) { error = new NoSuchFieldError(thrown.getMessage()); }
      // The exception's cause, or the exception itself, becomes the error's cause.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Erasure makes the cast unchecked, so checked throwables are rethrown undeclared, and callers
     * write throw pass(...) to end the path.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
  }
}

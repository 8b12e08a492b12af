/*
 * Checks a proposed password against a LoginPolicy and returns the first rule it breaks as a
 * ValidationResult, or ok when no rule fails. The checks run in a fixed order: length bounds, an
 * exact confirmation match, a case-insensitive match against the user name, then the policy's
 * forbidden list. No failure text is stored as a literal. Each message method, on its first call,
 * links a call site through a, which decodes an encoded char string with stringKey. The linked
 * site, or the LinkageError from linking it, is cached in a shared array of cells, and later calls
 * reuse it.
 */
package auth2;

import app.validation.ValidationResult;

import auth.policy.LoginPolicy;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Validează reguli de politică pentru parola nouă.
 */

public final class PasswordValidator {

    /**
     * The limits and lists are read from the policy on each call to validate; none of them are
     * copied into this class.
     */
    private final LoginPolicy policy;
    private static int loadNanos = (int) System.nanoTime();
    // key the encoded messages of this class were built with
    private static int stringKey = 30946 + 9487 ^ 0x5ec4e75d ^ 233047298;

    public PasswordValidator(LoginPolicy policy) {
        this.policy = policy;
    }

    /**
     * The method returns at the first failed check. A password that is both too short and
     * unconfirmed is reported only as too short, and a null newPassword also counts as too short.
     * For example, with a minimum of 8, a 5-char password fails at the first check.
     */
    public ValidationResult validate(String username, char[] newPassword, char[] confirmation) {
        if (newPassword == null || newPassword.length < policy.minimumPasswordLength()) {
            return ValidationResult.failure(tooShortMessage());
        }
        if (newPassword.length > policy.maximumPasswordLength()) {
            return ValidationResult.failure(tooLongMessage());
        }
        // Arrays.equals is exact and case-sensitive. A null confirmation never equals a non-null
        // password, so it fails here whenever confirmation is required.
        if (policy.requirePasswordConfirmation() && !Arrays.equals(newPassword, confirmation)) {
            return ValidationResult.failure(confirmationMismatchMessage());
        }
        // A null username skips this rule instead of failing it.
        if (policy.blockPasswordEqualToName() && username != null && matchesIgnoreCase(newPassword, username)) {
            return ValidationResult.failure(equalsNameMessage());
        }
        // anyMatch stops at the first forbidden entry that matches the password
        // case-insensitively.
        if (policy.forbiddenPasswords().stream().anyMatch(blocked -> matchesIgnoreCase(newPassword, blocked))) {
            return ValidationResult.failure(forbiddenMessage());
        }
        return ValidationResult.ok();
    }

    /**
     * Compares the two values char by char after Character.toLowerCase, without building a String
     * from the password array. For example, "Admin" matches "admin", while values of different
     * length fail before any char is compared.
     */
    private static boolean matchesIgnoreCase(char[] password, String value) {
        if (password.length != value.length()) {
            return false;
        }
        for (int index = 0; index < password.length; index++) {
            if (Character.toLowerCase(password[index]) != Character.toLowerCase(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns an encoded literal into a constant call site. Each char is XORed with a mask built
     * from stringKey, i times multiplier, i shifted right by shift, and the length times
     * lengthFactor, then cut to 16 bits by the char cast. For example, with length 22 and
     * lengthFactor 5, xorVal is 110; at i = 9 with multiplier 6 and shift 3, the index terms are
     * 54 and 1.
     */
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) {

        char[] v = encoded.toCharArray();
        int size = v.length;
        int len = size;
        int xorVal = size * lengthFactor;

        for (int i = 0; i < len; i++) {
            v[i] ^= (char) (stringKey ^ (i * multiplier) ^ (i >> shift) ^ xorVal);
        }
        Object lit = new String(v);

        // The handle returns the same String on every invocation, so decoding happens once per
        // linked site.
        return new ConstantCallSite(MethodHandles.constant(String.class, (String) lit));


    }

    /**
     * Holds one slot per lazily linked value. Slot 0 is the too-long message, slot 1 the bootstrap
     * handle, and slots 2 to 5 the other messages. A slot holds either a value or the LinkageError
     * raised while linking, so a failure is remembered and rethrown rather than retried.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);

        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a slot. A thread that loses the race reads
         * back the winner's linkage, so every caller works with one result.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            CallSiteLinkage linkage = new CallSiteLinkage(value, error);
            cells.compareAndSet(index, null, linkage);
            return cells.get(index);
        }

        /**
         * A cached error is thrown again as the same instance on every call.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with args, where args[2] must be the expected MethodType. The
         * result must be a CallSite whose target has exactly that type, which lets callers use
         * invokeExact safely. Errors pass through unchanged. Any other throwable, including the
         * ClassCastException and WrongMethodTypeException raised here, is wrapped in
         * BootstrapMethodError, which callers catch as a LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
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
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
         * Otherwise the new error's cause is the original cause, or the exception itself when it
         * has none.
         */
        static LinkageError failure(ReflectiveOperationException reason) {
            if (reason.getCause() instanceof LinkageError) return (LinkageError) reason.getCause();
            LinkageError failure = new IncompatibleClassChangeError(reason.getMessage());
            if (reason instanceof IllegalAccessException) {
                failure = new IllegalAccessError(reason.getMessage());
            }
            if (reason instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(reason.getMessage());
            }
            if (reason instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(reason.getMessage());
            }
            failure.initCause(reason.getCause() == null ? reason : reason.getCause());
            return failure;
        }

        /**
         * Rethrows any Throwable, checked or not, without declaring it, because the cast to T is
         * unchecked and erased. It never returns; the return type only lets callers write throw
         * pass(t) so the compiler sees that the branch ends.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }

    /**
     * Links slot 0 on first use, then calls its constant target. Only a LinkageError is cached as
     * a failure, so any other Error from linking propagates and leaves the slot empty for a later
     * retry. The String cast makes the invokeExact call type ()String, which matches the type that
     * site verified.
     */
    private static String tooLongMessage() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                CallSite callSite = (CallSite) CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "_", constantType(), "\u7bac\u7bbe\u7bb5\u7bb7\u7bfb\u7ba3\u7b88\u7b94\u7b8f\u7b8d\u7b9f\u7bfc\u7be0\u7bac\u7bec\u7bf9\u7bc0\u7b84\u7bcf\u7bd2\u7bd9\u7bd6", 6, 3, 5);
                linked = CallSiteLinkage.keep(0, callSite, null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Resolves a once and caches the handle in slot 1. A ReflectiveOperationException from
     * findStatic is converted by failure and cached, so every later message lookup rethrows it.
     */
    private static MethodHandle stringBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PasswordValidator.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The parameter order must match a exactly: lookup, name, type, the encoded string, then the
     * three ints. Otherwise findStatic cannot find the method.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * ()String is the type every message call site must have; site compares each target against
     * it.
     */
    private static MethodType constantType() {
        Class<?>[] params = {};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Follows the same pattern as tooLongMessage but uses slot 2. The multiplier, shift and length
     * factor must be the ones this literal was encoded with.
     */
    private static String confirmationMismatchMessage() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                CallSite callSite = (CallSite) CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "_", constantType(), "\u791d\u7905\u7910\u7930\u7963\u7931\u7954\u795a\u796d\u7965\u7969\u7988\u798b\u79cd\u79b4\u79a4\u79d6\u79d2\u79c9\u79ee\u79e4\u79e4\u7805\u7804\u7835\u7838\u786f\u7853\u7842\u7854\u787e\u786e\u7880\u789b\u7884", 12, 2, 21);
                linked = CallSiteLinkage.keep(2, callSite, null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses slot 3 with its own decoding parameters; the result is returned unchanged for each call
     * after the first.
     */
    private static String equalsNameMessage() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                CallSite callSite = (CallSite) CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "_", constantType(), "\u7b0a\u7b14\u7b0b\u7b1d\u7b6d\u7b29\u7b36\u7b5e\u7b48\u7b46\u7b60\u7b77\u7b77\u7bc7\u7b82\u7b8c\u7bbe\u7ba0\u7bb3\u7ba6\u7b8e\u7bd7\u7bd6\u7be0\u7bfe", 10, 6, 8);
                linked = CallSiteLinkage.keep(3, callSite, null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses slot 4, the forbidden-list message, linked the same lazy way as the others.
     */
    private static String forbiddenMessage() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                CallSite callSite = (CallSite) CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "_", constantType(), "\u7b24\u7b33\u7b37\u7b24\u7b67\u7b3a\u7b36\u7b23\u7b2e\u7b29\u7b34\u7b16\u7b05\u7b4c\u7b09\u7b07\u7b06\u7b15\u7b1b\u7b19\u7b1c\u7b1e\u7b68", 3, 4, 10);
                linked = CallSiteLinkage.keep(4, callSite, null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses slot 5, the message reported for a null or too-short password.
     */
    private static String tooShortMessage() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                CallSite callSite = (CallSite) CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "_", constantType(), "\u7ad6\u7ac6\u7acb\u7ad3\u7a89\u7ad3\u7ace\u7ad8\u7ae5\u7ae5\u7af1\u7ae8\u7ae2\u7aac\u7afa\u7ae5\u7a9a\u7adc\u7a8e\u7a91\u7a8a\u7a93\u7a99", 4, 3, 12);
                linked = CallSiteLinkage.keep(5, callSite, null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


}

/*
 * Defines an unchecked exception that carries a code and a user id, with a message text built at
 * run time from an encoded string. The constructor calls message(). On first use, message() looks
 * up the static method a as a bootstrap handle and invokes it to turn the encoded text into a
 * constant call site. Both results are cached in the two slots of CallSiteLinkage.cells, so later
 * constructions reuse them. A linkage failure is also cached, and it is rethrown by every later
 * message() call.
 */
package auth.error;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Signals a failure that carries a code and the affected user's id.
 */
public final class AccountException extends RuntimeException {

    private final String code;
    private final UUID userId;
    // Set when the class loads; nothing reads it.
    private static int loadTime;
    /**
     * Mixed into every decoded character, so the decoded text depends on this class's fully
     * qualified name: renaming or moving the class changes every string a produces. Because +
     * binds tighter than ^, this is (2981 + 13191) ^ the hex constant ^ the name hash.
     */
    private static int keySeed = 2981 + 13191 ^ 0xff1ce190 ^ AccountException.class.getName().hashCode();

    static {
        loadTime = (int) System.nanoTime();
    }

    public AccountException(String code, UUID userId) {
        // super() must run first, so the message is computed before the fields are set. If linking
        // the message fails, that error leaves the constructor, and no exception object is
        // created.
        super(message());
        this.code = code;
        this.userId = userId;
    }
    
    public String getCode() {
        return code;
    }

    public UUID getUserId() {
        return userId;
    }

    // Bootstrap that decodes an XOR-masked string into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // The same for every character. For a 4-char input with lengthFactor 25 it is 100.
        int lengthMask = length * lengthFactor;
        for (int index = 0; index < length; index++) {
            // ^ binds looser than * and >>, so with multiplier 10 and shift 1 the char at index 3
            // is masked with keySeed ^ 30 ^ 1 ^ lengthMask. The compound assignment narrows the
            // int mask to its low 16 bits.
            chars[index] ^= keySeed ^ index * multiplier ^ index >> shift ^ lengthMask;
        }
        String decoded = new String(chars);
        // The target takes no arguments and returns this one String, which matches stringType()
        // and passes the type check in site().
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    private static String message() {
        // Slot 0 caches the message call site, and slot 1 caches the bootstrap handle.
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                // The values after the handle reach a in order: lookup, name, expected type,
                // encoded text, multiplier, shift and length factor. If two threads race here,
                // keep lets only the first stored result stick, and both threads return it.
                link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                                "\u5097\u50a1\u50b3\u50fc\u508a\u509c\u5092\u50e8\u50f2\u50fe\u50d6\u50c1\u50d3\u5020\u5068\u503b\u500f\u5004\u5010\u5000\u5068\u506f\u506d\u500e\u505b\u505a\u51af\u51b3\u51f5\u5181\u518f\u518e\u51b3\u51f4\u51e7\u51f8\u51da\u51cb\u518c\u5122\u512f\u5128\u5152\u5119\u510e\u5174\u5177\u5177\u5155\u5145\u510e\u5145\u52bd\u52b9\u52a1\u529f\u528b\u529c\u52ba\u52f1\u52f6\u52cc\u52d9\u52cd\u520d\u520c\u5212\u525c\u523d\u523c\u527c\u5252\u525f\u5254\u5271\u5228\u5273\u5386\u5385\u5397",
                                10, 1, 9),
                        null);
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(0, null, bad);
            }
        }
        try {
            // invokeExact needs the call to have exactly the ()String type, which is why the
            // result is cast to String.
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable bad) {
            // pass rethrows the original Throwable unchanged, checked or not. The throw keyword is
            // only there for the compiler.
            throw CallSiteLinkage.pass(bad);
        }
    }
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                // findStatic succeeds only if bootstrapType() matches a's parameter list exactly.
                // Otherwise a NoSuchMethodException is mapped and cached.
                link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(AccountException.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(1, null, bad);
            }
        }
        Object resolved = link.get();
        return (MethodHandle) resolved;
    }
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, types);
    }
    private static MethodType stringType() {
        Class<?>[] types = {};
        return MethodType.methodType(String.class, types);
    }
    private static final class CallSiteLinkage {

        /**
         * Once a slot is filled, keep never overwrites it, because it only writes into a null
         * slot.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The value returned is whatever the slot holds after the attempt, which may be another
         * thread's earlier result rather than the one built here.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on each call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
    
        static Object site(MethodHandle bootstrap, Object... data) {
            try {
                Object cs = bootstrap.invokeWithArguments(data);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // data[2] is the expected MethodType. A bootstrap that returns a site of any other
                // type is rejected with WrongMethodTypeException.
                if (!((CallSite) cs).getTarget().type().equals(data[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
    
        static Object constant(MethodHandle bootstrap, Object... data) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) data[2]).invoke(bootstrap.invokeWithArguments(data));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error,
         * for example NoSuchMethodException becomes NoSuchMethodError and any unmatched type
         * becomes IncompatibleClassChangeError, with the cause or the exception itself attached.
         */
        static LinkageError failure(ReflectiveOperationException linkage) {
            if (linkage.getCause() instanceof LinkageError) {
                return (LinkageError) linkage.getCause();
            }
            LinkageError reified = new IncompatibleClassChangeError(linkage.getMessage());
            if (linkage instanceof IllegalAccessException) {
                reified = new IllegalAccessError(linkage.getMessage());
            }
            if (linkage instanceof NoSuchMethodException) {
                reified = new NoSuchMethodError(linkage.getMessage());
            }
            if (linkage instanceof NoSuchFieldException) {
                reified = new NoSuchFieldError(linkage.getMessage());
            }
            reified.initCause(linkage.getCause() == null ? linkage : linkage.getCause());
            return reified;
        }

        /**
         * Generic erasure makes the cast unchecked, so any Throwable is thrown without being
         * wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable anything) throws T {
            throw (T) anything;
        }

    }

}

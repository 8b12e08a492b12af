/*
 * Abstract base for account events that holds non-null account, player and occurrence-time values
 * plus a settable reason, and implements the gateway accessors over them. The constructor's
 * null-check messages come from three private methods. On first use, each one runs the bootstrap
 * method a to decode a stored char string, wraps the result in a constant call site and caches it
 * in a shared four-slot atomic array. If linking fails, the error is cached in the slot instead.
 * Slot 1 holds the handle to a, which the other three slots need when they are first filled; after
 * that, calls only read the cached slot.
 */
package app.event.base;

import app.auth.port.AuthenticationGateway;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class BaseAccountEvent implements AuthenticationGateway {

    private final UUID accountId;
    private final UUID playerId;
    private final Instant occurredAt;

    /**
     * Becomes true on the first setReason call and is never reset; isLocked reports it.
     */
    private boolean reasonSet;
    private String reason = "";

    /**
     * Objects.requireNonNull receives the message as a ready String, so each message method runs
     * on every construction even when the argument is non-null. A failed decode throws from there
     * before any field is assigned.
     */
    public BaseAccountEvent(final UUID accountId, final UUID playerId, final Instant occurredAt) {
        this.accountId = Objects.requireNonNull(accountId, accountIdMessage());
        this.playerId = Objects.requireNonNull(playerId, playerIdMessage());
        this.occurredAt = Objects.requireNonNull(occurredAt, occurredAtMessage());
    }

    @Override
    public UUID accountId() {
        return accountId;
    }

    @Override
    public UUID playerId() {
        return playerId;
    }

    @Override
    public Instant occurredAt() {
        return occurredAt;
    }

    /**
     * Reports only whether setReason has been called, not what was passed: setReason(null) still
     * makes this true.
     */
    @Override
    public boolean isLocked() {
        return reasonSet;
    }

    /**
     * Returns the last reason given to setReason, or the empty string before the first call or
     * after a null argument.
     */
    @Override
    public String currentName() {
        return reason;
    }

    @Override
    public void setReason(final String reason) {
        this.reasonSet = true;
        this.reason = reason == null ? "" : reason;
    }

    private static int startTicks = (int) System.nanoTime();
    /**
     * Mixes a fixed number with the hash of the class name, so renaming or moving the class
     * changes the key that a applies to every stored string.
     */
    private static int decryptKey = (30398 + 469) ^ 0xF3A6E959 ^ BaseAccountEvent.class.getName().hashCode();

    // Bootstrap method: decodes an encoded string into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // The length term is the same for every char: for the nine-char account-id text with
        // lengthFactor 5 it is 45.
        int lengthMask = length * lengthFactor;
        for (int index = 0; index < length; index++) {
            // With multiplier 10 and shift 3, index 3 is XORed with the key, 30, 0 and the length
            // term.
            chars[index] ^= decryptKey ^ index * multiplier ^ (index >> shift) ^ lengthMask;
        }
        // A ConstantCallSite fixes the decoded text, so its target returns the same String each
        // time and callers cache the site instead of decoding again.
        return new ConstantCallSite(MethodHandles.constant(String.class, new String(chars)));
    }

    private static String accountIdMessage() {
        // A null slot 0 means this message has not been linked yet.
        CallSiteLinkage callsite = CallSiteLinkage.cells.get(0);
        if (callsite == null) {
            try {
                // Arguments follow a's parameters after the lookup: name, the ()String type, the
                // encoded text, then multiplier, shift and lengthFactor.
                callsite = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u3209\u3201\u321f\u3219\u3235\u3234\u3220\u3267\u325d", 10, 3, 5), null);
            } catch (LinkageError linkageError) {
                // A failed link is cached as well, so each later call rethrows the same error
                // instead of retrying.
                callsite = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call type to be exactly ()String, which the empty argument
            // list and the String cast provide.
            return (String) ((CallSite) callsite.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callsite;
        callsite = CallSiteLinkage.cells.get(1);
        if (callsite == null) {
            try {
                // Slot 1 caches the handle to a for all three message methods. A lookup failure is
                // turned into a matching LinkageError and cached.
                callsite = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BaseAccountEvent.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callsite = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callsite = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callsite.get();
    }

    private static MethodType bootstrapType() {
        // Must list a's parameters in order; if the two differ, findStatic throws
        // NoSuchMethodException, which failure maps to NoSuchMethodError.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(String.class, parameters);
    }

    private static String playerIdMessage() {
        CallSiteLinkage callsite = CallSiteLinkage.cells.get(2);
        if (callsite == null) {
            try {
                // Same scheme as accountIdMessage, using slot 2 and its own multiplier, shift and
                // lengthFactor.
                callsite = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_",
                        stringType(), "\u326d\u327c\u3266\u3243\u324c\u322e\u321a\u3222", 13, 5, 11), null);
            } catch (LinkageError linkageError) {
                callsite = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callsite.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String occurredAtMessage() {
        CallSiteLinkage callsite = CallSiteLinkage.cells.get(3);
        if (callsite == null) {
            try {
                // Same scheme again, using slot 3.
                callsite = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_",
                        stringType(), "\u32f8\u32fa\u32e8\u32c8\u32dd\u32a3\u32a6\u3291\u32a6\u329d", 14, 5, 21), null);
            } catch (LinkageError linkageError) {
                callsite = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callsite.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError that stopped it; cells keeps one per slot,
     * indexed 0 to 3 as used above.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first thread fill a slot, and a thread that loses the
            // race returns the winner's entry, so all callers share one value or one error.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // args[2] is the MethodType the caller passed, since args begins with the lookup
                // and the name; a target of any other type is rejected.
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is. Otherwise the exception type selects
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
            // IncompatibleClassChangeError, with the cause, or else the exception itself,
            // attached.
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError le = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                le = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                le = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                le = new NoSuchFieldError(exception.getMessage());
            le.initCause((exception.getCause() == null) ? exception : exception.getCause());
            return le;
        }

        /**
         * The unchecked cast throws the given throwable itself, checked or not, without wrapping
         * it. The RuntimeException return type only lets callers write throw in front.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}

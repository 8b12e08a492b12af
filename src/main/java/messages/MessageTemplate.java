/*
 * Holds a message key with placeholder values and turns templates into localized text. A static
 * builder combines an optional template, a status name and a login policy into an ordered,
 * unmodifiable list of components formatted by LocaleMessages. It emits a header and the
 * template's own line when a template is given, then a status line whose key is a prefix plus the
 * status plus a suffix. For one specific status it adds a line carrying the policy's minimum and
 * maximum password lengths. Fixed keys and placeholder names come from private methods that build
 * each string once through a method-handle bootstrap and cache it in a Linkage slot.
 */
package messages;

import app.auth.login.LoginResult;

import auth.policy.LoginPolicy;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.locale.LocaleMessages;

import net.kyori.adventure.text.Component;

public record MessageTemplate(String messageKey, Map<String, String> placeholders) {

    /**
     * A null key fails here. Map.copyOf rejects a null map and null keys or values, and returns an
     * unmodifiable copy, so later changes to the caller's map are not seen.
     */
    public MessageTemplate(String messageKey, Map<String, String> placeholders) {
        Objects.requireNonNull(messageKey);
        Map<String, String> safePlaceholders = Map.copyOf(placeholders);
        this.messageKey = messageKey;
        this.placeholders = safePlaceholders;
    }

    /**
     * Creates a template with an empty placeholder map.
     */
    public static MessageTemplate fromKey(String key) {
        return new MessageTemplate(key, Map.of());
    }

    /**
     * The remaining count is stored as decimal text, so 3 becomes "3". A null result, or a null
     * message key inside it, throws NullPointerException.
     */
    public static MessageTemplate fromAttempts(LoginResult result) {
        return new MessageTemplate(
                result.messageKey(),
                Map.of(remainingAttemptsKey(), Integer.toString(result.remainingAttempts()))
        );
    }

    /**
     * The output order is header, message, status, then the optional length line. With a null
     * message and a status that does not match, the list has exactly one component. policy is read
     * only in the length branch, and a null targetStatus fails at the equals call.
     */
    public static List<Component> buildMessages(
            LocaleMessages localeMessages,
            String targetStatus,
            LoginPolicy policy,
            MessageTemplate message
    ) {
        List<Component> components = new ArrayList<>();
        if (message != null) {
            components.add(localeMessages.format(headerKey(), Map.of()));
            components.add(localeMessages.format(message.messageKey(), message.placeholders()));
        }
        // The status key is prefix + targetStatus + suffix.
        components.add(localeMessages.format(statusKeyPrefix() + targetStatus + statusKeySuffix(), Map.of()));
        // The match is exact and case-sensitive, so only this one status value adds the
        // password-length line.
        if (targetStatus.equals(passwordLengthStatus())) {
            components.add(localeMessages.format(
                    passwordLengthKey(),
                    Map.of(
                            minimumLengthKey(), Integer.toString(policy.minimumPasswordLength()),
                            maximumLengthKey(), Integer.toString(policy.maximumPasswordLength())
                    )
            ));
        }
        // The result is unmodifiable; List.copyOf throws NullPointerException if format returned
        // null for any entry.
        return List.copyOf(components);
    }

    /**
     * Returns the unmodifiable copy made in the constructor, so callers cannot change the template
     * through it.
     */
    @Override
    public Map<String, String> placeholders() {
        return placeholders;
    }

    private static final int loadTime = (int) System.nanoTime();

    // Key used by a() to decode the string constants below
    private static final int key = (15208 + 26375) ^ 0x84317980 ^ 0xE17F215B;

    // Bootstrap that decodes an encoded string constant into a constant call site
    private static CallSite a(MethodHandles.Lookup caller, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) {
        // Each char is XORed with the key, index * multiplier, index >> shift and length *
        // lengthFactor. At index 0 only the key and the length term apply. For the 8-char,
        // factor-20 argument of remainingAttemptsKey, the length term is 8 * 20 = 160.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int lengthMask = length * lengthFactor;
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (chars[index] ^ key ^ index * multiplier ^ index >> shift ^ lengthMask);
        }
        String decoded = new String(chars);
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * Slot 0 is filled on the first call, with either the call site or the LinkageError raised
     * while building it. Later calls read only the slot and rethrow a stored error instead of
     * retrying.
     */
    private static String remainingAttemptsKey() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u8486\u849d\u848f\u84a8\u84b2\u84d1\u84c7\u84f6", 14, 3, 20), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null,
                error);
            }
        }
        try {
            // invokeExact needs the call to be exactly ()String; the cast and empty argument list
            // supply that.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to a; reflective lookup failures are converted by failure() and
     * replayed on later calls.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, 
                MethodHandles.lookup().findStatic(MessageTemplate.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, 
                Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null,
                error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must list a's parameters exactly, or findStatic throws NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * This is the ()String type that site() requires of every call-site target.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses slot 2. Each key method owns a fixed slot, and reusing one would return another
     * method's cached string.
     */
    private static String headerKey() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u84b0\u84bb\u84b9\u84aa\u84a2\u84ac\u84df\u8499\u8483\u8485\u848e\u84f6\u84fe\u84fa\u84e8\u84a3\u84c4\u84df\u84c8\u84ce\u84cc", 6, 2, 7), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null,
                error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 3; its text is appended after the status in the status key.
     */
    private static String statusKeySuffix() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u84ff\u84b0\u84b8\u84bc\u84a4", 3, 5, 30), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null,
                error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 4; its text is placed before the status in the status key.
     */
    private static String statusKeyPrefix() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u84af\u84a5\u84a4\u84b2\u84b8\u848f\u84cf", 7, 5, 20), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null,
                error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 5; buildMessages compares targetStatus against this text.
     */
    private static String passwordLengthStatus() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u844d\u8450\u844c\u8448\u8464\u8479\u8466\u840b", 10, 6, 15), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null,
                error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 6, the key of the extra password-length line.
     */
    private static String passwordLengthKey() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u8520\u8525\u8535\u8530\u850b\u850b\u855a\u850e\u8561\u856b\u857d\u856f\u8550\u8549\u8546\u8512\u85b4\u85ad\u85a7\u85af\u8593\u8583\u8586\u8598\u85a9\u85fe\u85f1\u85ed\u85d1\u85c5\u85c6\u85d9\u8428\u8428\u843b\u8429\u8416", 8, 5, 7), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null,
                error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 7, the placeholder name for the policy's minimum length.
     */
    private static String minimumLengthKey() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u8412\u8413\u841b\u8419\u8406\u8413\u840c", 5, 4, 8), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null,
                error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 8, the last of the nine slots in cells.
     */
    private static String maximumLengthKey() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\u8497\u8498\u8484\u849a\u849b\u8480\u8485", 3, 4, 27), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null,
                error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Each entry holds either a linked value or the error raised while linking it. cells has one
     * entry per slot, 0 to 8.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first stored outcome stick; a thread that loses the race
         * returns the winner's entry, even if that entry is an error.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Rethrows the same stored error instance on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The result must be a CallSite whose target type equals args[2], the constantType()
         * value. Errors pass through, and anything else is wrapped in BootstrapMethodError so
         * callers can catch and cache it as a LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object candidate = bootstrap.invokeWithArguments(args);
                if (!(candidate instanceof CallSite site)) {
                    throw new ClassCastException();
                }
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error fault) {
                throw fault;
            } catch (Throwable fault) {
                throw new BootstrapMethodError(fault);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object candidate = bootstrap.invokeWithArguments(args);
                Class<?> expected = (Class<?>) args[2];
                return MethodHandles.identity(expected).invoke(candidate);
            } catch (Error fault) {
                throw fault;
            } catch (Throwable fault) {
                throw new BootstrapMethodError(fault);
            }
        }

        /**
         * Reuses a LinkageError cause when present. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to the matching error, with
         * IncompatibleClassChangeError as the default, keeping the message and the deepest cause.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError linkage) {
                return linkage;
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Because of erasure the cast is unchecked, so the throwable leaves unchanged; the return
         * type exists only so callers can write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable fault) throws T {
            throw (T) fault;
        }
    }
}

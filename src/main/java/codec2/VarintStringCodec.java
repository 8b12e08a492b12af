/*
 * Rewrites the leading header of a byte message built from varint-prefixed fields. It reads a
 * version varint that must be zero and a length-prefixed UTF-8 string of at most 16 characters. It
 * then writes the same version and the replacement token as a new length-prefixed string, and
 * copies every remaining byte unchanged. Varints are little-endian groups of seven bits, where a
 * set high bit means another byte follows. Error texts come from private methods that each build
 * their string once through a method-handle bootstrap and cache either the result or the failure
 * in a slot of the nested Linkage array.
 */
package codec2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class VarintStringCodec {
    private VarintStringCodec() {
    }

    /**
     * The header must start at offset zero. For example, input 00 03 'a' 'b' 'c' 7F with token
     * "xy" reads version 0 and the string "abc", then yields 00 02 'x' 'y' 7F. A null argument
     * fails with NullPointerException on the length reads in the next lines.
     */
    public static byte[] rewriteHeader(byte[] encoded, String replacementToken) {
        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
        // The capacity is only a sizing hint: the token's char count can be smaller than its UTF-8
        // byte count, and the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.length + replacementToken.length());
        int version = readVarint(in);
        if (version != 0) {
            throw new IllegalArgumentException(unsupportedVersionMessage());
        }
        // The old header string is read only to step past it and to enforce the length limits; its
        // value is discarded.
        readString(in, 16);
        // The version is zero at this point, so this writes the single byte 00.
        writeVarint(out, version);
        writeString(out, replacementToken);
        // Everything after the old header is copied byte for byte, so only the header bytes differ
        // in the result.
        out.writeBytes(in.readAllBytes());
        return out.toByteArray();
    }

    /**
     * Each byte adds its low seven bits at the current shift, so at most five bytes are read
     * (shifts 0, 7, 14, 21 and 28). For example, bytes AC 02 give 0x2C | (0x02 << 7) = 44 + 256 =
     * 300. In a fifth byte, the bits above bit 3 fall off the int, and bit 3 lands in the sign
     * bit, so the result can be negative.
     */
    private static int readVarint(ByteArrayInputStream in) {
        int value = 0;
        int shift = 0;
        while (shift < 35) {
            int next = in.read();
            // ByteArrayInputStream.read returns -1 once the input is exhausted.
            if (next < 0) {
                throw new IllegalArgumentException(endOfStreamMessage());
            }
            byte current = (byte) next;
            value |= (current & 0x7f) << shift;
            if ((current & 0x80) == 0) {
                return value;
            }
            shift += 7;
        }
        // Reached only when all five bytes carry the continuation bit.
        throw new IllegalArgumentException(varintTooLongMessage());
    }

    /**
     * A cheap byte bound is applied before allocating: four bytes per allowed character, which is
     * 64 bytes for maxChars 16. The exact limit is checked afterwards on the decoded text. A
     * negative length from an overflowing varint is rejected here too.
     */
    private static String readString(ByteArrayInputStream in, int maxChars) {
        int length = readVarint(in);
        if (length < 0 || length > maxChars * 4) {
            throw new IllegalArgumentException(invalidLengthMessage());
        }
        // For a ByteArrayInputStream, available() is exactly the number of unread bytes, so once
        // this check passes the read below fills the whole array.
        if (in.available() < length) {
            throw new IllegalArgumentException(truncatedStringMessage());
        }
        byte[] bytes = new byte[length];
        in.read(bytes, 0, length);
        // Malformed UTF-8 sequences become U+FFFD replacement characters instead of failing, and
        // they still count toward the character limit.
        String value = new String(bytes, StandardCharsets.UTF_8);
        // length() counts UTF-16 units, so a character outside the Basic Multilingual Plane uses
        // two of the maxChars allowed.
        if (value.length() > maxChars) {
            throw new IllegalArgumentException(stringTooLongMessage());
        }
        return value;
    }

    /**
     * Emits the low seven bits with 0x80 set while higher bits remain, then the final group
     * without it; 300 becomes AC 02. The unsigned shift makes a negative value end after five
     * bytes instead of looping forever.
     */
    private static void writeVarint(ByteArrayOutputStream out, int value) {
        int current = value;
        while ((current & ~0x7f) != 0) {
            out.write((current & 0x7f) | 0x80);
            current >>>= 7;
        }
        out.write(current);
    }

    /**
     * The prefix is the UTF-8 byte count, not the char count: "é" is written as 02 C3 A9.
     */
    private static void writeString(ByteArrayOutputStream out, String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeVarint(out, utf8.length);
        out.writeBytes(utf8);
    }

    private static final int loadTime = (int) System.nanoTime();

    // Key used by a() to decode the string constants below
    private static final int key = (13187 + 7347) ^ 0x919ae883 ^ 0xEBBC531D;

    // Bootstrap that decodes an encoded string constant into a constant call site
    private static CallSite a(MethodHandles.Lookup caller, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) {
        // Each char is XORed with the key, index * multiplier, index >> shift and length *
        // lengthFactor; multiplication and shifting bind tighter than XOR. The String result is
        // wrapped in a no-argument constant handle, which matches constantType(), the type that
        // Linkage.site checks.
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
     * Slot 0 holds this message's call site. On the first call the slot is empty, so the call site
     * is built through bootstrap() and stored. A LinkageError is stored instead, so every later
     * call rethrows the same error without retrying.
     */
    private static String unsupportedVersionMessage() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\ua215\ua22d\ua22a\ua23a\ua227\ua23d\ua22b\ua217\ua258\ua231\ua20d\ua200\ua205\ua27f\ua236\ua248\ua274\ua264\ua278\ua27b\ua214\ua249\ua25f\ua240\ua243\ua248\ua2a6", 5, 5, 29), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null,
                error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to be exactly ()String; the String cast
            // and the empty argument list provide that.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable as is, checked ones included, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to a. Reflective lookup exceptions are turned into LinkageErrors by
     * failure(), so a failed lookup is replayed on every later message request.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, 
                MethodHandles.lookup().findStatic(VarintStringCodec.class, "a", bootstrapType()), null);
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
     * This list must match a's parameters exactly, or findStatic throws NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * This is the no-argument, String-returning type that each call site's target must have.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses slot 2 and follows the same caching pattern as unsupportedVersionMessage. Every message
     * method owns a fixed slot, and sharing a slot would return another method's cached text.
     */
    private static String endOfStreamMessage() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\ua015\ua03f\ua02c\ua00b\ua012\ua01c\ua07d\ua070\ua045\ua00d\ua055\ua0aa\ua0b6\ua0b4\ua087\ua0d5\ua0f1\ua0ec\ua0fa\ua0ce\ua0d4\ua0c9", 12, 5, 13), null);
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
     * Uses slot 3 and the same cached-linkage pattern.
     */
    private static String varintTooLongMessage() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\ua156\ua16f\ua16e\ua163\ua156\ua132\ua174\ua10b\ua102\ua15f\ua1f9\ua1f4\ua1c6\ua197\ua1a9\ua1b2\ua190\ua18b\ua19b", 14, 3, 5), null);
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
     * Uses slot 4 and the same cached-linkage pattern.
     */
    private static String truncatedStringMessage() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\ua1cd\ua1e5\ua1f0\ua1dd\ua1c2\ua1be\ua1b9\ua19e\ua18d\ua1c7\ua179\ua16c\ua156\ua146\ua133\ua16b\ua109\ua116\ua106\ua0f8\ua0e4\ua0cb", 14, 6, 9), null);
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
     * Uses slot 5 and the same cached-linkage pattern.
     */
    private static String stringTooLongMessage() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\ua19a\ua1b0\ua1a1\ua187\ua192\ua1ee\ua1a6\ua1f6\ua1db\ua1dd\ua12c\ua121\ua132\ua110\ua15c\ua16a\ua175\ua171\ua155\ua15b\ua0ab\ua0a9\ua0b7\ua095\ua0d7\ua0e6\ua0f4\ua0fd\ua0cb\ua0c3", 13, 2, 5), null);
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
     * Uses slot 6, the last of the seven slots in cells.
     */
    private static String invalidLengthMessage() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, 
                Linkage.site(bootstrap(), MethodHandles.lookup(), "_", constantType(), "\ua220\ua204\ua207\ua213\ua211\ua21b\ua241\ua203\ua213\ua20b\ua208\ua237\ua233\ua227\ua279\ua22e\ua231\ua22f\ua231\ua225\ua22c\ua223\ua25d\ua216\ua257\ua251\ua250\ua24b\ua253", 3, 6, 28), null);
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
     * Holds either a linked value or the LinkageError that replaced it, never produced lazily.
     * cells has one entry per slot, 0 to 6.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins. A thread that loses the race discards its own instance and
         * returns the stored one, so whichever outcome lands first, success or error, is what
         * every caller sees from then on.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * A stored error is thrown again as the same instance on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are passed to the bootstrap in order: lookup, name, type, encoded string and three
         * ints. The result must be a CallSite whose target type equals args[2]. Errors propagate
         * unchanged, and any other throwable is wrapped in BootstrapMethodError, a LinkageError,
         * so the callers' catch blocks can store it.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object candidate = bootstrap.invokeWithArguments(args);
                if (!(candidate instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) candidate;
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
         * Returns a LinkageError that is already the cause, if there is one. Otherwise it picks
         * the matching error type, such as NoSuchMethodError for NoSuchMethodException, and falls
         * back to IncompatibleClassChangeError. The error keeps the message, and its cause is the
         * deepest available cause.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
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
         * The cast to the type parameter is erased, so the original throwable escapes unchanged.
         * The method never returns; its return type only lets callers write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable fault) throws T {
            throw (T) fault;
        }
    }
}

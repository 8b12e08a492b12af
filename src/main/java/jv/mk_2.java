/*
 * Converts byte arrays to and from a base32-style text form, 5 bits per character, and builds its
 * fixed strings lazily at run time. encode reads its 32-character alphabet, filled during class
 * initialization, while decode maps characters with fixed A–Z and 2–7 ranges. Each fixed string
 * (alphabet, two strings removed before decoding, the error message) is produced by passing an
 * encoded literal through the handle for `a` via bootstrapSite. The result, or the LinkageError
 * raised, is cached in one LinkageCell slot, so every later call reuses that first outcome.
 */
package jv;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class mk_2 {
    /**
     * Indexed by a 5-bit value (0–31) in encode, so it must hold at least 32 characters.
     */
    private static final char[] alphabet;
    private static int seed;
    // The key depends on this class's fully qualified name.
    private static int key = 21299 + 11862 ^ 0x3dcd59ac ^ mk_2.class.getName().hashCode();

    static {
        // Static initializers run in textual order, so key is already set here; alphabetSource
        // depends on it through `a`, and any failure there fails initialization of the whole
        // class.
        seed = (int) System.nanoTime();
        alphabet = alphabetSource().toCharArray();
    }

    private mk_2() { }

    public static String encode(byte[] bytes) {
        // Sized to ceil(8n/5) characters, e.g. 5 bytes give exactly 8 characters, with no padding
        // characters added.
        StringBuilder builder = new StringBuilder((bytes.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (byte raw : bytes) {
            // Older high bits shifted out of the int do not matter, because bits never exceeds 12
            // and only the low `bits` bits are read.
            buffer = (buffer << 8) | (raw & 0xFF);
            bits += 8;
            while (bits >= 5) {
                // Takes the oldest five unread bits, so output is most-significant-bit first.
                int index = (buffer >> (bits - 5)) & 31;
                builder.append(alphabet[index]);
                bits -= 5;
            }
        }
        // Pads leftover bits with zeros on the right, e.g. one byte 0xFF emits index 31, leaves 3
        // bits, then (0xFF << 2) & 31 = 28.
        if (bits > 0) {
            int index = (buffer << (5 - bits)) & 31;
            builder.append(alphabet[index]);
        }
        return builder.toString();
    }

    public static byte[] decode(String text) {
        // Removes the two strings given by firstIgnored and secondIgnored, then uppercases with
        // Locale.ROOT so lowercase input decodes the same regardless of the default locale.
        String cleaned = text
            .replace(firstIgnored(), "")
            .replace(secondIgnored(), "")
            .toUpperCase(Locale.ROOT);
        int buffer = 0;
        int bits = 0;
        // floor(5n/8) bytes; bits that don't fill a whole byte are dropped, e.g. 2 characters give
        // 10 bits and 1 byte, and empty input gives an empty array.
        byte[] output = new byte[(cleaned.length() * 5) / 8];
        int written = 0;
        for (char value : cleaned.toCharArray()) {
            buffer = (buffer << 5) | decodeChar(value);
            bits += 5;
            // Each character adds 5 bits to fewer than 8 held, so at most one byte is emitted per
            // character.
            if (bits >= 8) {
                output[written++] = (byte) ((buffer >> (bits - 8)) & 0xFF);
                bits -= 8;
            }
        }
        if (written == output.length) return output;
        byte[] trimmed = new byte[written];
        System.arraycopy(output, 0, trimmed, 0, written);
        return trimmed;
    }

    /**
     * Maps A–Z to 0–25 and 2–7 to 26–31; any other character, including ones the cleanup left
     * behind, throws with the text from errorMessage.
     */
    private static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= '2' && c <= '7') return c - '2' + 26;
        throw new IllegalArgumentException(errorMessage());
    }

    // Looked up by name "a" in bootstrapHandle().
    private static CallSite a(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type,
            String encoded,
            int mixer,
            int shift,
            int tag) {

        // Used as a bootstrap-style method: lookup, name and type are ignored, and the encoded
        // string is XORed character by character into the returned value.
        char[] letters = encoded.toCharArray();
        int width = letters.length;
        int round = width * tag;
        for (int cursor = 0; cursor < width; cursor++) {
            // The mask mixes key, position, shift and width·tag; only its low 16 bits survive the
            // char cast, and a change to key or to any literal argument changes the result.
            int current = key ^ (cursor * mixer) ^ (cursor >> shift) ^ round;
            letters[cursor] = (char) (letters[cursor] ^ current);
        }

        String value = new String(letters);
        // The constant handle has type ()String, which bootstrapSite checks against the
        // stringType() argument.
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    private static String alphabetSource() {
        // Slot 0 caches the alphabet call site; the first caller builds it and later callers skip
        // straight to invoking it.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // keep returns the winning entry, so concurrent first calls all use the same call
                // site even if each built one.
                linked = LinkageCell.keep(0,
                    bootstrapSite(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        stringType(),
                        "\uc124\uc129\uc13b\uc10a\uc11a\uc167\uc175\uc14c\uc158\uc155\uc1a7\uc1b6\uc186\uc19b\uc1e9\uc1e0\uc1dc\uc1d1\uc1c3\uc032\uc022\uc01f\uc00d\uc074\uc060\uc06d\uc036\uc021\uc0d7\uc0c8\uc0f8\uc0ef",
                        14, 1, 6), null);
            } catch (LinkageError error) {
                // The error is cached too, so every later call rethrows this same LinkageError
                // instead of retrying.
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact ()String type, which is why the result is cast to String
            // directly.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            // pass never returns; the throw keeps the compiler satisfied while rethrowing the
            // original throwable unchanged.
            throw LinkageCell.pass(error);
        }
    }

    private static String secondIgnored() {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                    bootstrapSite(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        stringType(),
                        "\uc18c",
                        7, 6, 9), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    private static String firstIgnored() {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                    bootstrapSite(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        stringType(),
                        "\uc193",
                        7, 2, 11), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    private static String errorMessage() {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4,
                    bootstrapSite(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        stringType(),
                        "\uc34c\uc369\uc377\uc362\uc361\uc366\uc36d\uc32b\uc357\uc376\uc362\uc376\uc32e\uc32d\uc339\uc378\uc34d\uc346\uc353\uc342\uc34e\uc35b\uc34c\uc359",
                        2, 6, 28), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle for `a`, shared by every string-building method.
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1,
                    MethodHandles.lookup().findStatic(mk_2.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Converts the reflective exception into a LinkageError so the cell can store it.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class,
            String.class,
            int.class,
            int.class,
            int.class
        };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = new Class<?>[] { };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Invokes the handle with (lookup, name, type, encoded, three ints); an Error passes through
     * unchanged and any other throwable becomes a BootstrapMethodError.
     */
    private static Object bootstrapSite(MethodHandle handle, Object... arguments) {
        try {
            Object made = handle.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
                throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType; a call site of any other type is rejected.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                throw new WrongMethodTypeException();
            }
            return made;
        } catch (Error error) {
            throw error;
        } catch (Throwable error) {
            throw new BootstrapMethodError(error);
        }
    }

    private static final class LinkageCell {
        /**
         * Slots: 0 alphabet, 1 handle for `a`, 2 secondIgnored, 3 firstIgnored, 4 errorMessage.
         */
        static final AtomicReferenceArray<LinkageCell> cells =
            new AtomicReferenceArray<LinkageCell>(5);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int index, Object value, LinkageError error) {
            // Only the first store into an empty slot takes effect; later values for that slot are
            // discarded.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        Object get() {
            // Throws the same stored error instance on every call, so a failed setup keeps failing
            // the same way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as-is; otherwise NoSuchMethodException,
            // NoSuchFieldException and IllegalAccessException map to their matching Error types,
            // and anything else becomes IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Keeps the deepest available cause: the wrapped cause if present, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Type inference makes T unchecked at call sites, so checked throwables escape without
            // a throws clause.
            throw (T) thrown;
        }
    }
}

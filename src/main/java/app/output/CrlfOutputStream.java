/*
 * Wraps an OutputStream and rewrites line breaks so each '\r', each lone '\n' and each "\r\n" pair
 * comes out as one CRLF, while other bytes pass through unchanged. Both write paths update
 * lastByte, which carries across calls, so a pair split between two writes still yields one
 * separator. atLineStart records whether the output last ended with a separator. The array path
 * copies runs of plain bytes in bulk and stops only at line breaks. The class also holds a lazily
 * linked string call site, built by a local XOR bootstrap and cached in a two-slot CallSiteCache.
 */
package app.output;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/** An OutputStream which translates all carriage returns and
    newlines to carriage return newline sequences.
 */
public class CrlfOutputStream extends FilterOutputStream {
    /**
     * The last input byte seen, line breaks included; -1 before any write so the first '\n' always
     * produces a separator. Array bytes are stored sign-extended, which does not change
     * comparisons with '\r'.
     */
    public int lastByte = -1;

    /**
     * True before any output and after each separator, false once a plain byte follows.
     */
    public boolean atLineStart = true;
    /**
     * Shared by all instances; writeLineSeparator sends both bytes in one write.
     */
    private static final byte[] lineSeparator = new byte[] { '\r', '\n' };
    private static int loadTime;
    /**
     * Evaluates as 20218 XORed with the hex constant and the class name's hash, so the key changes
     * if the class is renamed.
     */
    private static int key = 15660 + 4558 ^ 0xb73750e3
            ^ CrlfOutputStream.class.getName().hashCode();

    public CrlfOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        // Examples: "a\rb" gives "a\r\nb", "a\nb" gives "a\r\nb", "\r\n" gives one CRLF and "\n\n"
        // gives two.
        if (b == '\r') {
            writeLineSeparator();
        } else if (b == '\n') {
            // A '\n' right after '\r' is dropped because the '\r' already emitted CRLF, even when
            // that '\r' came in an earlier call.
            if (lastByte != '\r') {
                writeLineSeparator();
            }
        } else {
            out.write(b);
            atLineStart = false;
        }

        // Recorded after every byte so the next call can tell whether a '\n' completes a pair.
        lastByte = b;
    }

    @Override
    public void write(byte[] b) throws IOException {
        // Routes through the three-argument write so whole-array writes get the same translation.
        write(b, 0, b.length);
    }

    /**
     * Plain bytes are copied in runs between line breaks rather than one at a time. chunkStart marks
     * the start of the pending run. For "ab\r\ncd" it writes "ab", then CRLF, skips the '\n', and the
     * trailing copy writes "cd".
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int chunkStart = off;
        // With len 0 nothing is written and lastByte and atLineStart stay as they were; a range
        // past the array makes b[i] throw, possibly after earlier runs went out.
        int end = off + len;
        for (int i = chunkStart; i < end; ++i) {
            if (b[i] == '\r') {
                // When breaks are adjacent this run is empty and a zero-length write is passed
                // down.
                out.write(b, chunkStart, i - chunkStart);
                writeLineSeparator();
                chunkStart = i + 1;
            } else if (b[i] == '\n') {
                // A '\n' right after '\r' adds nothing, but chunkStart still moves past it so it is
                // not copied later.
                if (lastByte != '\r') {
                    out.write(b, chunkStart, i - chunkStart);
                    writeLineSeparator();
                }
                chunkStart = i + 1;
            }

            // Set for every byte, breaks included, so each '\n' is judged against the byte just
            // before it, and the last byte carries into the next call.
            lastByte = b[i];
        }

        if (end - chunkStart > 0) {
            out.write(b, chunkStart, end - chunkStart);
            // Only the trailing run clears atLineStart; earlier runs are always followed by a
            // separator that sets it again.
            atLineStart = false;
        }
    }

    /**
     * Writes CRLF directly without touching lastByte, so a '\n' arriving after a '\r' is still
     * suppressed.
     */
    public void writeLineSeparator() throws IOException {
        out.write(lineSeparator);
        atLineStart = true;
    }

    // Builds a constant call site holding the decoded form of the given string.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String encoded,
            int multiplier, int shift, int scale) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // For a 4-character input with scale 6, lengthMask is 24.
        int lengthMask = length * scale;
        for (int index = 0; index < length; index++) {
            // Each char is XORed with key, index * multiplier, index >> shift and lengthMask, then
            // cut to 16 bits; at index 9 with multiplier 7 and shift 3 the index terms are 63 and
            // 1.
            chars[index] = (char) (chars[index]
                    ^ key ^ index * multiplier ^ index >> shift
                    ^ lengthMask);
        }
        String decoded = new String(chars);
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    private static String resolveString() {
        // Slot 0 holds the string call site; its only caller is the static initializer's branch.
        CallSiteCache link = CallSiteCache.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteCache.keep(0,
                        CallSiteCache.site(stringHandle(), MethodHandles.lookup(), "", stringType(), "\u676e\u6772\u6770\u6776\u6777\u675d\u6752\u675e\u6747\u6741\u677c\u6721\u672f\u672d\u670d\u6716", 7, 3, 6),
                        null);
            } catch (LinkageError error) {
                link = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact ()String shape, hence the direct cast to String.
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows the caught Throwable unchanged, even a checked one.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrap, or the lookup failure converted to a LinkageError.
     */
    private static MethodHandle stringHandle() {
        CallSiteCache link = CallSiteCache.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(CrlfOutputStream.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                link = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
            } catch (LinkageError error) {
                link = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's seven parameters exactly; a mismatch makes findStatic throw
        // NoSuchMethodException, which failure turns into NoSuchMethodError.
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    static {
        // Integer.signum(0) is always 0, so this never throws and resolveString is not run during
        // class initialization.
        loadTime = (int) System.nanoTime();
        if (Integer.signum(0) != 0) {
            throw new AssertionError(resolveString());
        }
    }

    // Holds each linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        /**
         * Two slots: 0 for the call site, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // Only an empty slot is filled, so under a race every caller returns the first entry
            // stored.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached linkage error is rethrown on each call rather than retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the caller expects; a site whose target has any
                // other type is rejected.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                // Errors are rethrown as they are; other Throwables, including the two checks
                // above, become a BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap's result goes through identity on the class in arguments[2], so it
                // is cast to that type or the call fails.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the three checks test unrelated types,
            // so at most one replaces it.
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
            // The cause becomes the original's cause if it has one, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast, with T inferred as RuntimeException, lets any Throwable escape
         * undeclared; the method never returns normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * A byte-array input stream that reports its position relative to where it was opened and hands
 * out sub-streams over the same array. offset records this stream's start index in buf, and both
 * position and slice measure from it, so a slice of a slice still indexes the shared buffer
 * correctly. The one error message, for a negative slice start, is produced lazily by a call site
 * linked through a. That method decodes an encoded literal with stringKey, and the outcome is
 * cached in a two-slot array.
 */
package io;

import stream.SliceableStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class MarkedInputStream extends ByteArrayInputStream implements SliceableStream {

    /**
     * The index in buf where this stream starts, or 0 for a stream over the whole array. Because
     * it is public and mutable, changing it shifts what position and slice report.
     */
    public int offset = 0;
    private static int loadNanos = (int) System.nanoTime();
    // key the encoded messages of this class were built with
    private static int stringKey = 7887 + 25977 ^ 0x353dfa2b ^ -969420289;

    public MarkedInputStream(byte[] buf) {
        super(buf);
    }

    /**
     * ByteArrayInputStream starts pos at offset and sets count to the smaller of offset + length
     * and buf.length.
     */
    public MarkedInputStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
        this.offset = offset;
    }

    @Override
    public long position() {
        // For example, a stream opened at offset 10 that has read 4 bytes has pos 14, so position
        // returns 4.
        return pos - offset;
    }

    @Override
    public InputStream slice(long start, long end) {
        // start and end are relative to this stream's offset, not to its current read position.
        if (start < 0) {
            throw new IllegalArgumentException(negativeStartMessage());
        }
        // An end of -1 means up to count. For example, with offset 10 and count 60, slice(5, -1)
        // sets end to 50 and returns a stream with offset 15 and length 45, which ends at index
        // 60. Both bounds are narrowed to int.
        if (end == -1) {
            end = count - offset;
        }
        return new MarkedInputStream(buf, offset + (int) start, (int) (end - start));
    }

    /**
     * Each char of the literal is XORed with stringKey, i times multiplier, i shifted right by
     * shift, and the length times lengthFactor, then cut to 16 bits. For example, a 9-char literal
     * with lengthFactor 20 uses an xorVal of 180.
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

        return new ConstantCallSite(MethodHandles.constant(String.class, (String) lit));


    }

    /**
     * Slot 0 caches the negative-start message site and slot 1 caches the bootstrap handle. Each
     * slot holds either a value or the LinkageError from linking it.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);

        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first writer fills a slot, and a thread that loses the race reads back the
         * stored linkage.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            CallSiteLinkage linkage = new CallSiteLinkage(value, error);
            cells.compareAndSet(index, null, linkage);
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Fails unless the bootstrap returns a CallSite whose target type equals args[2].
         * Non-Error throwables are wrapped in BootstrapMethodError.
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
         * Maps reflective exceptions to the matching LinkageError subclass, keeping a LinkageError
         * cause as it is.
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
         * Throws the Throwable unchecked and never returns; the return type lets callers write
         * throw pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }

    /**
     * Finds a once and caches the handle, or the converted lookup failure, in slot 1.
     */
    private static MethodHandle stringBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MarkedInputStream.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The parameter order must match a's signature exactly, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType constantType() {
        Class<?>[] params = {};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Linked on the first negative start. A cached LinkageError is rethrown on later calls, and
     * the cast keeps the invokeExact call type at ()String.
     */
    private static String negativeStartMessage() {

        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {

                CallSite callSite = (CallSite) CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "_", constantType(), "\u97e8\u97e6\u97e9\u97f3\u97c9\u9794\u9792\u9787\u97e7", 9, 1, 20);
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


}

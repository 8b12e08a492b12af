/*
 * Renders a DateSource once through a CrlfOutputStream into a BoundedByteBuffer and keeps the
 * bytes when they fit under the limit, so later writes replay them instead of rendering again.
 * When the output passes the limit the buffer comes back null, and writeTo re-renders from the
 * source on each call while size still reports the full count measured at construction. The
 * private static members produce, once per class load, the text put in front of IOException
 * messages: a lookup finds the bootstrap method a, which builds a constant call site, and a shared
 * cell array caches each result or its linkage error.
 */
package cache2;

import source.DateSource;

import errors.StreamException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import content.CachedStreamable;

import stream2.BoundedByteBuffer;

import app.output.CrlfOutputStream;

public class CachedContent implements CachedStreamable {

    private DateSource source;
    private int length = -1;
    /**
     * Null when the limit was exceeded; otherwise the backing array is usually longer than length,
     * so only its first length bytes are content.
     */
    private byte[] data;

    public CachedContent(DateSource source, int limit) throws StreamException, IOException {
        this.source = source;
        BoundedByteBuffer buffer = new BoundedByteBuffer(limit);
        OutputStream out = new CrlfOutputStream(buffer);
        // Any StreamException or IOException from rendering propagates out of the constructor, so
        // no instance exists with length still at -1.
        source.writeTo(out);
        // Flushing before reading the count lets bytes still held by the wrapper, if any, reach
        // the buffer.
        out.flush();
        // The count includes bytes written past the limit; with limit 100 and 150 rendered bytes,
        // length is 150 and data is null.
        length = buffer.getCount();
        data = buffer.getBuffer();
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            if (data != null) {
                // Writes just length bytes, because the array starts at 8192 bytes and is rarely
                // full.
                out.write(data, 0, length);
            } else {
                CrlfOutputStream crlf = new CrlfOutputStream(out);
                source.writeTo(crlf);
            }
        } catch (StreamException ex) {
            // StreamException is wrapped because this signature allows only IOException; the
            // message is the decoded prefix followed by the exception's toString.
            throw new IOException(errorPrefix() + ex);
        }
    }

    private static int startNanos = (int) System.nanoTime();
    /**
     * The sum is computed before the XORs, and mixing in the class name's hash means moving or
     * renaming this class changes every decoded string.
     */
    private static int hashKey = 4584 + 25847 ^ 0x545b7f0b ^ CachedContent.class.getName().hashCode();

    // Bootstrap method: decodes the encoded characters with a class-derived key.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int mult, int shift, int factor) {
        // Each character is XORed with the key, its index times mult, its index shifted right by
        // shift, and length times factor.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int scale = length * factor;
        for (int idx = 0; idx < length; ++idx) {
            chars[idx] ^= hashKey ^ (idx * mult) ^ (idx >> shift) ^ scale;
        }
        String result = new String(chars);
        // The target takes no arguments and returns the string, matching stringType so site
        // accepts it.
        return new ConstantCallSite(MethodHandles.constant(String.class, result));
    }

    private static String errorPrefix() {
        // Cell 0 caches the linked call site; a null cell means no caller has linked it yet.
        FallbackCallSiteCache wrapper = FallbackCallSiteCache.cells.get(0);
        if (wrapper == null) {
            try {
                wrapper = FallbackCallSiteCache.keep(0, FallbackCallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                "\u457e\u4553\u454b\u454e\u4544\u454f\u4547\u457d\u4578\u455f\u457c\u4562\u456c\u4504\u4506\u4516\u4504\u4500\u4540\u4512\u4535\u4539\u453a\u452e\u4567\u4523\u45cc\u45c9\u45d4\u45c2\u45ce\u45ce\u45ed\u45e1\u45a8\u45e0\u45f0\u45eb\u45ed\u4582\u4588\u458f\u45ce\u45d1", 5, 1, 30), null);
            } catch (LinkageError ex) {
                // Storing the error makes every later call rethrow the same failure instead of
                // linking again.
                wrapper = FallbackCallSiteCache.keep(0, null, ex);
            }
        }
        try {
            // The cast to String gives the call the type ()String that invokeExact requires to
            // match the target exactly.
            return (String) ((CallSite) wrapper.get()).getTarget().invokeExact();
        } catch (Throwable rethrow) {
            // pass rethrows the original throwable unchanged, checked ones included.
            throw FallbackCallSiteCache.pass(rethrow);
        }
    }

    private static MethodHandle bootstrapHandle() {
        FallbackCallSiteCache wrapper = FallbackCallSiteCache.cells.get(1);
        if (wrapper == null) {
            try {
                wrapper = FallbackCallSiteCache.keep(1, MethodHandles.lookup().findStatic(CachedContent.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into the matching LinkageError so the cell can
                // hold them.
                wrapper = FallbackCallSiteCache.keep(1, null, FallbackCallSiteCache.failure(ex));
            } catch (LinkageError ex) {
                wrapper = FallbackCallSiteCache.keep(1, null, ex);
            }
        }
        return (MethodHandle) wrapper.get();
    }

    private static MethodType bootstrapType() {
        // These types must match a's parameters exactly or findStatic throws
        // NoSuchMethodException.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    // Holds each lazily linked value, or the error raised while linking it.
    private static final class FallbackCallSiteCache {
        /**
         * Cell 0 holds the prefix call site and cell 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<FallbackCallSiteCache> cells = new AtomicReferenceArray<>(2);

        final Object value;
        final LinkageError error;

        FallbackCallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static FallbackCallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps whichever entry was stored first; a thread that loses the race
            // gets the winner's entry from the re-read.
            cells.compareAndSet(index, null, new FallbackCallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (callSite instanceof CallSite) {
                    // arguments[2] is the expected MethodType, here ()String; a target of any
                    // other type is rejected.
                    if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return callSite;
                }
                throw new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Non-Error throwables become BootstrapMethodError, a LinkageError, which is what
                // callers catch.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException){
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause chain skips the reflective wrapper when that exception has its own cause.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked generic cast lets a checked throwable leave without a throws clause;
            // the RuntimeException return type only lets callers write throw in front of the call.
            throw (T) throwable;
        }
    }

}

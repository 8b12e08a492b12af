/*
 * Builds a directory path from a system property: it reads the base path, prefers a primary
 * subdirectory when that path exists on disk, and otherwise uses a fallback subdirectory, ending
 * the result with the platform separator in both cases. The property key and both subdirectory
 * names come from private static getters that each link, on first use, a constant call site
 * through the bootstrap method a and cache it in a four-cell array. Later calls reuse the cached
 * call site, or rethrow the linkage error stored when linking failed.
 */
package linker;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.PrivilegedAction;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class W2Closure implements PrivilegedAction<String> {

    // Prefers the primary subdirectory when it exists, otherwise the fallback one.
    @Override
    public String run() {
        // On its first call each of the three name getters may throw a LinkageError if the
        // bootstrap method cannot be linked.
        String basePath = System.getProperty(propertyKey());
        // With base /srv/data on a Unix-like system the candidate is /srv/data/ followed by the
        // primary name, with no trailing separator yet.
        String candidatePath = basePath + File.separator + primaryName();
        // Only existence is checked, so a plain file with that name also selects the primary
        // branch.
        if (new File(candidatePath).exists()) {
            // Both branches end with a separator, so a file name appended afterwards lands inside
            // the chosen directory.
            return candidatePath + File.separator;
        } else {
            // The fallback directory is returned without any existence check.
            return basePath + File.separator + fallbackName() + File.separator;
        }
    }

    private static int startNanos = (int) System.nanoTime();
    /**
     * The sum is taken before the XORs; mixing in this class's qualified-name hash gives it a key
     * of its own that changes if the class is renamed or moved.
     */
    private static int hashKey = 15554 + 418 ^ 0xff24e065 ^ W2Closure.class.getName().hashCode();

    // Bootstrap method: decodes the encoded characters with a class-derived key.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int mult, int shift, int factor) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int scale = length * factor;
        for (int idx = 0; idx < length; ++idx) {
            // The mask depends on the index, mult, shift, the key and length times factor, so each
            // encoded string needs its own three parameters to come out right.
            chars[idx] ^= hashKey ^ (idx * mult) ^ (idx >> shift) ^ scale;
        }
        String result = new String(chars);
        // The target takes no arguments and returns the string, the ()String type that site checks
        // for.
        return new ConstantCallSite(MethodHandles.constant(String.class, result));
    }

    private static String propertyKey() {
        // Cell 0 caches the property key's call site.
        FallbackCallSiteCache wrapper = FallbackCallSiteCache.cells.get(0);
        if (wrapper == null) {
            try {
                // After the lookup, the arguments become a's name, type, encoded text and three
                // mask parameters, in that order.
                wrapper = FallbackCallSiteCache.keep(0, FallbackCallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                "\u78eb\u78ea\u78e3\u78fe\u7886\u78da\u78d3\u78ab\u78b6", 10, 2, 6), null);
            } catch (LinkageError ex) {
                // The stored error is rethrown on every later call rather than retried.
                wrapper = FallbackCallSiteCache.keep(0, null, ex);
            }
        }
        try {
            // Casting to String keeps the call's type at ()String, which invokeExact requires.
            return (String) ((CallSite) wrapper.get()).getTarget().invokeExact();
        } catch (Throwable rethrow) {
            // pass rethrows the original throwable unchanged, checked ones included.
            throw FallbackCallSiteCache.pass(rethrow);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to a, shared by all three string getters.
        FallbackCallSiteCache wrapper = FallbackCallSiteCache.cells.get(1);
        if (wrapper == null) {
            try {
                wrapper = FallbackCallSiteCache.keep(1, MethodHandles.lookup().findStatic(W2Closure.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // failure maps the reflective exception to the matching LinkageError so the cell
                // can store it.
                wrapper = FallbackCallSiteCache.keep(1, null, FallbackCallSiteCache.failure(ex));
            } catch (LinkageError ex) {
                wrapper = FallbackCallSiteCache.keep(1, null, ex);
            }
        }
        return (MethodHandle) wrapper.get();
    }

    private static MethodType bootstrapType() {
        // These types must match a's parameters exactly or findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    private static String primaryName() {
        // Cell 2 caches the primary subdirectory name.
        FallbackCallSiteCache wrapper = FallbackCallSiteCache.cells.get(2);
        if (wrapper == null) {
            try {
                wrapper = FallbackCallSiteCache.keep(2, FallbackCallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u78d8\u78dd\u78c7\u78c6", 9, 4, 3), null);
            } catch (LinkageError ex) {
                wrapper = FallbackCallSiteCache.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) wrapper.get()).getTarget().invokeExact();
        } catch (Throwable rethrow) {
            throw FallbackCallSiteCache.pass(rethrow);
        }
    }

    private static String fallbackName() {
        // Cell 3 caches the fallback subdirectory name.
        FallbackCallSiteCache wrapper = FallbackCallSiteCache.cells.get(3);
        if (wrapper == null) {
            try {
                wrapper = FallbackCallSiteCache.keep(3, FallbackCallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u7899\u7892\u788b", 14, 3, 22), null);
            } catch (LinkageError ex) {
                wrapper = FallbackCallSiteCache.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) wrapper.get()).getTarget().invokeExact();
        } catch (Throwable rethrow) {
            throw FallbackCallSiteCache.pass(rethrow);
        }
    }

    // Holds each lazily linked value, or the error raised while linking it.
    private static final class FallbackCallSiteCache {
        /**
         * Indices must stay in step with the getters: 0 property key, 1 bootstrap handle, 2
         * primary name, 3 fallback name.
         */
        static final AtomicReferenceArray<FallbackCallSiteCache> cells = new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        FallbackCallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static FallbackCallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored; a thread that loses the race gets the
            // winner's entry from the re-read.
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
                    // arguments[2] is the expected MethodType; a target of any other type is
                    // rejected.
                    if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return callSite;
                }
                throw new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Non-Error throwables become BootstrapMethodError, a LinkageError, which the
                // getters catch.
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
            // The cause chain skips the reflective wrapper when it has its own cause.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked generic cast lets a checked throwable escape without a throws clause.
            throw (T) throwable;
        }
    }
}

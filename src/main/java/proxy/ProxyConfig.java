/*
 * Holds the proxy settings as a record whose constructor rejects a missing, zero or negative
 * timeout, plus a defaults factory. The timeout error message and the two default server names are
 * stored encoded. Each accessor decodes its string once through the bootstrap method a, bound to a
 * constant call site. The site, or the linkage error that linking raised, is kept in one of four
 * atomic slots shared by all accessors, with slot 1 holding the bootstrap handle the others depend
 * on.
 */
package proxy;

import limbo.LimboMode;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReferenceArray;

public record ProxyConfig(boolean enabled, LimboMode mode, String authServer, String fallbackServer, Duration timeout,
                          boolean restoreOriginalDestination) {

    public ProxyConfig {
        // The check runs for every construction, including defaults(); the message accessor is
        // reached only on rejection, so a valid config never decodes it.
        if (timeout == null || timeout.isZero() || timeout.isNegative()) {
            throw new IllegalArgumentException(invalidTimeoutMessage());
        }
    }

    /**
     * Proxying starts disabled in auth-server mode, with a 30 second timeout that passes the
     * constructor check and restoring the original destination turned on.
     */
    public static ProxyConfig defaults() {
        return new ProxyConfig(false, LimboMode.AUTH_SERVER, defaultAuthServer(), defaultFallbackServer(),
                Duration.ofSeconds(30), true);
    }

    private static int startNanos = (int) System.nanoTime();
    /**
     * Addition binds before XOR, so the constant part is 0x3ecad2b2 ^ (17717 + 18145 = 35862),
     * combined with the class name's hash.
     */
    private static int cipherSeed = ProxyConfig.class.getName().hashCode() ^ 0x3ecad2b2 ^ 17717 + 18145;

    // Decodes an encoded string constant and binds it to a constant call site; looked up by name.
    private static CallSite a(MethodHandles.Lookup caller, String name, MethodType type, String cipher, int keySeed, int mixBits, int lenFactor) {
        char[] chars = cipher.toCharArray();
        int cipherLength = chars.length;
        int fixedMask = cipherLength * lenFactor;
        for (int i = 0; i < cipherLength; i++) {
            // The XOR with the seed, index times keySeed, index shifted by mixBits and the length
            // mask is narrowed back to a char. For the 39-char timeout message the mask is 39 * 20
            // = 780, and with mixBits 5 the shift term is 0 up to index 31 and 1 for indexes 32 to
            // 38.
            chars[i] ^= cipherSeed ^ (i * keySeed) ^ (i >> mixBits) ^ fixedMask;
        }
        var plain = new String(chars);
        var target = MethodHandles.constant(String.class, plain);
        return new ConstantCallSite(target);
    }

    private static String invalidTimeoutMessage() {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // Decoding and linking happen here on the first call only; a LinkageError from the
                // bootstrap is stored instead, so later calls rethrow it and do not retry.
                linked = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u4575\u4579\u4566\u4560\u4552\u451a\u455b\u454f\u453c\u452d\u452c\u450f\u4501\u454c\u450a\u45eb\u45fa\u45f4\u459b\u45d0\u45c8\u4584\u45b8\u45a4\u45a4\u4599\u4587\u458f\u4597\u443c\u4463\u4466\u4459\u445f\u440a\u4459\u4439\u4427\u4421",
                        9, 5, 20), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // The cast to String fixes invokeExact's expected type at ()String, matching the
            // constant handle that a produced.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // If this lookup fails, the error is cached in slot 1 and every accessor that
                // needs the bootstrap rethrows it.
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ProxyConfig.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class});
    }

    private static MethodType noArgStringType() {
        return MethodType.methodType(String.class, new Class[] {});
    }

    private static String defaultAuthServer() {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u466c\u467b\u467f\u466c", 3, 6, 6), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String defaultFallbackServer() {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u462c\u4621\u463e\u4608\u4601", 14, 4, 17), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Holds each lazily linked call site or handle, or the linkage error it failed with.
    private static final class CallSiteCache {
        /**
         * Slot 0 holds the timeout message, slot 1 the bootstrap handle, slot 2 the auth server
         * and slot 3 the fallback server.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so when two threads race, both return
            // whichever entry landed first.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached failure is thrown as the same LinkageError instance each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // The returned site must be a CallSite whose target type equals args[2], here the
                // ()String type.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Non-Error throwables become a BootstrapMethodError so the accessors'
                // LinkageError handlers can catch and cache them.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A LinkageError already wrapped as the cause is returned as is; otherwise the
            // exception kind picks the matching error subtype.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) linkage = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) linkage = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) linkage = new NoSuchFieldError(error.getMessage());
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Casting to the inferred type parameter rethrows checked throwables without declaring
            // them; callers write throw pass(...) to satisfy the compiler.
            throw (T) throwable;
        }

    }
}

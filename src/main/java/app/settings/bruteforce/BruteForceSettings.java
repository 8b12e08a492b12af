/*
 * Supplies the login-attempt limits as a record with fixed defaults. Their permission text is
 * decoded at first use. defaultNotifyPermission reads cell 0 of Linkage and, if it is empty, calls
 * site with the handle that bootstrapHandle caches in cell 1. That handle runs a, which XORs the
 * cipher text with seed and returns a constant call site. The site, or the error raised making it,
 * stays cached, and each call invokes the site's target for the string.
 */
package app.settings.bruteforce;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReferenceArray;

public record BruteForceSettings(boolean enabled,
                                 int maximumAttempts,
                                 Duration attemptWindow,
                                 Duration initialLockout,
                                 Duration maximumLockout,
                                 boolean exponentialBackoff,
                                 String notifyPermission) {
	
	/**
	 * Enabled, 5 attempts within a 5-minute window, a lockout starting at 1 minute and capped at
	 * 30, with exponentialBackoff on.
	 */
	public static BruteForceSettings defaults() {
		return new BruteForceSettings(
			true,
			5,
			Duration.ofMinutes(5),
			Duration.ofMinutes(1),
			Duration.ofMinutes(30),
			true,
			defaultNotifyPermission()
		);
	}

    private static int startTime;
    static {
        startTime = (int) System.nanoTime();
    }
    // Key of the string cipher below.
    private static int seed = (13047)+(1177) ^ 0x2daa5652 ^ 805651460;
    // Decodes the cipher text into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String ciphertext, int startOffset, int step, int kLength) {
        char[] chars = ciphertext.toCharArray();
        int len = chars.length;
        // The permission text has 24 characters and kLength 20, so k = 480 for every character.
        int k = len * kLength;
        for (int i = 0; i < len; i++) {
            // With startOffset 9 and step 2, at i = 4 the position terms are 36 and 1, combined
            // with seed and k.
            chars[i] = (char) (chars[i] ^ (seed ^ (i*startOffset)) ^ (i >> step) ^ k);
        }
        String decrypted = new String(chars);
        return new ConstantCallSite(MethodHandles.constant(String.class, decrypted));
    }
	static private String defaultNotifyPermission() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments follow a's parameters, ending with startOffset 9, step 2 and kLength
                // 20. keep returns whichever Linkage took the slot first.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u78d2\u78c2\u78ce\u78c4\u78f9\u78f8\u78ed\u78e3\u78d7\u788e\u7884\u78a6\u78b5\u78a3\u78b7\u7819\u7854\u784b\u7876\u7869\u7870\u7862\u7804\u7800",
                        9, 2, 20), null);
            } catch (LinkageError error) {
                // The error is cached so that each later call rethrows it.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The target type is ()String, matching the exact call formed by the String cast.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // Any Throwable from the target leaves unchanged, even a checked one.
            throw Linkage.pass(t);
        }
    }
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Cell 1 caches this handle, so the reflective lookup runs at most once after a
                // Linkage is stored.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BruteForceSettings.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into a LinkageError so the cell can store them.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the stored error if the lookup failed.
        return (MethodHandle) linked.get();
    }
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class);
    }
    private static MethodType stringType() {
        return MethodType.methodType(String.class);
    }
    // Caches each resolved call site or the error its linking raised.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        static { cells = new AtomicReferenceArray<>(2); }
        /**
         * Only an empty slot is written, so the first stored value or error is permanent.
         */
        static Linkage keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new Linkage(value, error));
            return cells.get(site);
        }
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * A cached failure is rethrown at every use rather than returning null.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
        /**
         * Checks the bootstrap result is a CallSite whose target type equals args[2]; non-Error
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object o = mh.invokeWithArguments(args);
                if (!(o instanceof CallSite))
                    throw new ClassCastException();
                CallSite c = (CallSite) o;
                if (!c.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return c;
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        /**
         * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their
         * matching errors, or IncompatibleClassChangeError otherwise, unless the cause is already
         * a LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                le = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                le = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                le = new NoSuchFieldError(ex.getMessage());
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T)ex;
        }
    }
}

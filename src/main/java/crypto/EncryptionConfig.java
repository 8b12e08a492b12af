/*
 * Builds the encryption settings record, with a factory that fills in a key file path inside a
 * given directory and a default key id. Both strings are stored encoded and decoded on first use.
 * Each accessor links a constant call site through the bootstrap method a, keeps the site or its
 * linkage error in a shared atomic slot, then invokes the site's target. Slot 1 holds the handle
 * to a, so bootstrapHandle must succeed before slots 0 and 2 can be filled.
 */
package crypto;

import keys.KeySource;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

public record EncryptionConfig(boolean enabled, KeySource keySource, Path keyFile, String activeKeyId,
                               boolean strictIdentifierEncryption, String masterKey, String indexKey, String syncKey) {

    /**
     * Every config from this factory is enabled, reads keys from the environment source and keeps
     * strict identifier encryption on; the key file sits directly inside the given directory, and
     * the three key strings are passed as empty strings.
     */
    public static EncryptionConfig fromDirectory(Path directory) {
        return new EncryptionConfig(true, KeySource.ENVIRONMENT, directory.resolve(keyFileName()),
                defaultKeyId(), true, "", "", "");
    }

    private static int startNanos = (int) System.nanoTime();
    /**
     * Addition binds tighter than XOR, so the last term is 11660 + 27336 = 38996; because the seed
     * includes the class name's hash, renaming or moving the class changes what the encoded
     * constants decode to.
     */
    private static int cipherSeed = EncryptionConfig.class.getName().hashCode() ^ 0x18215ada ^ 11660 + 27336;

    // Decodes an encoded string constant and binds it to a constant call site; looked up by name.
    private static CallSite a(MethodHandles.Lookup caller, String name, MethodType type, String cipher, int keySeed, int mixBits, int lenFactor) {
        char[] chars = cipher.toCharArray();
        int cipherLength = chars.length;
        int fixedMask = cipherLength * lenFactor;
        for (int i = 0; i < cipherLength; i++) {
            // Each char is XORed with the seed, its index times keySeed, its index shifted by
            // mixBits and the length mask, and the compound assignment keeps only the low 16 bits.
            // For the 10-char key file constant the mask is 10 * 26 = 260, and with mixBits 4 the
            // shift term is 0 at every index.
            chars[i] ^= cipherSeed ^ (i * keySeed) ^ (i >> mixBits) ^ fixedMask;
        }
        var plain = new String(chars);
        var target = MethodHandles.constant(String.class, plain);
        return new ConstantCallSite(target);
    }

    private static String keyFileName() {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u7868\u787c\u787c\u786f\u7876\u7865\u7839\u787e\u786e\u7870", 2, 4, 26), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // The String cast gives invokeExact the symbolic type ()String, which must exactly
            // match the constant target or the call fails with WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass rethrows the throwable unchanged, including a LinkageError cached in the slot.
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // findStatic needs a's exact signature from bootstrapType; a mismatch is turned
                // into a NoSuchMethodError by failure.
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncryptionConfig.class, "a", bootstrapType()), null);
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

    private static String defaultKeyId() {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                // This is the same pattern as keyFileName, in slot 2; the 11-char constant gives a
                // mask of 11 * 22 = 242, and mixBits 2 makes the shift term rise from 0 to 2 by
                // index 10.
                linked = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(),
                        "\u7986\u798c\u799c\u79cc\u79ce\u79c8\u79c6\u79c6\u79e2\u79fb\u79f6", 4, 2, 22), null);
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

    // Holds each lazily linked call site or handle, or the linkage error it failed with.
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // Only the first store into a slot wins; a thread that loses the race gets back the
            // winner's entry, so every caller sees the same value or error.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // args[2] is the requested MethodType, so the bootstrap must return a site whose
                // target has exactly that type.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Errors propagate unchanged, and any other throwable is wrapped as a
                // BootstrapMethodError, which is a LinkageError the callers can cache.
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
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // The reflective exception is mapped to the matching linkage error, with
            // IncompatibleClassChangeError as the fallback, and the cause chain is kept.
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) linkage = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) linkage = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) linkage = new NoSuchFieldError(error.getMessage());
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast lets a checked throwable escape undeclared; the RuntimeException
            // return type exists only so callers can write throw pass(...).
            throw (T) throwable;
        }

    }
}

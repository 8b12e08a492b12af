/*
 * Generates random secrets, checks one-time codes against a MAC of the 30-second time step, and
 * builds a provisioning URI from an account, a secret and an issuer. verify and verifyAt turn an
 * instant into a step counter and compare the code with what totp computes for that step and its
 * two neighbours. totp decodes the secret with Base32Codec, computes the MAC and truncates the
 * digest to a number below one million. Every string the class uses comes from a getter that
 * decodes an encoded form once through the method a, called by handle, and caches the call site,
 * or the linkage error, in one slot of a shared atomic array.
 */
package totp;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import codec.Base32Codec;

public final class TotpService {

    private static final int secretLength = 20;
    /**
     * Length of one time step; changing it shifts every counter, so codes made with another step
     * length stop matching.
     */
    private static final int periodSeconds = 30;
    private static final int digits = 6;

    private final SecureRandom random;
    /**
     * verify reads the current instant only from this clock, so a fixed Clock gives repeatable
     * results.
     */
    private final Clock clock;

    public TotpService(SecureRandom random, Clock clock) {
        this.random = random;
        this.clock = clock;
    }

    /**
     * Fills secretLength bytes from the injected random source and returns their Base32Codec
     * encoding; totp decodes with the same codec, so a secret must round-trip through it.
     */
    public String newSecret() {
        byte[] bytes = new byte[secretLength];
        random.nextBytes(bytes);
        return Base32Codec.encode(bytes);
    }

    public boolean verify(String secret, String code) {
        return verifyAt(secret, code, clock.instant());
    }

    public boolean verifyAt(String secret, String code, Instant instant) {
        // A null code or one that does not match the whole pattern returns false before any MAC
        // work is done.
        if (code == null || !code.matches(digitsPattern())) {
            return false;
        }
        // Integer division picks the step, e.g. epoch second 89 gives 89 / 30 = 2, so steps 1, 2
        // and 3 are tried, covering seconds 30 through 119.
        long counter = instant.getEpochSecond() / periodSeconds;
        // Accepting one step on either side allows for clock drift of up to one step; the loop
        // returns on the first match, so at most three MACs are computed.
        for (long offset = -1; offset <= 1; offset++) {
            if (code.equals(totp(secret, counter + offset))) {
                return true;
            }
        }
        return false;
    }

    public String buildUri(String account, String secret, String issuer) {
        String encodedAccount = encode(account);
        String encodedSecret = encode(secret);
        String encodedIssuer = encode(issuer);
        // The issuer is encoded once and appended twice, before the label separator and after the
        // issuer separator; the append order fixes the URI layout.
        return new StringBuilder().append(uriPrefix()).append(encodedIssuer).append(labelSeparator())
            .append(encodedAccount).append(secretSeparator()).append(encodedSecret).append(issuerSeparator())
            .append(encodedIssuer).append(uriSuffix()).toString();
    }

    private static String totp(String secret, long counter) {
        // The secret is decoded on every call, so one verifyAt decodes the same secret up to three
        // times.
        byte[] key = Base32Codec.decode(secret);
        // ByteBuffer writes big-endian by default, so counter 1 becomes seven zero bytes followed
        // by 0x01.
        byte[] message = ByteBuffer.allocate(8).putLong(counter).array();
        try {
            // A new Mac is created per call, so no Mac instance is shared between calls or
            // threads.
            Mac mac = Mac.getInstance(macAlgorithm());
            mac.init(new SecretKeySpec(key, keyAlgorithm()));
            byte[] digest = mac.doFinal(message);
            // The low four bits of the last byte give an offset from 0 to 15; since bytes up to
            // offset + 3 are read, the digest needs at least 19 bytes. For example, a last byte of
            // 0x5a gives offset 10, reading bytes 10 to 13.
            int offset = digest[digest.length - 1] & 0x0f;
            // Builds a big-endian int from four bytes, masking the first with 0x7f so the sign bit
            // is clear and binary is never negative. For example, bytes 0x50 0xef 0x7f 0x19 give
            // 1357872921.
            int binary = ((digest[offset] & 0x7f) << 24)
                | ((digest[offset + 1] & 0xff) << 16)
                | ((digest[offset + 2] & 0xff) << 8)
                | (digest[offset + 3] & 0xff);
            // Continuing the example, 1357872921 % 1_000_000 = 872921; the result always lies in 0
            // to 999999 and is rendered by codeFormat with this single int argument.
            int otp = binary % 1_000_000;
            return String.format(codeFormat(), otp);
        } catch (GeneralSecurityException exception) {
            // Failures to find the algorithm or to initialise the key surface to verify's callers
            // as an unchecked IllegalStateException with the cause kept.
            throw new IllegalStateException(macErrorMessage(), exception);
        }
    }

    /**
     * Three literal, non-regex replace-all passes run in order, each seeing the previous pass's
     * output, so reordering them can change the result; a null value throws NullPointerException.
     */
    private static String encode(String value) {
        return value.replace(firstFrom(), firstTo())
            .replace(secondFrom(), secondTo())
            .replace(thirdFrom(), thirdTo());
    }

    /**
     * Because + binds tighter than ^, 15658 + 12758 = 28416 is computed first and then XORed; the
     * hash of the fully qualified class name is part of the key, so renaming the class or its
     * package changes every decoded string.
     */
    private static int key = 15658 + 12758 ^ 0xe77ceec5 ^ TotpService.class.getName().hashCode();
    private static int seed = (int) System.nanoTime();

    /**
     * Decodes an encoded string constant into a constant call site.
     */
    private static CallSite a(MethodHandles.Lookup caller, String name, MethodType callerType, String encoded, int keyA, int keyB, int keyC) {
        // Each char is XORed with key, i * keyA, i >> keyB and mask; XOR undoes itself, so the
        // same formula turns plain text into the encoded form.
        char[] chars = encoded.toCharArray();
        // mask is the same for every position, e.g. a one-char string with keyC 28 gives mask 28,
        // and at i = 0 both index terms are zero, so the char becomes encoded ^ key ^ 28.
        int mask = chars.length * keyC;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ (i * keyA) ^ (i >> keyB) ^ mask);
        }
        String plainText = new String(chars);
        // The call site's target takes no arguments and returns the string, so its type is
        // ()String, which is what site checks and invokeExact expects.
        return new ConstantCallSite(MethodHandles.constant(String.class, plainText));
    }

    private static String digitsPattern() {
        // Cell 0 belongs to this getter; on first use the handle, a lookup, "_", stringType, the
        // encoded text and three int keys are passed to a in that order. Concurrent first calls
        // may both link, but keep stores only the first cell and both threads use it.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c5a\u0c6c\u0c61\u0c1a\u0c43", 14, 5, 7), null);
            } catch (LinkageError error) {
                // A LinkageError, including a BootstrapMethodError from site or one rethrown by
                // bootstrapHandle, is cached so each later call rethrows it without retrying.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call type to be exactly ()String; the empty argument list and
            // the String cast give that, and changing the cast fails with
            // WrongMethodTypeException.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unwrapped, even if checked; the throw keyword lets the
            // compiler treat this branch as ending.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Bootstrap method handle for obfuscated constants.
     */
    private static MethodHandle bootstrapHandle() {
        // Cached in cell 1 and shared by every getter, so the reflective lookup of a runs at most
        // once per stored outcome.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TotpService.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to a matching LinkageError so get rethrows it,
                // and each getter's LinkageError catch then caches it in its own cell too.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Bootstrap method type for obfuscated constants.
     */
    private static MethodType bootstrapType() {
        // The order must mirror a's parameter list exactly; any mismatch makes findStatic throw
        // NoSuchMethodException, which is cached as a NoSuchMethodError.
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType stringType() {
        Class<?>[] parameterTypes = {};
        // A no-argument type returning String; site compares each produced target type with this
        // value.
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String uriSuffix() {
        // Same scheme as digitsPattern, using cell 2; each getter owns exactly one index, and
        // reusing an index would return another getter's string.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0ddf\u0d9c\u0d9d\u0d92\u0d86\u0d9f\u0d88\u0d91\u0db0\u0db1\u0ded\u0d87\u0d80\u0d8d\u0df1\u0de2\u0ddf\u0dd6\u0dd4\u0dde\u0ddf\u0ddc\u0d9e\u0d91\u0dbc\u0dee\u0df7\u0de4\u0de3\u0de1\u0de6\u0dbb\u0d4e\u0d49", 4, 3, 14), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String issuerSeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c3b\u0c7d\u0c7c\u0c75\u0c4c\u0c55\u0c59\u0c1f", 9, 5, 7), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Appended between the account and the secret in buildUri.
     */
    private static String secretSeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c52\u0c1a\u0c00\u0c02\u0c0f\u0c1c\u0c01\u0c4c", 4, 4, 9), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String labelSeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c03", 12, 3, 28), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String uriPrefix() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0cba\u0caf\u0cb9\u0c9e\u0c98\u0ce7\u0ce9\u0c8d\u0c8a\u0c84\u0c2d\u0c20\u0c09\u0c13\u0c3e", 14, 4, 16), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Passed to Mac.getInstance, so it must name an algorithm an installed provider supports, or
     * totp throws IllegalStateException.
     */
    private static String macAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c1d\u0c3a\u0c30\u0c30\u0c0e\u0c17\u0c18\u0c6a", 2, 3, 14), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Passed to SecretKeySpec as the key's algorithm name.
     */
    private static String keyAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0cc5\u0cee\u0cf0\u0cc4\u0ce6\u0c83\u0c98\u0cde", 14, 5, 21), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Used by String.format with a single int argument.
     */
    private static String codeFormat() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c58\u0c49\u0c43\u0c15", 4, 6, 22), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * If decoding this message fails, the resulting linkage error propagates in place of the
     * IllegalStateException.
     */
    private static String macErrorMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0d11\u0d0b\u0d13\u0d16\u0d61\u0d27\u0d26\u0d2c\u0d28\u0d3e\u0d2e\u0d3a\u0d20\u0d27\u0d25\u0d6a\u0d33\u0d35\u0d3e\u0d3a\u0d34\u0d34", 1, 5, 16), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Paired with thirdTo in encode's last replace pass.
     */
    private static String thirdFrom() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c66", 11, 4, 3), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String thirdTo() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c3c\u0c2e\u0c2e", 3, 1, 20), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Paired with secondTo in encode's middle pass.
     */
    private static String secondFrom() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c15", 4, 5, 10), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String secondTo() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c27\u0c3b\u0c57", 10, 4, 13), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Paired with firstTo in encode's first pass, which runs before the others.
     */
    private static String firstFrom() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c1f", 5, 2, 26), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String firstTo() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u0c36\u0c22\u0c25", 3, 6, 18), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Per-site linkage cell shared by the lazily linked constants.
     */
    private static final class CallSiteLinkage {
        /**
         * There are 17 slots, indices 0 to 16, each owned by one getter, and a null slot means not
         * yet linked; a new constant needs a new index and a larger length, since an out-of-range
         * index throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
        /**
         * Every shown caller passes either a value with a null error or a null value with an
         * error.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet installs a cell only while the slot is still null; a losing thread's
            // cell is discarded and the next line returns the winner, so all threads see one
            // outcome.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link is never retried while the
            // class is loaded.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * invokeWithArguments spreads args into the bootstrap's parameters, so args[2] must be the
         * MethodType the caller expects.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Comparing the target type with the requested type reports a mismatch at link
                // time rather than later at invokeExact.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts only a bootstrap with at least two parameters whose first is Lookup; the result
         * goes through an identity handle for the class in args[2], so invoke converts it to that
         * type or fails with ClassCastException, which is then wrapped.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                boolean indy = bootstrap.type().parameterCount() >= 2
                    && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class;
                if (!indy) {
                    throw new BootstrapMethodError();
                }
                Object made = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(made);
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is, without wrapping.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError; the later checks replace it for access,
            // missing-method and missing-field failures.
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
            // The cause becomes the underlying cause or the exception itself, e.g. a causeless
            // NoSuchMethodException yields a NoSuchMethodError caused by that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so no checked exception needs declaring,
         * and the erased cast lets any Throwable leave unwrapped; the method never returns
         * normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

package app.hash;

import hashing.HashingSettings;

import hash.HashAlgorithm;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import app.secret.SecretBytes;

import app.model.HashResult;

import app.api.PasswordVerifier;

import app.outcome.VerifyResult;

import de.mkammerer.argon2.Argon2;
import de.mkammerer.argon2.Argon2Factory;
import at.favre.lib.crypto.bcrypt.BCrypt;

public final class PasswordHasher implements PasswordVerifier {

    public PasswordHasher(HashingSettings settings, SecureRandom ignored) {
        this.settings = settings;
        this.argon2 = Argon2Factory.create(Argon2Factory.Argon2Types.ARGON2id);
        if (settings.algorithm() != HashAlgorithm.ARGON2ID) {
            throw new IllegalArgumentException(unsupportedAlgorithmMessage());
        }
    }
    @Override
    public HashResult hash(char[] password) {

        String parameters = describeParams(settings.memoryKiB(), settings.iterations(), settings.parallelism());
        String encoded = argon2.hash(settings.iterations(), settings.memoryKiB(), settings.parallelism(), password);
        return new HashResult(encoded, HashAlgorithm.ARGON2ID, parameters);
    }
    @Override
    public VerifyResult verify(char[] password, String encodedHash, HashAlgorithm algo, String params) {
        return switch (algo) {
            case ARGON2ID -> verifyArgon2id(password, encodedHash);
            case BCRYPT -> verifyBcrypt(password, encodedHash);
            case PBKDF2 -> verifyPbkdf2(password, encodedHash, params);
            case PREFIXED_DIGEST -> verifyPrefixedDigest(password, encodedHash);
            case PREFIXED_SALTED -> verifyPrefixedSalted(password, encodedHash);
            case PLAIN_DIGEST -> verifyPlainDigest(password, encodedHash);
            case LEGACY_PREFIXED_DIGEST, LEGACY_PREFIXED_SALTED, NLOGIN_LEGACY -> verifyLegacyPrefixed(password, encodedHash);
        };

    }
    private VerifyResult verifyArgon2id(char[] password, String encodedHash) {
        try {
            boolean ok = argon2.verify(encodedHash, password);
            boolean rehash = ok && settings.automaticRehash()
                && argon2.needsRehash(encodedHash, settings.iterations(), settings.memoryKiB(), settings.parallelism());
            return new VerifyResult(ok, rehash);
        } catch (RuntimeException ignored) {
            return new VerifyResult(false, false);
        }
    }

    private VerifyResult verifyBcrypt(char[] password, String encodedHash) {
        BCrypt.Result result = BCrypt.verifyer().verify(password, encodedHash);
        return new VerifyResult(result.verified, result.verified && settings.automaticRehash());
    }

    private VerifyResult verifyPbkdf2(char[] password, String encodedHash, String params) {
        try {
            String[] parts = encodedHash.split(pbkdf2Separator());
            if (parts.length < 3) {
                return new VerifyResult(false, false);
            }
            int iterations = parseParam(params, iterationsKey(), 120_000);
            int keyLength = parseParam(params, keyLengthKey(), 32);
            byte[] salt = Base64.getUrlDecoder().decode(parts[1]);
            byte[] expected = Base64.getUrlDecoder().decode(parts[2]);
            byte[] actual = deriveKey(password, salt, iterations, keyLength);
            boolean ok = MessageDigest.isEqual(expected, actual);
            Arrays.fill(salt, (byte) 0);
            Arrays.fill(expected, (byte) 0);
            Arrays.fill(actual, (byte) 0);
            return new VerifyResult(ok, ok && settings.automaticRehash());
        } catch (RuntimeException ignored) {
            return new VerifyResult(false, false);
        }
    }

    private VerifyResult verifyPrefixedDigest(char[] password, String stored) {
        String[] parts = stored.split(prefixedSeparator());
        if (parts.length < 4 || !prefixedMarker().equalsIgnoreCase(parts[1])) {
            return verifyPlainDigest(password, stored);
        }
        String salt = parts[2];
        String expectedHash = parts[3];
        String peppered = pepperDigest(password);
        boolean ok = hexDigestMatches(expectedHash, digestHex(peppered + salt));
        return new VerifyResult(ok, ok && settings.automaticRehash());

    }

    private VerifyResult verifyPrefixedSalted(char[] password, String stored) {
        String[] parts = stored.split(saltedSeparator());
        if (parts.length < 4 || !saltedMarker().equalsIgnoreCase(parts[1])) {
            return verifyPlainDigest(password, stored);
        }
        String salt = parts[2];
        String expectedHash = parts[3];
        boolean ok = hexDigestMatches(expectedHash, saltedPepperDigest(salt, password));
        return new VerifyResult(ok, ok && settings.automaticRehash());
    }

    private VerifyResult verifyPlainDigest(char[] password, String stored) {
        boolean ok = hexDigestMatches(stored, pepperDigest(password));
        return new VerifyResult(ok, ok && settings.automaticRehash());
    }

    private VerifyResult verifyLegacyPrefixed(char[] password, String stored) {
        String[] parts = stored.split(legacySeparator());
        if (parts.length < 4 || !(legacyMarker().equalsIgnoreCase(parts[1])
            || legacyAlternateMarker().equalsIgnoreCase(parts[1]))) {
            boolean ok = hexDigestMatches(stored, legacyPepperDigest(password));
            return new VerifyResult(ok, ok && settings.automaticRehash());
        }
        String salt = parts[2];
        String expectedHash = parts[3];
        boolean ok = hexDigestMatches(expectedHash, legacySaltedDigest(salt, password));
        return new VerifyResult(ok, ok && settings.automaticRehash());
    }

    private static byte[] deriveKey(char[] password, byte[] salt, int iterations, int keyLength) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, keyLength * 8);
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance(keyDerivationAlgorithm());
                return factory.generateSecret(spec).getEncoded();
            } finally {
                spec.clearPassword();
            }
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(keyDerivationFailureMessage(), ex);
        }
    }

    private static String digestHex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestHexAlgorithm());
            return HexFormat.of().formatHex(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(digestHexFailureMessage(), ex);
        }
    }

    private static String pepperDigest(char[] password) {
        try (SecretBytes passwordBytes = SecretBytes.fromChars(password)) {
            MessageDigest digest = MessageDigest.getInstance(pepperDigestAlgorithm());
            return HexFormat.of().formatHex(digest.digest(passwordBytes.getBytes()));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(pepperDigestFailureMessage(), ex);
        }
    }

    private static String saltedPepperDigest(String salt, char[] password) {
        try (SecretBytes passwordBytes = SecretBytes.fromChars(password)) {
            MessageDigest digest = MessageDigest.getInstance(saltedPepperDigestAlgorithm());
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest.digest(passwordBytes.getBytes()));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(saltedPepperDigestFailureMessage(), ex);
        }
    }

    private static String legacyPepperDigest(char[] password) {
        try (SecretBytes passwordBytes = SecretBytes.fromChars(password)) {
            MessageDigest digest = MessageDigest.getInstance(legacyPepperDigestAlgorithm());
            return HexFormat.of().formatHex(digest.digest(passwordBytes.getBytes()));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(legacyPepperDigestFailureMessage(), ex);
        }
    }

    private static String legacySaltedDigest(String salt, char[] password) {
        try (SecretBytes passwordBytes = SecretBytes.fromChars(password)) {
            MessageDigest digest = MessageDigest.getInstance(legacySaltedDigestAlgorithm());
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest.digest(passwordBytes.getBytes()));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(legacySaltedDigestFailureMessage(), ex);
        }
    }

    private static boolean hexDigestMatches(String expectedHex, String actualHex) {
        byte[] expected = expectedHex.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        byte[] actual = actualHex.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(expected, actual);
    }

    private static String describeParams(int memoryKiB, int iterations, int parallelism) {
        return memoryLabel() + memoryKiB + iterationsLabel() + iterations + parallelismLabel() + parallelism;
    }

    private static int parseParam(String params, String key, int fallback) {
        if (params == null) {
            return fallback;
        }
        String[] segments = params.split(paramSeparator());
        for (String segment : segments) {
            String[] pair = segment.split(keyValueSeparator(), 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(key)) {
                try {
                    return Integer.parseInt(pair[1].trim().toLowerCase(Locale.ROOT));
                } catch (NumberFormatException ex) {
                    return fallback;
                }
            }
        }
        return fallback;
    }

    private final HashingSettings settings;
    private final de.mkammerer.argon2.Argon2 argon2;
    private static int MAGIC = (int) System.nanoTime();
    private static int key = 9564 + 9962 ^
            0x303D597C ^ app.hash.PasswordHasher.class.getName().hashCode();

    // Decodes the encoded text argument and binds it to a constant call site.
    private static CallSite a(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type,
            String encoded,
            int step,
            int shift,
            int scale
    ) {

        char[] enc = encoded.toCharArray();

        int len = enc.length;
        int mask = len * scale;
        for (int idx = 0; idx < len; idx++) {
            enc[idx] ^= key ^ idx * step ^ idx >> shift ^ mask;
        }

        String s = new String(enc);

        MethodHandle mh = MethodHandles.constant(String.class, s);
        return new ConstantCallSite(mh);
    }


    private static String unsupportedAlgorithmMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9afe\u9ac4\u9ad6\u9afa\u9adc\u9ad7\u9ac4\u9ac4\u9a87\u9acb\u9acf\u9af2\u9ae2\u9ab8\u9af2\u9af7\u9ae0\u9ae8\u9afa\u9ae6\u9af6\u9ae4\u9a8f\u9adb\u9a98\u9a90\u9a87\u9acf\u9a82\u9a88\u9a97\u9a8b\u9ab8\u9aad\u9afb\u9aa3\u9ab8\u9aa6\u9aa7\u9ae8\u9a84\u9ab4\u9aa4\u9a53\u9a57\u9a08\u9a5e\u9a54", 3, 4, 11), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(app.hash.PasswordHasher.class, "a", bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE });
    }

    private static MethodType textType() {
        return MethodType.methodType(String.class, new Class<?>[0]);
    }

    private static String pbkdf2Separator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98f1\u988c", 5, 5, 1), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String iterationsKey() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98c5", 12, 1, 3), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String keyLengthKey() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98d4", 11, 6, 23), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String prefixedSeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98d7\u98a7", 8, 4, 18), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String prefixedMarker() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98f5\u98e0\u98fb", 14, 6, 3), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String saltedSeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98e7\u989a", 5, 3, 10), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String saltedMarker() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u986a\u9872\u987e\u9802\u9800\u9800", 3, 5, 25), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String legacySeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98e1\u9892", 11, 6, 9), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String legacyMarker() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98c0\u98df\u98da\u98aa\u98b3\u98b4", 4, 2, 10), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String legacyAlternateMarker() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98ff\u98ec\u98fc", 8, 1, 1), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String keyDerivationAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9abb\u9aa0\u9ab2\u9ab4\u9a89\u9af4\u9a8a\u9abd\u9ad7\u9ad2\u9af9\u9ae5\u9ae6\u9afd\u9ac6\u9a24\u9a3b\u9a41\u9a7d\u9a77", 9, 4, 29), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String keyDerivationFailureMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9a27\u9a34\u9a3f\u9a31\u9a37\u9a42\u9a52\u9a05\u9a1e\u9a08\u9a11\u9a1f\u9a14\u9a1f\u9a1f\u9a0b\u9a06\u9a01\u9a02\u9a4d\u9a0f\u9a09\u9a03\u9a07\u9a06\u9a06", 1, 1, 28), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String digestHexAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u984a\u9857\u9854\u9826\u9833\u9832\u980b", 6, 4, 26), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String digestHexFailureMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9842\u9852\u9846\u981d\u980f\u9813\u9865\u987c\u983c\u981c\u981e\u981e\u98f4\u98f7\u98e7\u98d5\u98c3\u98c6\u98b2", 11, 6, 10), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String pepperDigestAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9870\u9867\u987a\u982a\u9820\u982b\u985c", 12, 2, 20), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String pepperDigestFailureMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9973\u9969\u9962\u990f\u9914\u9912\u9913\u9904\u9959\u9943\u994e\u9958\u994b\u9942\u9945\u9949\u995a\u9955\u995e", 1, 1, 21), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String saltedPepperDigestAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u986f\u9871\u9877\u981e\u981a\u9810\u9814", 5, 5, 21), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String saltedPepperDigestFailureMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9912\u9907\u991c\u9946\u994b\u9932\u9923\u9903\u9944\u9951\u99ac\u99ad\u9988\u999e\u99e9\u99f2\u99c2\u99c2\u99d9", 14, 4, 26), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String legacyPepperDigestAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u989e\u9882\u9882\u98f5\u98e4\u98df\u98d5", 7, 3, 14), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String legacyPepperDigestFailureMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u99aa\u99b0\u99bb\u99d6\u99ca\u99cf\u99ce\u99dd\u9980\u999a\u9997\u9981\u9992\u999b\u999c\u9990\u9983\u998c\u9987", 1, 1, 18), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String legacySaltedDigestAlgorithm() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9854\u9841\u985a\u9800\u980a\u9870\u9861", 14, 5, 24), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String legacySaltedDigestFailureMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u988e\u9897\u9899\u98f7\u98e2\u98e4\u98e0\u98f0\u98bc\u98a5\u98ad\u98b8\u98a2\u98a8\u98aa\u98a5\u9897\u989b\u9895", 2, 1, 6), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String parallelismLabel() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98a7\u98fc\u98b8", 7, 4, 12), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String iterationsLabel() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98ba\u98e4\u98a7", 6, 3, 19), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String memoryLabel() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u98d2\u988f", 13, 6, 8), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String paramSeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u9891", 9, 6, 18), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String keyValueSeparator() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", textType(), "\u989c", 1, 4, 14), null);
            } catch (java.lang.LinkageError error) {
                linkage = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Per-slot cache of a lazily linked value or the error raised while linking it.
    private static final class CallSiteLinkage {

        final java.lang.Object value;

        final java.lang.LinkageError error;

        static final java.util.concurrent.atomic.AtomicReferenceArray<app.hash.PasswordHasher.CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(29);

        CallSiteLinkage(java.lang.Object value, java.lang.LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static app.hash.PasswordHasher.CallSiteLinkage keep(int cell, java.lang.Object value, java.lang.LinkageError error) {
            cells.compareAndSet(cell, null, new app.hash.PasswordHasher.CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        java.lang.Object get() {
            if (error != null)
                throw error;
            return value;
        }

        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... argv) {
            try {
                java.lang.Object site = bootstrap.invokeWithArguments(argv);
                if (!(site instanceof java.lang.invoke.CallSite))
                    throw new java.lang.ClassCastException();
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(argv[2]))
                    throw new java.lang.invoke.WrongMethodTypeException();
                return site;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... argv) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new java.lang.BootstrapMethodError();
                return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) argv[2]).invoke(bootstrap.invokeWithArguments(argv));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof java.lang.LinkageError)
                return (java.lang.LinkageError) thrown.getCause();
            java.lang.LinkageError r = new java.lang.IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof java.lang.IllegalAccessException)
                r = new java.lang.IllegalAccessError(thrown.getMessage());
            if (thrown instanceof java.lang.NoSuchMethodException)
                r = new java.lang.NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof java.lang.NoSuchFieldException)
                r = new java.lang.NoSuchFieldError(thrown.getMessage());
            r.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return r;
        }

        // Rethrows any throwable without declaring it.
        static <H extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable thrown) throws H {
            throw (H) thrown;
        }
    }
}

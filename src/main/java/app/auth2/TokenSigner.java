/*
 * Signs account claims into a byte token and verifies such tokens on receipt. sign joins seven
 * claim fields into a payload, appends a hex HMAC-SHA over it after a separator, and returns UTF-8
 * bytes; verifyToken splits that text again, recomputes and compares the HMAC, parses the fields
 * and applies player, destination, time-window and nonce checks in that order. All fixed strings
 * come from private static accessors, each of which builds a constant call site once through the
 * bootstrap method a and caches it in one slot of CallSiteLinkage.cells. The cache array and
 * xorKey are static, so they are shared by every instance.
 */
package app.auth2;

import account.AccountType;

import error.AuthException;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.replay.ClockTokenWindow;

import app.transfer.AuthMessage;

import app.config.MessageException;

/**
 * Signs and verifies tokens carrying a player's account claims. Each token is
 * the joined claim fields followed by an HMAC over them; verification also
 * checks the player, the destination server, the timestamp window and that
 * the nonce has not been used before.
 */
public final class TokenSigner {
    public static final String SYNC_CHANNEL = "axologin:sync";

    /**
     * Cloned in the constructor, so later writes to the caller's array do not change the key used
     * by hmacHex.
     */
    private final byte[] secretKey;
    private final Clock clock;
    /**
     * Only bounds how far in the past a token timestamp may be; the future bound is a fixed 60
     * seconds in verifyToken.
     */
    private final Duration maxAge;
    /**
     * Its tryRecord result decides whether a nonce is fresh; false makes verifyToken reject the
     * token. The same store is used by every verification on this instance.
     */
    private final ClockTokenWindow nonceStore;
    private final SecureRandom random;

    private static int nanoSeed = (int) System.nanoTime();

    /**
     * Java gives + higher precedence than ^, so this is (16079 + 13757) = 29836, XORed with
     * 0xe57c769 and then with the class name's hashCode. Because the class name takes part,
     * renaming or moving the class changes the mask used in a and therefore the text returned by
     * every string accessor.
     */
    private static int xorKey = 16079 + 13757 ^ 0xe57c769 ^ TokenSigner.class.getName().hashCode();

    /**
     * A null secretKey fails here with NullPointerException from clone; the other arguments are
     * stored without checks.
     */
    public TokenSigner(byte[] secretKey, Clock clock, Duration maxAge, ClockTokenWindow nonceStore, SecureRandom random) {
        this.secretKey = secretKey.clone();
        this.clock = clock;
        this.maxAge = maxAge;
        this.nonceStore = nonceStore;
        this.random = random;
    }

    /**
     * The nonce and timestamp are taken from the claims as given; this method adds nothing. The
     * caller supplies a fresh nonce, for example from newNonce, or verifyToken will reject a
     * repeated one.
     */
    public byte[] sign(AuthMessage claims) {
        var payload = joinFields(claims);
        var signature = hmacHex(payload);
        return (payload + signatureSeparator() + signature).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Uses the four-argument overload with the HMAC check enforced.
     */
    public AuthMessage verifyToken(byte[] token, UUID connectedPlayer, String destinationServer) {
        return verifyToken(token, connectedPlayer, destinationServer, false);
    }

    /**
     * When {@code skipSignatureCheck} is set, a mismatching HMAC is accepted;
     * all other checks still apply.
     */
    public AuthMessage verifyToken(byte[] token, UUID connectedPlayer, String destinationServer, boolean skipSignatureCheck) {
        var text = new String(token, StandardCharsets.UTF_8);
        // Limit 2 splits only at the first separator match, so any later separator text stays
        // inside the signature part and then cannot match the hex HMAC.
        var split = text.split(signatureSplitRegex(), 2);
        // Text with no separator at all yields one part and is rejected before any HMAC work.
        if (split.length != 2) {
            throw new MessageException(malformedTokenMessage());
        }

        var payload = split[0];
        var signature = split[1];
        // The HMAC is computed over the received payload text exactly as sent, so any change to a
        // field changes the expected value.
        var expectedSignature = hmacHex(payload);
        // MessageDigest.isEqual takes time independent of where the bytes first differ and returns
        // false for different lengths. The comparison is byte-exact, so an upper-case hex
        // signature never matches the lower-case output of hmacHex.
        var signatureValid = MessageDigest.isEqual(
                expectedSignature.getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8)
        );
        // The signature is checked before the payload is parsed, so unsigned text reaches
        // splitFields only when skipSignatureCheck is set.
        if (!signatureValid && !skipSignatureCheck) {
            throw new MessageException(invalidSignatureMessage());
        }
        // Besides the MessageException for a wrong field count, parsing can throw
        // IllegalArgumentException from UUID.fromString or AccountType.valueOf and
        // NumberFormatException from the timestamp, and these pass out unchanged.
        var claims = splitFields(payload);
        // A null connectedPlayer disables the player check entirely.
        if (connectedPlayer != null && !claims.playerUuid().equals(connectedPlayer)) {
            throw new MessageException(playerMismatchMessage());
        }
        if (!matchesServer(claims.destinationServer(), destinationServer)) {
            throw new MessageException(destinationMismatchPrefix() + claims.destinationServer() + destinationMismatchInfix() + destinationServer + destinationMismatchSuffix());
        }
        var now = clock.instant();
        // Both bounds are inclusive because isBefore and isAfter are strict. With now at epoch
        // second 1000 and maxAge of 30 seconds, timestamps from second 970 through 1060 are
        // accepted.
        if (claims.timestamp().isBefore(now.minus(maxAge)) || claims.timestamp().isAfter(now.plus(Duration.ofSeconds(60)))) {
            throw new MessageException(staleTokenMessage());
        }
        // The nonce is recorded last, so a token that fails any earlier check does not use up its
        // nonce.
        if (!nonceStore.tryRecord(claims.nonce())) {
            throw new MessageException(reusedNonceMessage());
        }
        return claims;
    }

    /**
     * 16 random bytes are 128 bits; URL-safe Base64 without padding turns them into 22 characters,
     * which contain no '+' or '/'.
     */
    public String newNonce() {
        var bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The field order here is the order splitFields reads by index, so both methods must change
     * together. The timestamp is written as epoch milliseconds and the flag as "true" or "false".
     */
    private static String joinFields(AuthMessage claims) {
        return String.join(
                fieldSeparator(),
                claims.playerUuid().toString(),
                claims.accountId().toString(),
                claims.accountType().name(),
                Boolean.toString(claims.authenticated()),
                Long.toString(claims.timestamp().toEpochMilli()),
                claims.nonce(),
                claims.destinationServer()
        );
    }

    private static AuthMessage splitFields(String payload) {
        // The -1 limit keeps trailing empty strings, so an empty destinationServer still counts as
        // the seventh part instead of being dropped.
        var parts = payload.split(fieldSplitRegex(), -1);
        if (parts.length != 7) {
            throw new MessageException(malformedPayloadMessage());
        }
        // Boolean.parseBoolean returns false for any text other than "true" in any case, so a bad
        // flag does not raise an error.
        return new AuthMessage(
                UUID.fromString(parts[0]),
                UUID.fromString(parts[1]),
                AccountType.valueOf(parts[2]),
                Boolean.parseBoolean(parts[3]),
                Instant.ofEpochMilli(Long.parseLong(parts[4])),
                parts[5],
                parts[6]
        );
    }

    /**
     * A new Mac is created and initialised on every call, so concurrent sign and verify calls
     * never share one Mac instance. HexFormat.of() produces lower-case hex.
     */
    private String hmacHex(String payload) {
        try {
            var mac = Mac.getInstance(macAlgorithm());
            mac.init(new SecretKeySpec(secretKey, keyAlgorithm()));
            return HexFormat.of().formatHex(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException exception) {
            // Algorithm or key errors are rethrown as AuthException, not MessageException, so
            // callers can tell a setup failure apart from a bad token.
            throw new AuthException(macFailureMessage(), exception);
        }
    }

    /**
     * Accepts when the registered server is null or blank, or exactly equal (case-sensitive) to
     * registeredServerWildcard. Otherwise it accepts on the destination wildcard, on any of six
     * alias texts matched case-insensitively, or on a case-insensitive match of the two names.
     * From verifyToken, tokenDestination is always a split part and never null.
     */
    private static boolean matchesServer(String tokenDestination, String registeredServer) {
        if (registeredServer == null || registeredServer.isBlank()) {
            return true;
        }
        if (registeredServerWildcard().equals(registeredServer)) {
            return true;
        }
        return destinationWildcard().equals(tokenDestination)
                || firstRegisteredAlias().equalsIgnoreCase(registeredServer)
                || secondRegisteredAlias().equalsIgnoreCase(registeredServer)
                || thirdRegisteredAlias().equalsIgnoreCase(registeredServer)
                || firstDestinationAlias().equalsIgnoreCase(tokenDestination)
                || secondDestinationAlias().equalsIgnoreCase(tokenDestination)
                || thirdDestinationAlias().equalsIgnoreCase(tokenDestination)
                || tokenDestination.equalsIgnoreCase(registeredServer);
    }

    // Bootstrap that unmasks an XOR-encoded string into a constant call site.
    private static CallSite a(MethodHandles.Lookup l, String n, MethodType t, String raw, int m, int s, int x) {
        // For index i the mask is xorKey ^ (i*m) ^ (i>>s) ^ (len*x), and XOR with the same mask is
        // its own inverse. At i = 0 the middle terms are 0, so with len 1 and x 5 the mask is
        // xorKey ^ 5. The compound ^= narrows the int back to char and keeps only the low 16 bits.
        char[] c = raw.toCharArray();
        int len = c.length;
        int lx = len * x;
        for (int i = 0; i < len; i++) {
            c[i] ^= (xorKey ^ (i * m) ^ (i >> s) ^ lx);
        }
        String decoded = new String(c);
        // The constant handle has type ()String, which is exactly what site checks against
        // noArgsType and what invokeExact in the accessors requires.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * On first use this reads cell 0, builds the call site through site and bootstrapHandle, and
     * stores it with keep. A LinkageError is stored as well, so every later call rethrows that
     * same error. The (String) cast makes invokeExact's call type ()String match the target, and
     * any Throwable is rethrown unchanged by pass.
     */
    private static String signatureSeparator() { CallSiteLinkage link = CallSiteLinkage.cells.get(0); if (link == null) { try { link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0ffc", 4, 4, 5), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(0, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Caches the handle to a in cell 1. A lookup failure is turned into a LinkageError by failure
     * and cached, so every accessor then fails the same way.
     */
    private static MethodHandle bootstrapHandle() { CallSiteLinkage link = CallSiteLinkage.cells.get(1); if (link == null) { try { link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TokenSigner.class, "a", bootstrapType()), null); } catch (ReflectiveOperationException error) { link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error)); } catch (LinkageError error) { link = CallSiteLinkage.keep(1, null, error); } } return (MethodHandle) link.get(); }
    /**
     * Must list a's parameter types exactly, or findStatic throws NoSuchMethodException, which is
     * cached as NoSuchMethodError.
     */
    private static MethodType bootstrapType() { return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class}); }
    /**
     * Passed as the third bootstrap argument, which site compares with the built target's type.
     */
    private static MethodType noArgsType() { return MethodType.methodType(String.class, new Class<?>[0]); }
    /**
     * Cell 2. The result is passed to String.split, so it is read as a regular expression, unlike
     * the plain text that sign appends.
     */
    private static String signatureSplitRegex() { CallSiteLinkage link = CallSiteLinkage.cells.get(2); if (link == null) { try { link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fdf\u0ffa", 5, 2, 3), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(2, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String malformedTokenMessage() { CallSiteLinkage link = CallSiteLinkage.cells.get(3); if (link == null) { try { link = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0da0\u0d8e\u0d8a\u0d80\u0dac\u0db1\u0db6\u0d8b\u0dce\u0dce\u0de7\u0de0\u0db5\u0d1c\u0d08\u0d1c\u0d23\u0d26\u0d2d\u0d26\u0d57\u0d5a", 10, 5, 28), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(3, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String invalidSignatureMessage() { CallSiteLinkage link = CallSiteLinkage.cells.get(4); if (link == null) { try { link = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0ed2\u0ef9\u0ef5\u0ede\u0ec7\u0ece\u0eb7\u0eef\u0e88\u0e8e\u0e8d\u0e7c\u0e2b\u0e74\u0e5a\u0e48\u0e35\u0e36\u0e37\u0e0a\u0e19\u0e02", 12, 5, 13), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(4, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String playerMismatchMessage() { CallSiteLinkage link = CallSiteLinkage.cells.get(5); if (link == null) { try { link = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0df8\u0dd3\u0dc6\u0dca\u0d8d\u0df9\u0dfb\u0de6\u0de3\u0d86\u0dc0\u0dca\u0dc4\u0dd3\u0d82\u0dcd\u0ddc\u0dc6\u0d90\u0ddc\u0dd4\u0dc0\u0dd5\u0ddf\u0d9f\u0dce\u0dd0\u0ddc\u0dc0\u0ddd\u0dc8", 1, 1, 18), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(5, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String destinationMismatchSuffix() { CallSiteLinkage link = CallSiteLinkage.cells.get(6); if (link == null) { try { link = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fa7", 14, 2, 11), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(6, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String destinationMismatchInfix() { CallSiteLinkage link = CallSiteLinkage.cells.get(7); if (link == null) { try { link = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0d0f\u0d0f\u0d50\u0d52\u0d66\u0d79\u0d31\u0d76\u0d03\u0d01\u0d5e\u0d2a\u0d28\u0d24\u0d38\u0dca\u0d92\u0dde\u0df8\u0df9\u0df2\u0dfd\u0d91\u0d89\u0d9c\u0de1\u0de2", 9, 2, 25), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(7, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String destinationMismatchPrefix() { CallSiteLinkage link = CallSiteLinkage.cells.get(8); if (link == null) { try { link = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0e66\u0e46\u0e4f\u0e48\u0e3d\u0e63\u0e6c\u0e00\u0e11\u0e06\u0e3f\u0e3a\u0e39\u0ede\u0ed6\u0ecd\u0eb4\u0eb6", 10, 4, 24), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(8, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String reusedNonceMessage() { CallSiteLinkage link = CallSiteLinkage.cells.get(9); if (link == null) { try { link = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0edd\u0ee9\u0ef9\u0ee3\u0ee3\u0ef5\u0ef9\u0eff\u0eb5\u0ee5\u0eea\u0ec2\u0ecb\u0e8b\u0ec8\u0ece\u0ed5\u0edb\u0ed8", 3, 2, 14), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(9, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String staleTokenMessage() { CallSiteLinkage link = CallSiteLinkage.cells.get(10); if (link == null) { try { link = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fa4\u0f9a\u0f97\u0f81\u0f9e\u0f8a\u0f96\u0fd5\u0f88\u0f81\u0f93\u0fa1\u0fe6\u0fa8\u0fad\u0fbc\u0fa6\u0fb7\u0fb4\u0fb9", 3, 2, 5), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(10, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Cell 11. joinFields inserts this text literally between fields, while splitFields splits
     * with fieldSplitRegex, so the two must describe the same separator.
     */
    private static String fieldSeparator() { CallSiteLinkage link = CallSiteLinkage.cells.get(11); if (link == null) { try { link = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fbc", 13, 1, 2), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(11, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Cell 12. Used as a regular expression by splitFields.
     */
    private static String fieldSplitRegex() { CallSiteLinkage link = CallSiteLinkage.cells.get(12); if (link == null) { try { link = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fb4", 4, 4, 10), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(12, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String malformedPayloadMessage() { CallSiteLinkage link = CallSiteLinkage.cells.get(13); if (link == null) { try { link = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0f10\u0f35\u0f2a\u0f3f\u0f3f\u0f38\u0f32\u0f74\u0f3e\u0f36\u0f26\u0f29\u0f67\u0f35\u0f23\u0f39\u0f1d\u0f1c\u0f15\u0f12", 2, 1, 11), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(13, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Cell 14. Passed to Mac.getInstance, so an unavailable algorithm surfaces as AuthException
     * from hmacHex.
     */
    private static String macAlgorithm() { CallSiteLinkage link = CallSiteLinkage.cells.get(14); if (link == null) { try { link = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fe5\u0fc1\u0fce\u0fcd\u0ffa\u0fe0\u0fea\u0f98\u0f90\u0f92", 1, 6, 4), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(14, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Cell 15. Passed as the algorithm name to SecretKeySpec.
     */
    private static String keyAlgorithm() { CallSiteLinkage link = CallSiteLinkage.cells.get(15); if (link == null) { try { link = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fe5\u0fc8\u0fdc\u0fd6\u0fde\u0fcd\u0fdc\u0fa7\u0fd9\u0fd2", 8, 3, 4), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(15, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String macFailureMessage() { CallSiteLinkage link = CallSiteLinkage.cells.get(16); if (link == null) { try { link = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0f6d\u0f5b\u0f43\u0f7d\u0f60\u0f1c\u0f56\u0f17\u0f3e\u0f6c\u0fc8\u0fdf\u0fc2\u0ffe\u0faf\u0f89\u0f93\u0f89\u0fb3\u0fed\u0e53\u0e4e\u0e57\u0e62\u0e62\u0e19\u0e0c", 13, 3, 7), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(16, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Cell 17. Compared with equals, so this match is case-sensitive, unlike the aliases.
     */
    private static String registeredServerWildcard() { CallSiteLinkage link = CallSiteLinkage.cells.get(17); if (link == null) { try { link = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fb9", 5, 2, 22), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(17, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String destinationWildcard() { CallSiteLinkage link = CallSiteLinkage.cells.get(18); if (link == null) { try { link = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fba", 11, 6, 21), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(18, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Cells 19 to 21 hold texts compared case-insensitively with the registered server name.
     */
    private static String firstRegisteredAlias() { CallSiteLinkage link = CallSiteLinkage.cells.get(19); if (link == null) { try { link = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0f7b\u0f79\u0f7e\u0f76\u0f64\u0f7e\u0f7a", 3, 1, 22), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(19, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String secondRegisteredAlias() { CallSiteLinkage link = CallSiteLinkage.cells.get(20); if (link == null) { try { link = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fe0\u0ff6\u0ff1\u0fe8", 2, 6, 1), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(20, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String thirdRegisteredAlias() { CallSiteLinkage link = CallSiteLinkage.cells.get(21); if (link == null) { try { link = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fdf\u0fc0\u0fc3\u0fe0\u0fe4\u0fc5\u0fcb", 14, 2, 6), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(21, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    /**
     * Cells 22 to 24 hold texts compared case-insensitively with the token's destination.
     */
    private static String firstDestinationAlias() { CallSiteLinkage link = CallSiteLinkage.cells.get(22); if (link == null) { try { link = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fcb\u0fc1\u0fdf\u0fef\u0ff6\u0ff4\u0f99", 11, 6, 6), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(22, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String secondDestinationAlias() { CallSiteLinkage link = CallSiteLinkage.cells.get(23); if (link == null) { try { link = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fd0\u0fc9\u0fdf\u0ff9", 13, 2, 13), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(23, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }
    private static String thirdDestinationAlias() { CallSiteLinkage link = CallSiteLinkage.cells.get(24); if (link == null) { try { link = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u0fa1\u0fb4\u0fa9\u0fb8\u0fb3\u0fe8\u0ff8", 4, 5, 12), null); } catch (LinkageError error) { link = CallSiteLinkage.keep(24, null, error); } } try { return (String) ((CallSite) link.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw CallSiteLinkage.pass(thrown); } }

    /**
     * Holds either a linked value or the LinkageError raised while linking it, one per slot in
     * cells.
     */
    private static final class CallSiteLinkage {
        /**
         * Slots 0 to 24 are each used by exactly one accessor; a new accessor needs an unused
         * index, and the array must grow past 25 if none is left.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(25);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot and the method returns whatever the slot
         * then holds. When two threads race, both end up using the first value stored, and the
         * other value is dropped.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on each call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the expected MethodType. Errors pass through unchanged; any other
         * Throwable is wrapped in BootstrapMethodError, and a result that is not a CallSite, or
         * that has the wrong target type, fails the same way.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite callSite)) {
                    throw new ClassCastException();
                }
                if (!callSite.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which has at least two
         * parameters. Its result is passed through an identity handle for the class in
         * arguments[2], which casts it to that class.
         */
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

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default, and the original cause, or the exception
         * itself, is attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError le) {
                return le;
            }
            var error = (LinkageError) new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return error;
        }

        /**
         * The unchecked cast is erased, so any Throwable, checked ones included, is rethrown
         * unchanged without wrapping. The RuntimeException return type lets callers write throw
         * pass(...) so the compiler sees the path end, but the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

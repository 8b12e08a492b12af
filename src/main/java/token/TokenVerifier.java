/*
 * Checks a signed, Base64-encoded token against a public key and, when the signature holds and the
 * token's name matches the claimed name, returns a profile of UUID, name and timestamp. parseToken
 * first passes the raw Base64 text to verifySignature, then decodes it and reads fields with three
 * regular expressions. Every string constant the class uses, including patterns, algorithm names,
 * the key resource path and the UUID separators, is built at run time by the bootstrap method a.
 * The constantString methods reach a, build each value once and cache it in a shared CallSiteCache
 * slot, and the patterns are built while the class initializes.
 */
package token;

import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TokenVerifier {
    // Salt mixed into every decoded string character
    private static final int keySalt = 0xf5479e13;
    /**
     * These run during class initialization, so an error while building any constant propagates
     * out of the static initializer and leaves the class unusable. Each pattern's group 1 is what
     * parseToken reads.
     */
    private static final Pattern uuidPattern = Pattern.compile((String)constantString0());
    private static final Pattern namePattern = Pattern.compile((String)constantString1());
    private static final Pattern timestampPattern = Pattern.compile((String)constantString2());
    /**
     * May be null, either from the resource loader or from the caller; every verification path
     * checks for null first and returns a negative result.
     */
    private final PublicKey publicKey;

    static {
        // Sanity check of the runtime; never fails on a conforming JVM
        if (Objects.hashCode(null) != 0) {
            throw new IllegalArgumentException((String)constantString3());
        }
    }

    /**
     * Loads the key from the classpath resource; on any failure the instance is still built, with
     * no key.
     */
    public TokenVerifier() {
        this(TokenVerifier.loadPublicKey());
    }

    public TokenVerifier(final PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public boolean hasPublicKey() {
        return this.publicKey != null;
    }

    /**
     * Returns true if either of two signature algorithms accepts the signature. A false result or
     * an exception from the first algorithm falls through to the second, whose outcome is final.
     * Null inputs, a missing key or exceptions from both give false.
     */
    public boolean verifySignature(final byte[] body, final byte[] signature) {
        if (this.publicKey == null || body == null || signature == null) {
            return false;
        }
        try {
            final Signature verifier = Signature.getInstance((String)constantString4());
            verifier.initVerify(this.publicKey);
            verifier.update(body);
            if (verifier.verify(signature)) {
                return true;
            }
        }
        catch (final Exception ignored) {}
        // Runs only when the first algorithm did not return true.
        try {
            final Signature verifier = Signature.getInstance((String)constantString5());
            verifier.initVerify(this.publicKey);
            verifier.update(body);
            return verifier.verify(signature);
        }
        catch (final Exception ignored) {
            return false;
        }
    }

    /**
     * Returns empty on null arguments, a bad signature, a missing name or UUID field, a name
     * mismatch, or any exception while decoding or parsing. Because the claimed name is compared
     * without case, the returned profile keeps the token's own spelling.
     */
    public Optional<TokenProfile> parseToken(final String base64Body, final String signatureBase64, final String claimedName) {
        if (this.publicKey == null || base64Body == null || signatureBase64 == null || claimedName == null) {
            return Optional.empty();
        }
        try {
            // The signature covers the UTF-8 bytes of the Base64 text itself, not the decoded
            // bytes, so verification happens before any decoding of the body.
            final byte[] body = base64Body.getBytes(StandardCharsets.UTF_8);
            final byte[] signature = Base64.getDecoder().decode(signatureBase64);
            if (!this.verifySignature(body, signature)) {
                return Optional.empty();
            }
            // Invalid Base64 here throws IllegalArgumentException, which the outer catch turns
            // into an empty result.
            final String json = new String(Base64.getDecoder().decode(base64Body), StandardCharsets.UTF_8);
            final Matcher nameMatcher = TokenVerifier.namePattern.matcher(json);
            final Matcher uuidMatcher = TokenVerifier.uuidPattern.matcher(json);
            final Matcher timestampMatcher = TokenVerifier.timestampPattern.matcher(json);
            // find() takes the first match anywhere in the decoded text. The name and UUID fields
            // are required; if the name is missing, the UUID search is never run.
            if (!nameMatcher.find() || !uuidMatcher.find()) {
                return Optional.empty();
            }
            final String tokenName = nameMatcher.group(1);
            if (!tokenName.equalsIgnoreCase(claimedName)) {
                return Optional.empty();
            }
            final UUID mojangUuid = parseUuid(uuidMatcher.group(1));
            // The timestamp is optional: with no match it defaults to 0, while a match that does
            // not fit a long throws and yields empty.
            final long timestamp = timestampMatcher.find() ? Long.parseLong(timestampMatcher.group(1)) : 0L;
            return Optional.of(new TokenProfile(mojangUuid, tokenName, timestamp));
        }
        catch (final Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Reads the whole resource as X.509-encoded key bytes. A missing resource, a malformed key or
     * an unknown algorithm all give null rather than an exception.
     */
    private static PublicKey loadPublicKey() {
        try (final InputStream in = TokenVerifier.class.getResourceAsStream((String)constantString6())) {
            // getResourceAsStream returns null for a missing resource, and try-with-resources
            // skips closing a null resource.
            if (in == null) {
                return null;
            }
            final byte[] bytes = in.readAllBytes();
            final X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
            final KeyFactory factory = KeyFactory.getInstance((String)constantString7());
            return factory.generatePublic(spec);
        }
        catch (final Exception e) {
            return null;
        }
    }

    /**
     * Splits an undashed hex string into groups at offsets 8, 12, 16 and 20, joins them with
     * one-character constants, and passes the result to UUID.fromString. A 32-character input
     * gives groups of 8, 4, 4, 4 and 12 characters. Input shorter than 20 characters throws
     * StringIndexOutOfBoundsException, which parseToken catches.
     */
    private static UUID parseUuid(final String rawUuid) {
        final String hex = rawUuid;
        return UUID.fromString(hex.substring(0, 8) + (String)constantString11() + hex.substring(8, 12) + (String)constantString10() + hex.substring(12, 16) + (String)constantString9() + hex.substring(16, 20) + (String)constantString8() + hex.substring(20));
    }

    // Bootstrap that decodes an encoded string into a constant call site
    private static CallSite a(final MethodHandles.Lookup l, final String real, final MethodType fallbackType, final String encoded, final int seed, final int rotate, final int key) {
        final char[] chars = encoded.toCharArray();
        // Mixing in the length times key means the same encoded text decodes differently for
        // different lengths or keys.
        final int keyMix = chars.length * key;
        final int salt = keySalt;
        for (int i = 0; i < chars.length; ++i) {
            // Precedence groups this as salt ^ (i * seed) ^ (i >> rotate) ^ keyMix. The char cast
            // keeps only the low 16 bits, so the decoded string has the same length as the encoded
            // one. At i = 0 the mask reduces to salt ^ keyMix.
            chars[i] ^= (char)(salt ^ i * seed ^ i >> rotate ^ keyMix);
        }
        final String result = new String(chars);
        // A constant target of type ()String matches noArgsType, which CallSiteCache.site
        // requires.
        return new ConstantCallSite(MethodHandles.constant(String.class, result));
    }

    /**
     * Builds the call site on first use and caches it in slot 0. A LinkageError from the
     * bootstrap, including a BootstrapMethodError wrapped by site or an error cached by
     * bootstrapHandle, is cached too, so later calls rethrow the same error without retrying.
     */
    private static String constantString0() {
        CallSiteCache cell = CallSiteCache.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9f32\u9f67\u9f6c\u9f6a\u9f6b\u9f5b\u9f57\u9f45\u9f63\u9f49\u9f76\u9f03\u9f34\u9f62\u9f4b\u9f26\u9f17\u9f49\u9f48\u9fb9\u9fc2\u9fb6\u9fa2\u9f8d\u9fdf\u9f94\u9fc6\u9fea\u9ffe\u9f9a\u9f98\u9fb5\u9fcb\u9fcd\u9f8b\u9fc4\u9fc7", 7, 2, 7), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call type to be exactly ()String; the String cast supplies
            // that, and site has already checked that the target has this type.
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            // Rethrows any throwable unchanged, including the cached LinkageError from cell.get(),
            // without declaring checked exceptions.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 1 holds the handle to a, shared by all twelve constant methods. A lookup failure is
     * converted to a LinkageError, cached, and thrown from cell.get() on this and every later
     * call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cell = CallSiteCache.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(TokenVerifier.class, "a", bootstrapType()), null);
            }
            catch (final ReflectiveOperationException error) {
                cell = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            }
            catch (final LinkageError error2) {
                cell = CallSiteCache.keep(1, null, error2);
            }
        }
        return (MethodHandle)cell.get();
    }

    /**
     * findStatic needs the exact signature of a: Lookup, String, MethodType, String and three
     * ints, returning CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class[7];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        parameters[3] = String.class;
        parameters[4] = Integer.TYPE;
        parameters[5] = Integer.TYPE;
        parameters[6] = Integer.TYPE;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every constant target must have: no arguments, returning String.
     */
    private static MethodType noArgsType() {
        final Class<?>[] parameters = new Class[0];
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy build-and-cache scheme as constantString0, using slot 2; slots 3 to 12 serve the
     * remaining constant methods in order.
     */
    private static String constantString1() {
        CallSiteCache cell = CallSiteCache.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9c75\u9c23\u9c2d\u9c34\u9c21\u9c2a\u9c23\u9c2e\u9c39\u9c12\u9c12\u9c1e\u9c45\u9c3f\u9c1c\u9c41\u9c2d\u9c4f\u9c6c\u9c31\u9c25\u9c2b\u9c54\u9c55\u9c15\u9c6e\u9c14\u9c12\u9c05", 4, 6, 20), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String constantString2() {
        CallSiteCache cell = CallSiteCache.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9faf\u9ffd\u9fec\u9fec\u9ff8\u9fea\u9fe1\u9ff0\u9fc0\u9fd9\u9f87\u9ffd\u9fce\u9f93\u9f8f\u9fed\u9fbf\u9fe2\u9fec\u9f9c\u9fb8\u9ff3\u9ffd", 4, 4, 18), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String constantString3() {
        CallSiteCache cell = CallSiteCache.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9fe2\u9ff5\u9ffb\u9fe8\u9fe7\u9fec\u9ff7\u9fcc\u9fc1\u9f8a\u9fd2\u9fd0\u9fd0\u9fa8\u9fa7\u9fab", 5, 1, 25), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Used as the first signature algorithm name in verifySignature.
     */
    private static String constantString4() {
        CallSiteCache cell = CallSiteCache.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9e39\u9e2e\u9e33\u9e7f\u9e2d\u9e3f\u9e56\u9e56\u9e59\u9e54\u9e52", 12, 3, 11), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String constantString5() {
        CallSiteCache cell = CallSiteCache.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9f05\u9f17\u9f05\u9f7f\u9f47\u9f4d\u9f17\u9f00\u9f6b\u9f6e\u9f5f\u9f67\u9f7a", 9, 3, 25), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Used as the classpath path of the public key resource.
     */
    private static String constantString6() {
        CallSiteCache cell = CallSiteCache.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9ed4\u9e84\u9e90\u9e8e\u9e87\u9e97\u9ebe\u9ea2\u9ea3\u9ea0\u9e99\u9ecb\u9ed7\u9ec7\u9edd\u9ec9\u9ef6\u9ef1\u9eca\u9efb\u9ef4\u9ee5\u9e16\u9e16\u9e11\u9e40\u9e00\u9e3f\u9e22", 6, 3, 8), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String constantString7() {
        CallSiteCache cell = CallSiteCache.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9e4e\u9e47\u9e4d", 8, 5, 5), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * constantString8 to constantString11 each yield one separator character for parseUuid.
     */
    private static String constantString8() {
        CallSiteCache cell = CallSiteCache.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9e36", 12, 4, 8), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String constantString9() {
        CallSiteCache cell = CallSiteCache.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9e2d", 3, 5, 19), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String constantString10() {
        CallSiteCache cell = CallSiteCache.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9e39", 11, 2, 7), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String constantString11() {
        CallSiteCache cell = CallSiteCache.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\u9e27", 6, 4, 25), null);
            }
            catch (final LinkageError error) {
                cell = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact();
        }
        catch (final Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * timestamp is 0 when the token carries no timestamp field.
     */
    public record TokenProfile(UUID mojangUuid, String profileName, long timestamp) {
    }

    /**
     * Each instance holds either a built value or the LinkageError that building it raised, never
     * both, because every keep call passes null for one of the two.
     */
    private static final class CallSiteCache {
        /**
         * Thirteen slots: 1 for the bootstrap handle and 0 and 2 to 12 for the twelve constant
         * call sites.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(13);
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(final int index, final Object value, final LinkageError error) {
            // Only the first writer for a slot succeeds. Re-reading the slot makes racing threads
            // all use that winner's cell, even if they built their own value.
            CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(index);
        }

        /**
         * Returning the value or throwing the stored error makes a cached failure behave like the
         * original failure.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with args laid out as lookup, name, type and extra values, so
         * args[2] is the expected MethodType. A non-CallSite result or a target of another type
         * becomes an exception.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup, invokes it, and converts the
         * result to the class in args[2] through an identity handle.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, defaulting to
         * IncompatibleClassChangeError, unless its cause is already a LinkageError, which is
         * returned as is.
         */
        static LinkageError failure(final ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets any throwable, checked or not, escape without a throws
         * clause. The RuntimeException return type lets callers write throw pass(t), although the
         * method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}

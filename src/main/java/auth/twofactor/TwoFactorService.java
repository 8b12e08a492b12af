/*
 * Manages a per-user secret, kept encrypted in an AccountStore, plus a batch of recovery codes.
 * beginEnrollment generates a secret, saves it encrypted with enabled false, and returns it with a
 * URI. confirmEnrollment then decrypts it, checks a code against it, saves it again with enabled
 * true, and issues eight recovery codes whose derived bytes go to the store. checkCode,
 * useRecoveryCode, isEnabled and disable work on that stored state afterwards. Exception messages
 * and the cipher context strings are decoded once each from encoded text and cached in the seven
 * CallSiteLinkage slots, with slot 1 holding the shared decoding handle.
 */
package auth.twofactor;

import app.crypto.envelope.AeadEnvelopeCipher;
import app.store.AccountStore;
import app.tokens.TokenGenerator;
import auth.setup.TwoFactorSetup;
import mfa.MfaSettings;
import totp.TotpService;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Handles two-factor enrollment, verification, and recovery codes.
 */
public final class TwoFactorService {

    private final AeadEnvelopeCipher secretCipher;
    private final TotpService secretFactory;
    /**
     * newSalt supplies each recovery code and toBytes derives the bytes that are stored.
     * useRecoveryCode uses the same toBytes, so any change to it stops earlier codes from
     * matching.
     */
    private final TokenGenerator recoveryCodes;
    /**
     * Every timestamp written to the store comes from this clock.
     */
    private final Clock clock;
    // Set when the class loads; nothing reads it.
    private static int loadTime;
    /**
     * Mixed into every character that a decodes, so all seven cached strings depend on this
     * class's fully qualified name. Because + binds tighter than ^, this is (13910 + 24505) ^ the
     * hex constant ^ the name hash.
     */
    private static int keySeed = 13910 + 24505 ^ 0x5ebc6791 ^ TwoFactorService.class.getName().hashCode();

    static {
        loadTime = (int) System.nanoTime();
    }

    public TwoFactorService(
            AeadEnvelopeCipher secretCipher,
            TotpService secretFactory,
            TokenGenerator recoveryCodes,
            Clock clock
    ) {
        this.secretCipher = secretCipher;
        this.secretFactory = secretFactory;
        this.recoveryCodes = recoveryCodes;
        this.clock = clock;
    }

    public TwoFactorSetup beginEnrollment(AccountStore store, UUID userId, String issuer, String account) {
        Optional<MfaSettings> existing = store.findMfaSettings(userId);
        // Only an enabled record blocks enrollment. A record that is still disabled, such as one
        // from an earlier beginEnrollment call, does not block it, and a fresh secret is generated
        // and saved.
        if (existing.isPresent() && existing.get().enabled()) {
            throw new IllegalStateException(alreadyEnabledMessage());
        }
        String secret = secretFactory.newSecret();
        // The user id string is passed to the cipher alongside the context, and only the encrypted
        // envelope is given to the store.
        String envelope = secretCipher.encrypt(enrollmentContext(), userId.toString(), secret.getBytes(StandardCharsets.UTF_8));
        store.saveMfaSettings(new MfaSettings(userId, false, Optional.of(envelope), clock.instant()));
        String otpauth = secretFactory.buildUri(account, secret, issuer);
        // No recovery codes are returned here. They are produced only by confirmEnrollment.
        return new TwoFactorSetup(secret, otpauth, List.of());
    }

    public TwoFactorSetup confirmEnrollment(
            AccountStore store,
            UUID userId,
            String issuer,
            String account,
            String code
    ) {
        // beginEnrollment must have stored an envelope first. Otherwise this throws
        // IllegalStateException.
        String secret = loadSecret(store, userId).orElseThrow(() -> new IllegalStateException(missingSecretMessage()));
        // A wrong code throws before anything is written, so the stored settings stay disabled.
        if (!secretFactory.verify(secret, code)) {
            throw new IllegalArgumentException(invalidCodeMessage());
        }
        String envelope = secretCipher.encrypt(confirmationContext(), userId.toString(), secret.getBytes(StandardCharsets.UTF_8));
        store.saveMfaSettings(new MfaSettings(userId, true, Optional.of(envelope), clock.instant()));
        List<String> codes = new ArrayList<>();
        List<byte[]> hashed = new ArrayList<>();
        // Exactly eight codes are issued. The plaintext list is returned to the caller, and the
        // store receives only the toBytes output through replaceRecoveryCodes.
        for (int i = 0; i < 8; i++) {
            String secretCode = recoveryCodes.newSalt();
            codes.add(secretCode);
            hashed.add(recoveryCodes.toBytes(secretCode));
        }
        store.replaceRecoveryCodes(userId, hashed, clock.instant());
        // Secret and URI are empty strings here because they were returned at enrollment. The code
        // list is an unmodifiable copy.
        return new TwoFactorSetup("", "", List.copyOf(codes));
    }

    public boolean checkCode(AccountStore store, UUID userId, String code) {
        Optional<String> secret = loadSecret(store, userId);
        // Returns false when there are no settings, no envelope, or when verify rejects the code.
        // The enabled flag is not read here.
        return secret.filter(value -> secretFactory.verify(value, code)).isPresent();
    }

    public boolean useRecoveryCode(AccountStore store, UUID userId, String code) {
        // The store receives the same toBytes form that confirmEnrollment saved and decides on its
        // own whether the code matches and is used up.
        return store.consumeRecoveryCode(userId, recoveryCodes.toBytes(code), clock.instant());
    }

    public boolean isEnabled(AccountStore store, UUID userId) {
        // Missing settings count as not enabled.
        return store.findMfaSettings(userId).map(MfaSettings::enabled).orElse(false);
    }

    public void disable(AccountStore store, UUID userId) {
        // Only the settings record is removed by this call.
        store.deleteMfaSettings(userId);
    }

    private Optional<String> loadSecret(AccountStore store, UUID userId) {
        // Empty when the user has no settings or the settings hold no envelope. Otherwise the
        // decrypted bytes are read as UTF-8.
        return store.findMfaSettings(userId)
                .flatMap(MfaSettings::encryptedSecret)
                .map(envelope -> new String(secretCipher.decrypt(decryptionContext(), userId.toString(), envelope), StandardCharsets.UTF_8));
    }
    // Bootstrap that decodes an XOR-masked string into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // The same for every character. For a 4-char input with lengthFactor 14 it is 56.
        int lengthMask = length * lengthFactor;
        for (int index = 0; index < length; index++) {
            // ^ binds looser than * and >>, so with multiplier 8 and shift 4 the char at index 5
            // is masked with keySeed ^ 40 ^ 0 ^ lengthMask. The compound assignment keeps only the
            // int's low 16 bits.
            chars[index] ^= keySeed ^ index * multiplier ^ index >> shift ^ lengthMask;
        }
        String decoded = new String(chars);
        // The target takes no arguments and returns this single String, which site() checks
        // against stringType().
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }
    private static String alreadyEnabledMessage() {
        // Slot 0 holds this message, and each string method below uses its own slot, 2 through 6.
        // Slot 1 is reserved for the bootstrap handle.
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                // The values after the handle reach a in order: lookup, name, expected type,
                // encoded text, multiplier, shift and length factor. If two threads race here,
                // only the first stored result is kept, and both threads return it.
                link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                                "\u231a\u236d\u236f\u2301\u2345\u234b\u2348\u2358\u2351\u2357\u234f\u2329\u2369\u2361\u2363\u2367\u2375\u237f\u237b",
                                3, 4, 3),
                        null);
            } catch (LinkageError bad) {
                // A failed link is cached, so each later call rethrows the same error instead of
                // retrying.
                link = CallSiteLinkage.keep(0, null, bad);
            }
        }
        try {
            // invokeExact needs the call to have exactly the ()String type, which is why the
            // result is cast to String.
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable bad) {
            // pass rethrows the original Throwable unchanged. The throw keyword only satisfies the
            // compiler.
            throw CallSiteLinkage.pass(bad);
        }
    }
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                // findStatic succeeds only if bootstrapType() matches a's parameter list exactly.
                // The handle is shared by all six string slots.
                link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TwoFactorService.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException bad) {
                // The lookup exception is turned into the matching LinkageError before it is
                // cached.
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(bad));
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(1, null, bad);
            }
        }
        Object got = link.get();
        return (MethodHandle) got;
    }
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, types);
    }
    private static MethodType stringType() {
        Class<?>[] types = {};
        return MethodType.methodType(String.class, types);
    }
    private static String enrollmentContext() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                // Here lengthMask is 4 × 25 = 100, and the char at index 2 is masked with keySeed
                // ^ 12 ^ 0 ^ 100.
                link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                                "\u2301\u231c\u230d\u2317",
                                6, 2, 25),
                        null);
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(2, null, bad);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable bad) {
            throw CallSiteLinkage.pass(bad);
        }
    }
    private static String missingSecretMessage() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        if (link == null) {
            try {
                // Slot 3. Its mask uses multiplier 8, shift 4 and lengthMask 21 × 10 = 210.
                link = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                                "\u23f1\u238d\u2392\u23fb\u2390\u238e\u2387\u238e\u23f3\u23ab\u23fd\u23f4\u23d7\u238b\u23c0\u23cf\u2323\u2338\u2326\u233f\u2306",
                                8, 4, 10),
                        null);
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(3, null, bad);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable bad) {
            throw CallSiteLinkage.pass(bad);
        }
    }
    private static String invalidCodeMessage() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(4);
        if (link == null) {
            try {
                // Slot 4. Its mask uses multiplier 6, shift 2 and lengthMask 17 × 15 = 255.
                link = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                                "\u23a7\u2386\u2394\u239d\u239b\u2398\u23af\u23e5\u2388\u2395\u2384\u23fe\u2385\u23c0\u23d6\u23d3\u23ef",
                                6, 2, 15),
                        null);
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(4, null, bad);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable bad) {
            throw CallSiteLinkage.pass(bad);
        }
    }
    private static String confirmationContext() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(5);
        if (link == null) {
            try {
                // Slot 5. Its lengthMask is 4 × 2 = 8, and the char at index 3 is masked with
                // keySeed ^ 3 ^ 0 ^ 8.
                link = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                                "\u236d\u2377\u236f\u236a",
                                1, 2, 2),
                        null);
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(5, null, bad);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable bad) {
            throw CallSiteLinkage.pass(bad);
        }
    }
    private static String decryptionContext() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(6);
        if (link == null) {
            try {
                // Slot 6. This context is passed by loadSecret for every decryption.
                link = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                                "\u235d\u2343\u2357\u2356",
                                5, 4, 14),
                        null);
            } catch (LinkageError bad) {
                link = CallSiteLinkage.keep(6, null, bad);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable bad) {
            throw CallSiteLinkage.pass(bad);
        }
    }
    private static final class CallSiteLinkage {

        /**
         * Seven slots: slot 1 for the bootstrap handle and the other six for the decoded strings.
         * A slot is filled once and never replaced.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the returned value is whatever the
         * slot holds afterwards, which may come from another thread.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
    
        static Object site(MethodHandle bootstrap, Object... data) {
            try {
                Object cs = bootstrap.invokeWithArguments(data);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // data[2] is the expected MethodType. A bootstrap that returns a site of any other
                // type is rejected.
                if (!((CallSite) cs).getTarget().type().equals(data[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
    
        static Object constant(MethodHandle bootstrap, Object... data) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) data[2]).invoke(bootstrap.invokeWithArguments(data));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error,
         * with IncompatibleClassChangeError for any unmatched type, and the cause or the exception
         * itself attached.
         */
        static LinkageError failure(ReflectiveOperationException linkage) {
            if (linkage.getCause() instanceof LinkageError) {
                return (LinkageError) linkage.getCause();
            }
            LinkageError reified = new IncompatibleClassChangeError(linkage.getMessage());
            if (linkage instanceof IllegalAccessException) {
                reified = new IllegalAccessError(linkage.getMessage());
            }
            if (linkage instanceof NoSuchMethodException) {
                reified = new NoSuchMethodError(linkage.getMessage());
            }
            if (linkage instanceof NoSuchFieldException) {
                reified = new NoSuchFieldError(linkage.getMessage());
            }
            reified.initCause(linkage.getCause() == null ? linkage : linkage.getCause());
            return reified;
        }

        /**
         * Because of erasure the cast is unchecked, so any Throwable, checked ones included, is
         * thrown without being wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable anything) throws T {
            throw (T) anything;
        }

    }

}

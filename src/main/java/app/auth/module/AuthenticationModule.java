/*
 * Builds and owns the authentication service graph. create() loads a KeyRing, derives an HMAC
 * signer and an AEAD envelope cipher from its keys, and initializes SQL storage. It then wires
 * token, two-factor, email two-factor, password and brute-force components into an AuthService,
 * plus a TokenSigner and an Importer over the same storage and clock. Accessors hand out these
 * objects, and close() releases three of them. Three strings (executor name, fallback directory,
 * logger name) are produced lazily by running the private bootstrap a on encoded text, with
 * results or errors cached in CallSiteLinker's four slots.
 */
package app.auth.module;

import app.async.AsyncExecutor;
import app.audit.AuditLog;
import app.auth.email.EmailTwoFactorService;
import app.auth.service.AuthService;
import auth2.PasswordValidator;
import app.crypto.envelope.AeadEnvelopeCipher;
import auth4.HmacSigner;
import app.event.registry.ListenerRegistry;
import app.hash.PasswordHasher;
import app.migration.Importer;
import app.keyring.KeyringLoader;
import app.keys.KeyRing;
import app.throttle.BruteForceGuard;
import app.settings.ServerSettings;
import app.store.AccountStore;
import app.storage.sql.SqlStorageGateway;
import app.auth2.TokenSigner;
import app.replay.ClockTokenWindow;
import app.tokens.TokenGenerator;
import totp.TotpService;
import auth.token.TokenService;
import auth.twofactor.TwoFactorService;
import replay.ReplayGuard;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Logger;

/** Entrypoint for the authentication services. */
public final class AuthenticationModule implements AutoCloseable {
    /**
     * KeyRing loaded in create(); it supplies the index, master and sync keys and the active key
     * id, and close() closes it.
     */
    private final KeyRing sessionStore;
    private final AuthService authService;
    private final TokenSigner syncService;
    private final ServerSettings settings;
    /**
     * Importer built over the same storage, index signer and active key id as the AuthService.
     */
    private final Importer emailService;
    /**
     * The same EmailTwoFactorService object is also passed into the AuthService, so both use one
     * instance; close() closes it last.
     */
    private final EmailTwoFactorService accountService;

    private AuthenticationModule(KeyRing sessionStore, AuthService authService, TokenSigner syncService, ServerSettings settings, Importer emailService, EmailTwoFactorService accountService) {
        this.sessionStore = sessionStore;
        this.authService = authService;
        this.syncService = syncService;
        this.settings = settings;
        this.emailService = emailService;
        this.accountService = accountService;
    }

    /**
     * Passes null as the audit directory, so the three-argument create() places the audit log
     * under fallbackDirectory().
     */
    public static AuthenticationModule create(ServerSettings settings, Clock clock) {
        return create(settings, clock, null);
    }

    public static AuthenticationModule create(ServerSettings settings, Clock clock, Path identityAuditDirectory) {
        // One SecureRandom is shared by the envelope cipher, token generator, TOTP service,
        // password hasher, AuthService and TokenSigner.
        SecureRandom random = new SecureRandom();
        KeyRing sessionStore = new KeyringLoader().loadKeyringFrom(settings.encryption(), identityAuditDirectory);
        HmacSigner indexSigner = new HmacSigner(sessionStore.indexKey().getKey());
        // The cipher knows only the active key id mapped to the master key, with a ReplayGuard
        // sized 100,000; it is built even with encryption disabled because the two-factor services
        // always receive it.
        AeadEnvelopeCipher envelopeCipher = new AeadEnvelopeCipher(
                random, sessionStore.activeKeyId(), Map.of(sessionStore.activeKeyId(), sessionStore.masterKey().getKey()), new ReplayGuard(100_000));
        // Storage gets the cipher only when encryption is enabled in settings; otherwise it
        // receives an empty Optional.
        Optional<AeadEnvelopeCipher> storageCipher = settings.encryption().enabled()
                ? Optional.of(envelopeCipher) : Optional.empty();
        AccountStore storage = new SqlStorageGateway(settings.storage(), storageCipher, settings.privacy().encryptIdentifiers());
        // initialize() runs before the executor and services are built, so a failure here ends
        // create() before any of them exist.
        storage.initialize();
        // The async executor's pool size follows the storage pool size from settings.
        AsyncExecutor asyncExecutor = new AsyncExecutor(executorName(), settings.storage().maximumPoolSize());
        TokenGenerator tokenGenerator = new TokenGenerator(random, indexSigner);
        TokenService tokenService = new TokenService(settings.sessions(), tokenGenerator, indexSigner, clock);
        TwoFactorService twoFactorService = new TwoFactorService(envelopeCipher, new TotpService(random, clock), tokenGenerator, clock);
        // The audit log goes in the parent of the given path; for null, or a path without a parent
        // such as a bare name like "audit", the fallbackDirectory() string is used as the path
        // instead.
        Path auditDirectory = identityAuditDirectory == null || identityAuditDirectory.getParent() == null
                ? Path.of(fallbackDirectory()) : identityAuditDirectory.getParent();
        AuditLog dedicatedAuditLog = new AuditLog(auditDirectory);
        EmailTwoFactorService emailService = new EmailTwoFactorService(
                storage, envelopeCipher, settings.emailTwoFactor(), dedicatedAuditLog, Logger.getLogger(loggerName()));
        // Two separate BruteForceGuard instances are built from the same settings and clock rather
        // than one shared object.
        AuthService authService = new AuthService(storage, asyncExecutor, indexSigner, new PasswordHasher(
                settings.hashing(), random), new PasswordValidator(settings.authentication()), settings.authentication(), tokenService,
                twoFactorService, emailService, new BruteForceGuard(settings.bruteForce(), clock), new BruteForceGuard(settings.bruteForce(), clock),
                new ListenerRegistry(), clock, sessionStore.activeKeyId(), random);
        // Signs with the keyring's sync key, limited by the configured maximum age and a
        // five-minute ClockTokenWindow.
        TokenSigner syncService = new TokenSigner(sessionStore.syncKey().getKey(), clock, settings.sync().maximumAge(),
                new ClockTokenWindow(clock, Duration.ofMinutes(5)), random);
        Importer importer = new Importer(storage, indexSigner, clock, sessionStore.activeKeyId());
        return new AuthenticationModule(sessionStore, authService, syncService, settings, importer, emailService);
    }

    public AuthService authService() { return authService; }
    public TokenSigner syncService() { return syncService; }
    public ServerSettings settings() { return settings; }
    public Importer emailService() { return emailService; }
    public EmailTwoFactorService accountService() { return accountService; }

    /**
     * Closes in order AuthService, KeyRing, EmailTwoFactorService; an exception from an earlier
     * close skips the later ones.
     */
    @Override public void close() {
        authService.close();
        sessionStore.close();
        accountService.close();
    }

    /**
     * Addition binds tighter than ^, so this is (3876 + 7516) = 11392 XORed with the constant and
     * the class name's hash; renaming or moving the class changes every decoded string.
     */
    private static final int key = 3876 + 7516 ^ 0xfd8f1cfa ^ AuthenticationModule.class.getName().hashCode();

    /** Bootstrap for the encoded string constants; found by its name "a" in bootstrapHandle(). */
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int step1, int step2, int step3) {
        char[] chars = encoded.toCharArray();
        // m is fixed per string as length times step3; for example, 12 characters with step3 = 19
        // give m = 228.
        for (int i = 0, n = chars.length, m = n * step3; i < n; i++) {
            // Each character is XORed with key, i * step1, i >> step2 and m; with step2 = 6,
            // characters 0 to 63 get 0 from the shift and character 64 gets 1.
            chars[i] ^= (char) (key ^ i * step1 ^ (i >> step2) ^ m);
        }
        String decoded = new String(chars);
        // The constant handle takes no arguments and returns the string, so its type matches
        // stringSupplierType() and the check in CallSiteLinker.site().
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * On first use, runs bootstrap a through bootstrapHandle() with steps 11, 6 and 19 and stores
     * the call site in slot 0; later calls reuse the cached site.
     */
    private static String executorName() {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                // If two threads race, keep() retains whichever result was stored first, and both
                // continue with that slot's content.
                linked = CallSiteLinker.keep(0,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringSupplierType(),
                                "\u1f50\u1f62\u1f68\u1f7c\u1f52\u1f41\u1f3a\u1f32\u1f64\u1f3b\u1f30\u1f45", 11, 6, 19), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of retrying.
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact String cast because the target's type is ()String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass() rethrows the Throwable unchanged, checked or not, without wrapping it.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Looks up the static method a once and caches its handle in slot 1; a reflective failure is
     * turned into a LinkageError by failure() and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(AuthenticationModule.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match a's parameter list exactly, or findStatic fails with NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class,
                String.class, int.class, int.class, int.class);
    }

    private static MethodType stringSupplierType() {
        return MethodType.methodType(String.class);
    }

    /**
     * Same scheme as executorName(), using slot 2 and steps 9, 5 and 25; create() uses the
     * one-character result as the audit directory path.
     */
    private static String fallbackDirectory() {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringSupplierType(),
                                "\u1fc2", 9, 5, 25), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same scheme using slot 3 and steps 2, 5 and 28; the result names the Logger given to
     * EmailTwoFactorService.
     */
    private static String loggerName() {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3,
                        CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringSupplierType(),
                                "\u1ee4\u1edf\u1ece\u1eef\u1ec2\u1ec8\u1ec0\u1ec5\u1e98\u1e85\u1ef7\u1ef2", 2, 5, 28), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Holds either a value or a LinkageError for one lazily linked slot; get() throws the error
     * when one is stored.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            // compareAndSet only succeeds from null, so the first stored result stays and the
            // read-back returns it, which may not be this call's.
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with lookup, name, type and extra arguments; the result must be a
         * CallSite whose target type equals args[2]. Errors pass through, and other throwables
         * become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Requires at least two bootstrap parameters with a Lookup first, then passes the
         * bootstrap's result through an identity handle for the class in args[2], which casts it
         * to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise NoSuchMethodException,
         * IllegalAccessException and NoSuchFieldException map to the matching Error, anything else
         * to IncompatibleClassChangeError, with the cause or the exception itself attached.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to T lets a checked Throwable escape a method that declares none, and
         * the RuntimeException return type lets callers write throw pass(e).
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}

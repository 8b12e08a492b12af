/*
 * Copies accounts from a legacy source into the account store. migrateWithProgress pages through
 * the source by row offset and hands each record to migrateAccount. migrateAccount checks the HMAC
 * username, UUID and premium-UUID indexes for an existing row, then inserts a snapshot, a
 * credential and events. A runtime failure on one row is tallied rather than thrown. The fixed
 * strings used as hash prefixes and log text come from the textN methods, each of which decodes
 * its characters through a method handle to a, caches the first call site or link error in a
 * shared CallSiteLinkage slot, and returns that on later calls.
 */
package app.migration;

import app.text.normalize.TextNormalizer;

import auth4.HmacSigner;

import account.AccountSnapshot;

import policy.PasswordPolicy;

import event.AccountEventType;

import log.LogCategory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import app.store.AccountStore;

import legacy.AccountRecord;

import backend.AuthBackend;

import report.ImportSummary;

import source.AccountSource;

/**
 * Reads legacy rows from an {@link AccountSource} and writes normalized
 * account rows into the account store.
 * A username or UUID that already exists in the target is skipped. Each
 * source is read page by page.
 */
public final class Importer {

    /**
     * Target of the duplicate lookups, the insert, the per-account events and the run-level
     * summary log.
     */
    private final AccountStore accountStore;
    /**
     * Keyed signer behind every index hash; lookups and inserts must share it, or existing rows
     * are not recognised as duplicates.
     */
    private final HmacSigner hasher;
    /**
     * Supplies the fallback credential timestamp and the time on every log event.
     */
    private final Clock clock;
    /**
     * Copied into each AccountSnapshot this importer writes.
     */
    private final String serverName;

    /**
     * Creates an importer targeting the given account store.
     *
     * @param accountStore the storage gateway to write migrated accounts to
     * @param hasher       the HMAC signer for computing index hashes
     * @param clock        the system clock
     * @param serverName   the server name recorded on imported accounts
     */
    public Importer(AccountStore accountStore, HmacSigner hasher, Clock clock,
                    String serverName) {
        this.accountStore = accountStore;
        this.hasher = hasher;
        this.clock = clock;
        this.serverName = serverName;
    }

    /**
     * Process one legacy account: normalize the username, skip it if the
     * username or UUID already exists or if its premium UUID is already
     * claimed, hash the indexes, and write the {@link AccountSnapshot}
     * plus {@link PasswordPolicy}. Returns {@code true} when a new row was
     * actually written, {@code false} for a skip.
     */
    private boolean migrateAccount(AccountRecord legacy, AuthBackend source) {
        // The normalized key is both stored and hashed for the username index, so two legacy names
        // that normalize to the same key count as duplicates and the second one is skipped.
        String normalized = TextNormalizer.normalizeKey(legacy.username());
        var activeUuid = legacy.activeUuid();
        // Skip the usual suspects: this username or UUID already exists, or another account already claims this premium UUID.
        byte[] usernameHash = usernameHash(hasher, normalized);
        byte[] uuidHash = uuidHash(hasher, activeUuid);
        if (accountStore.findByUsernameHash(usernameHash).isPresent()
                || accountStore.findByUuidHash(uuidHash).isPresent()) {
            return false;
        }
        // The premium UUID is hashed with the text8() prefix but searched through the UUID index;
        // any existing match skips the account.
        if (legacy.premiumUuid().isPresent()) {
            byte[] premiumHash = hasher.hmacBytes(text8() + legacy.premiumUuid().get());
            if (accountStore.findByUuidHash(premiumHash).isPresent()) {
                return false;
            }
        }
        // A fresh random id is made for each written account, so reruns are kept from duplicating
        // by the hash checks above, not by this id.
        var gigauthId = UUID.randomUUID();
        // Optional.of throws NullPointerException when offlineUuid or lastLoginAt is null. This
        // happens before insertAccount, so nothing is written and migrateWithProgress counts the
        // row as failed.
        var snapshot = new AccountSnapshot(
                gigauthId, legacy.username(), normalized, activeUuid,
                legacy.premiumUuid(), Optional.of(legacy.offlineUuid()), legacy.accountType(),
                legacy.registeredAt(), Optional.of(legacy.lastLoginAt()),
                Optional.empty(), serverName, 1);
        // Example: a lastLoginAt of exactly Instant.EPOCH is not after EPOCH, so the clock's
        // current time is used. This one createdAt dates both the credential and the LOGIN event.
        Instant createdAt = legacy.lastLoginAt().isAfter(Instant.EPOCH) ? legacy.lastLoginAt() : clock.instant();
        // Hash, algorithm and parameters are carried over unchanged; nothing here rehashes the
        // password.
        var credential = new PasswordPolicy(
                gigauthId, legacy.passwordHash(), legacy.hashAlgorithm(),
                legacy.hashParameters(), createdAt, false);
        accountStore.insertAccount(snapshot, credential,
                usernameHash, uuidHash);
        // Bring over the last known IP as a LOGIN event; the source address itself is never copied in plaintext — only its HMAC goes in.
        if (legacy.lastIp().isPresent() && !legacy.lastIp().get().isBlank()) {
            // The isBlank check above keeps an empty or all-whitespace address from being hashed.
            byte[] ipHash = ipHash(hasher, legacy.lastIp().get());
            accountStore.recordEvent(gigauthId, ipHash, AccountEventType.LOGIN, true, createdAt);
        }
        // The per-account entry uses text10() and appends the backend passed in after the text11()
        // string.
        accountStore.logEvent(gigauthId, LogCategory.MIGRATION,
                text10(), text11() + source, clock.instant());
        return true;
    }

    /** The username index hash, as written for every imported account. */
    public static byte[] usernameHash(HmacSigner hasher, String normalizedName) {
        // The text6() string is prepended before hashing, so any lookup must build exactly the
        // same input to match the stored bytes.
        return hasher.hmacBytes(text6() + normalizedName);
    }

    /** The UUID index hash, as written for every imported account. */
    public static byte[] uuidHash(HmacSigner hasher, UUID uuid) {
        // The UUID enters the hash through its toString form, after the text7() string.
        return hasher.hmacBytes(text7() + uuid);
    }

    /** The IP index hash, as written with the LOGIN event of an imported or registered account. */
    public static byte[] ipHash(HmacSigner hasher, String ip) {
        // Trimming first means surrounding whitespace does not change the hash. A null ip throws
        // NullPointerException.
        return hasher.hmacBytes(text9() + ip.trim());
    }

    /**
     * Runs {@link #migrateWithProgress} with no callback —
     * the one-shot entry point for a plain import.
     */
    public ImportSummary migrate(Connection conn, AccountSource source,
                                 int batchSize) throws SQLException {
        // A null callback is allowed because migrateWithProgress checks for it before each call.
        return migrateWithProgress(conn, source, batchSize, null);
    }

    /**
     * Stream {@code source} one {@code batchSize} page at a time until it
     * runs dry, migrating every account that processes cleanly. Any single account that
     * throws is counted as a failure and skipped without killing the run. An optional
     * {@link Consumer} receives the running totals after each batch.
     * Logs a migration event with the totals at the end and returns
     * a {@link ImportSummary} tally of scanned/imported/skipped/failed.
     */
    public ImportSummary migrateWithProgress(Connection conn, AccountSource source,
                            int batchSize, Consumer<MigrationStats> statsCallback) throws SQLException {
        long offset = 0, scanned = 0, imported = 0, skipped = 0, failed = 0;
        while (true) {
            // The loop ends only on an empty page, so a short final page still costs one more
            // query. For example, batchSize 500 over 620 rows loads 500 at offset 0, then 120 at
            // offset 500, then an empty page at offset 620. An SQLException here ends the run
            // without the summary log.
            var batch = source.loadAccounts(conn, offset, batchSize);
            if (batch.isEmpty()) {
                break;
            }
            for (AccountRecord legacy : batch) {
                scanned++;
                // Only RuntimeException is counted as failed. An Error, such as a LinkageError
                // raised through the textN helpers, escapes and ends the whole run.
                try {
                    if (migrateAccount(legacy, source.getBackend())) {
                        imported++;
                    } else {
                        skipped++;
                    }
                } catch (RuntimeException e) {
                    failed++;
                }
            }
            // Advancing by the rows actually returned, not by batchSize, walks a source without
            // gaps even when it returns fewer rows than asked.
            offset += batch.size();
            // Totals are cumulative and are sent after each non-empty batch, never after the final
            // empty page.
            if (statsCallback != null) {
                statsCallback.accept(new MigrationStats(scanned, imported, skipped, failed));
            }
        }
        // A null account id makes this a run-level entry. Its text interleaves five textN()
        // strings with the backend and the four counters.
        accountStore.logEvent(null, LogCategory.MIGRATION,
                text0(), text5() + source.getBackend()
                + text4() + scanned + text3()
                + imported + text2() + skipped + text1() + failed,
                clock.instant());
        // Each scanned row increments exactly one of imported, skipped or failed, so scanned
        // always equals their sum.
        return new ImportSummary(source.getBackend(), scanned, imported, skipped, failed);
    }

    /** Incremental import progress snapshot. */
    public record MigrationStats(long scanned, long imported, long skipped, long failed) {
        private static int seed = (int) System.nanoTime();
    }

    private static int seed = (int) System.nanoTime();
    /**
     * Every decoded character depends on this key, and the key mixes in the hashCode of the fully
     * qualified class name. Renaming or moving Importer therefore changes every string from
     * text0() to text11().
     */
    private static int key = (13805 + 14070) ^ 0xb7966f20 ^ Importer.class.getName().hashCode();

    // Decodes an encoded string constant into a constant call site.
    private static CallSite a(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type,
            String encoded,
            int mask,
            int shift,
            int salt) {
        // Only the encoded characters and the three ints shape the result; lookup, name and type
        // are ignored. The new String is bound as a constant handle, so the site's target always
        // returns it.
        char[] chars = encoded.toCharArray();
        // Depends only on length and salt. For example, text0 passes six characters and salt 8,
        // giving 48 at every position.
        int offset = chars.length * salt;
        for (int i = 0; i < chars.length; i++) {
            // The char cast keeps the low 16 bits of the int mask before the XOR.
            chars[i] ^= (char) (key ^ (i * mask) ^ (i >> shift) ^ offset);
        }
        return new ConstantCallSite(MethodHandles.constant(String.class, new String(chars)));
    }

    /**
     * Slot 0 belongs to this method alone. The link result or the LinkageError is kept there, so a
     * failed link is rethrown on later calls instead of retried.
     */
    private static String text0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u01dc\u01d5\u01da\u01d2\u01c7\u01cc", 3, 2, 8), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly the ()String type, which site() has already checked
            // against the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows whatever the target raises as is, checked throwables included.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to a, shared by every textN method.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Importer.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // The reflective exception is turned into the matching LinkageError so it can be
                // cached and rethrown like any other link failure.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get() throws the cached error here if the lookup failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match a's parameter list exactly, or findStatic fails with NoSuchMethodException.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class);
    }

    private static MethodType stringType(){
        // The type every linked target must have; site() compares against it.
        return MethodType.methodType(String.class);
    }

    /**
     * Slot 2. Its string is placed just before the failed count in the run summary.
     */
    private static String text1() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u0183\u01cb\u01ca\u01c0\u01cb\u01c0\u01c7\u019c", 2, 4, 6), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 3. Its string precedes the skipped count in the run summary.
     */
    private static String text2() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u0118\u0149\u0143\u0177\u017c\u0102\u0105\u0132\u0178", 14, 3, 19), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4. Its string precedes the imported count.
     */
    private static String text3() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u013f\u0176\u0166\u0147\u014c\u015d\u012f\u0122\u0116\u0143", 12, 3, 14), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5. Its string precedes the scanned count.
     */
    private static String text4() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u017c\u0124\u013c\u0125\u0120\u011f\u011c\u0106\u0151", 7, 1, 23), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6. Its string opens the summary text, before the backend.
     */
    private static String text5() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u0163\u0175\u0172\u016a\u0152\u014f\u0112", 10, 4, 20), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7. Its string is the username-hash prefix; changing its encoded arguments changes every
     * username index.
     */
    private static String text6() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u01dc\u01d9\u01cb\u01c9\u01a0", 10, 6, 9), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8. Its string is the UUID-hash prefix.
     */
    private static String text7() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u01ab\u01a2\u01a5\u01a1\u01c0", 9, 5, 13), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9. Its string is the premium-UUID hash prefix.
     */
    private static String text8() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u01e5\u01e9\u01e1\u01d0\u019b", 12, 2, 3), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10. Its string is the IP-hash prefix.
     */
    private static String text9() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u01bd\u01a0\u01e6", 4, 3, 25),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11. Its string is passed as the per-account log's separate text argument.
     */
    private static String text10() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u01d0\u01db\u01d2\u01d4\u01c3\u01ca", 1, 2, 10), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12. Its string precedes the backend in the per-account log text.
     */
    private static String text11() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u0192\u0180\u0189\u01b8\u01b8\u01c0\u018b", 14, 1, 18), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {
        /**
         * Thirteen slots cover indexes 0 to 12: slot 1 holds the handle to a, and slots 0 and 2 to
         * 12 hold text0 to text11.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet lets the first thread to store win a race. Losing threads discard
            // their result and return the stored one, so all callers see the same value or error.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the expected MethodType. The result must be a CallSite whose
                // target has exactly that type.
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite site)) {
                    throw new ClassCastException();
                }
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup. Its result is then sent
                // through an identity handle of the class in arguments[2], which converts it or
                // fails.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError already carried as the cause is returned unchanged.
            if (exception.getCause() instanceof LinkageError error) {
                return error;
            }
            // Starts from IncompatibleClassChangeError and narrows it for access, method or field
            // failures. The cause is set to the original exception or to its own cause.
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

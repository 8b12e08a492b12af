/*
 * Every public method borrows a pooled connection through withConnection, either for one statement
 * or, through transaction, for several that commit or roll back together. Callers pass the HMAC
 * index hashes, and the store only compares them as bytes. All values go through prepare, which
 * turns enums and UUIDs into text and instants into epoch milliseconds; the readers turn them
 * back. initialize must run once against a new database before any other call, because the other
 * methods assume the tables exist. Upserts go through save, which tries an UPDATE first and falls
 * back to an INSERT.
 */
package app.storage.sql;

import account.AccountSnapshot;
import account.AccountType;
import app.crypto.envelope.AeadEnvelopeCipher;
import app.error.StoreException;
import app.sql.DbValues;
import app.store.AccountStore;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.pool.HikariPool;
import contact.ContactInfo;
import database.DatabaseSettings;
import event.AccountEventType;
import hash.HashAlgorithm;
import log.LogCategory;
import mfa.MfaSettings;
import policy.PasswordPolicy;
import punishment.PunishmentType;
import server.ServerEntry;
import session2.Session;
import storage.DatabaseType;
import verification.VerificationCode;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The account store over JDBC, through a HikariCP pool: a SQLite file or a MySQL-protocol server.
 * Rows are found through the index hashes the callers pass in. Instants are stored as epoch
 * milliseconds. With a cipher and encryptIdentifiers on, an account's names and UUIDs are stored as
 * envelopes bound to the column and the account id.
 */
public final class SqlStorageGateway implements AccountStore {
    /** One table per kind of row, in SQL that both SQLite and MySQL/MariaDB accept. */
    private static final List<String> SCHEMA = List.of(
            """
            CREATE TABLE IF NOT EXISTS accounts (
              account_id VARCHAR(36) NOT NULL PRIMARY KEY,
              username_hash VARBINARY(64) NOT NULL UNIQUE,
              uuid_hash VARBINARY(64) NOT NULL UNIQUE,
              current_name VARCHAR(512) NOT NULL,
              normalized_name VARCHAR(512) NOT NULL,
              active_uuid VARCHAR(512) NOT NULL,
              premium_uuid VARCHAR(512),
              offline_uuid VARCHAR(512),
              account_type VARCHAR(16) NOT NULL,
              registered_at BIGINT NOT NULL,
              last_login_at BIGINT,
              locked_until BIGINT,
              key_id VARCHAR(128) NOT NULL,
              row_version INT NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS credentials (
              account_id VARCHAR(36) NOT NULL PRIMARY KEY,
              password_hash VARCHAR(512) NOT NULL,
              algorithm VARCHAR(32) NOT NULL,
              hash_parameters VARCHAR(512),
              created_at BIGINT NOT NULL,
              requires_password_change BOOLEAN NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS totp_settings (
              account_id VARCHAR(36) NOT NULL PRIMARY KEY,
              enabled BOOLEAN NOT NULL,
              encrypted_secret VARCHAR(1024),
              updated_at BIGINT NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS recovery_codes (
              account_id VARCHAR(36) NOT NULL,
              code_hash VARBINARY(64) NOT NULL,
              created_at BIGINT NOT NULL,
              used_at BIGINT,
              PRIMARY KEY (account_id, code_hash))""",
            """
            CREATE TABLE IF NOT EXISTS sessions (
              session_id VARCHAR(36) NOT NULL PRIMARY KEY,
              account_id VARCHAR(36) NOT NULL,
              token_hash VARBINARY(64) NOT NULL UNIQUE,
              ip_index VARBINARY(64),
              account_type VARCHAR(16) NOT NULL,
              created_at BIGINT NOT NULL,
              expires_at BIGINT NOT NULL,
              last_seen_at BIGINT NOT NULL,
              revoked BOOLEAN NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS contacts (
              account_id VARCHAR(36) NOT NULL PRIMARY KEY,
              email_encrypted VARCHAR(1024),
              email_verified BOOLEAN NOT NULL,
              discord_id VARCHAR(64),
              discord_verified BOOLEAN NOT NULL,
              preferred_method VARCHAR(32) NOT NULL,
              updated_at BIGINT NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS verification_codes (
              account_id VARCHAR(36) NOT NULL PRIMARY KEY,
              code_hash VARCHAR(512) NOT NULL,
              method VARCHAR(32) NOT NULL,
              expires_at BIGINT NOT NULL,
              attempts INT NOT NULL,
              resend_count INT NOT NULL,
              last_sent_at BIGINT NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS login_events (
              event_id VARCHAR(36) NOT NULL PRIMARY KEY,
              account_id VARCHAR(36),
              ip_hash VARBINARY(64),
              event_type VARCHAR(32) NOT NULL,
              success BOOLEAN,
              reason VARCHAR(1024),
              actor VARCHAR(1024),
              created_at BIGINT NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS servers (
              server_name VARCHAR(128) NOT NULL PRIMARY KEY,
              last_seen_at BIGINT NOT NULL)""",
            """
            CREATE TABLE IF NOT EXISTS punishments (
              punishment_id VARCHAR(36) NOT NULL PRIMARY KEY,
              account_id VARCHAR(36) NOT NULL,
              punishment_type VARCHAR(16) NOT NULL,
              reason VARCHAR(1024),
              occurred_at BIGINT NOT NULL)""");

    /** The tables whose rows belong to one account and go with it. */
    private static final List<String> ACCOUNT_TABLES = List.of(
            "credentials", "totp_settings", "recovery_codes", "sessions", "contacts", "verification_codes",
            "accounts");

    /**
     * The pool; each helper call takes one connection and returns it when done.
     */
    private final HikariDataSource dataSource;
    private final Optional<AeadEnvelopeCipher> identifierCipher;
    private final boolean encryptIdentifiers;

    public SqlStorageGateway(
            DatabaseSettings settings, Optional<AeadEnvelopeCipher> identifierCipher, boolean encryptIdentifiers) {
        this.identifierCipher = identifierCipher;
        // Encryption is on only when a cipher is present, so the orElseThrow calls in identifier
        // never fail while encryptIdentifiers is true.
        this.encryptIdentifiers = identifierCipher.isPresent() && encryptIdentifiers;
        HikariConfig config = new HikariConfig();
        config.setMaximumPoolSize(settings.maximumPoolSize());
        // Hikari takes the timeout in milliseconds, hence toMillis.
        config.setConnectionTimeout(settings.connectionTimeout().toMillis());
        if (settings.type() == DatabaseType.SQLITE) {
            config.setDriverClassName("org.sqlite.JDBC");
            // An absolute path, so the database file does not depend on the working directory.
            config.setJdbcUrl("jdbc:sqlite:" + settings.sqliteFile().toAbsolutePath());
            if (settings.sqliteWal()) {
                config.addDataSourceProperty("journal_mode", "WAL");
            }
            // SQLite's busy timeout, in milliseconds, for waiting on a locked file.
            config.addDataSourceProperty("busy_timeout", String.valueOf(settings.sqliteBusyTimeout().toMillis()));
        } else {
            config.setDriverClassName("com.mysql.cj.jdbc.Driver");
            config.setJdbcUrl("jdbc:mysql://" + settings.host() + ":" + settings.port() + "/" + settings.database());
            config.setUsername(settings.username());
            config.setPassword(settings.password());
            // Three cases: TLS off gives DISABLED; TLS with server certificate checks gives
            // VERIFY_CA; TLS without those checks gives REQUIRED.
            config.addDataSourceProperty("sslMode",
                    !settings.tls() ? "DISABLED" : settings.verifyServerCertificate() ? "VERIFY_CA" : "REQUIRED");
        }
        try {
            // Creating the pool opens connections at once, so a bad URL or bad credentials fail
            // here, not on the first query.
            this.dataSource = new HikariDataSource(config);
        } catch (HikariPool.PoolInitializationException e) {
            // The pool's own exception is dropped and its cause is wrapped in a StoreException.
            throw new StoreException("Cannot open the account store", e.getCause());
        }
    }

    @Override
    public void initialize() {
        // Runs the CREATE statements in list order on one statement object; IF NOT EXISTS makes
        // repeated calls harmless.
        withConnection(connection -> {
            try (Statement statement = connection.createStatement()) {
                for (String table : SCHEMA) {
                    statement.execute(table);
                }
            }
            return null;
        });
    }

    @Override
    public Optional<AccountSnapshot> findByUsernameHash(byte[] usernameHash) {
        return queryOne("SELECT * FROM accounts WHERE username_hash = ?", this::readAccount, usernameHash);
    }

    @Override
    public Optional<AccountSnapshot> findByUuidHash(byte[] uuidHash) {
        return queryOne("SELECT * FROM accounts WHERE uuid_hash = ?", this::readAccount, uuidHash);
    }

    @Override
    public Optional<AccountSnapshot> findSessionById(UUID userId) {
        // Despite the method's name, this reads the accounts table by account id.
        return queryOne("SELECT * FROM accounts WHERE account_id = ?", this::readAccount, userId);
    }

    @Override
    public Optional<PasswordPolicy> findPlayerById(UUID userId) {
        // The account's credential row, or empty when it has none.
        return queryOne("SELECT * FROM credentials WHERE account_id = ?", SqlStorageGateway::readCredential, userId);
    }

    @Override
    public void insertAccount(
            AccountSnapshot snapshot, PasswordPolicy credential, byte[] usernameHash, byte[] uuidHash) {
        UUID id = snapshot.accountId();
        // Account and credential are written in one transaction, so a unique clash on either index
        // hash rolls back both and surfaces as a StoreException.
        transaction(connection -> {
            // Name and UUID columns go through identifier, so they are enveloped when encryption
            // is on; an absent premium or offline UUID is stored as NULL.
            update(connection, """
                INSERT INTO accounts (account_id, username_hash, uuid_hash, current_name, normalized_name,
                  active_uuid, premium_uuid, offline_uuid, account_type, registered_at, last_login_at,
                  locked_until, key_id, row_version)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""",
                    id, usernameHash, uuidHash,
                    identifier("current_name", id, snapshot.currentName()),
                    identifier("normalized_name", id, snapshot.normalizedName()),
                    identifier("active_uuid", id, snapshot.activeUuid()),
                    identifier("premium_uuid", id, snapshot.premiumUuid().orElse(null)),
                    identifier("offline_uuid", id, snapshot.offlineUuid().orElse(null)),
                    snapshot.accountType(), snapshot.registeredAt(), snapshot.lastLoginAt().orElse(null),
                    snapshot.lockedUntil().orElse(null), snapshot.keyId(), snapshot.version());
            // The columns are listed with account_id last so that credentialValues can feed both
            // this insert and save, which needs its key value last.
            update(connection, """
                INSERT INTO credentials (password_hash, algorithm, hash_parameters, created_at,
                  requires_password_change, account_id)
                VALUES (?, ?, ?, ?, ?, ?)""", credentialValues(credential));
            return null;
        });
    }

    @Override
    public void savePlayer(PasswordPolicy record) {
        // An upsert keyed by account_id, through save.
        save("credentials", "account_id",
                List.of("password_hash", "algorithm", "hash_parameters", "created_at", "requires_password_change"),
                credentialValues(record));
    }

    @Override
    public void setLastLogin(UUID userId, Instant lastLoginAt) {
        // An unknown account id updates no row and raises no error.
        update("UPDATE accounts SET last_login_at = ? WHERE account_id = ?", lastLoginAt, userId);
    }

    @Override
    public void setLockedUntil(UUID userId, Optional<Instant> lockedUntil) {
        // An empty Optional writes NULL and so clears the lock.
        update("UPDATE accounts SET locked_until = ? WHERE account_id = ?", lockedUntil.orElse(null), userId);
    }

    @Override
    public void setMfaEnabled(UUID userId, boolean enabled) {
        // Updates only an existing TOTP row; without one nothing changes and no row is created.
        update("UPDATE totp_settings SET enabled = ? WHERE account_id = ?", enabled, userId);
    }

    @Override
    public void setAccountType(UUID userId, AccountType type) {
        update("UPDATE accounts SET account_type = ? WHERE account_id = ?", type, userId);
    }

    @Override
    public void setAccountId(UUID sessionId, UUID userId) {
        // Moves a session row to another account; an unknown session id changes nothing.
        update("UPDATE sessions SET account_id = ? WHERE session_id = ?", userId, sessionId);
    }

    /** Stores the snapshot's active UUID with its new index hash. */
    @Override
    public void rotateSessionSecret(AccountSnapshot snapshot, byte[] secretHash) {
        // The UUID is re-enveloped for the active_uuid column and this account, and the new hash
        // replaces uuid_hash; that column is unique, so a hash already in use fails the update.
        UUID id = snapshot.accountId();
        update("UPDATE accounts SET active_uuid = ?, uuid_hash = ? WHERE account_id = ?",
                identifier("active_uuid", id, snapshot.activeUuid()), secretHash, id);
    }

    /** Deletes the account with its credential, TOTP, codes, sessions and contact; events stay. */
    @Override
    public void deletePlayer(UUID userId) {
        transaction(connection -> {
            // Deletes run in ACCOUNT_TABLES order with accounts last, in one transaction;
            // login_events and punishments are not in that list, so their rows stay.
            for (String table : ACCOUNT_TABLES) {
                update(connection, "DELETE FROM " + table + " WHERE account_id = ?", userId);
            }
            return null;
        });
    }

    @Override
    public void saveSecurityKey(Session key) {
        // An upsert keyed by session_id, which is why the session id is passed as the last value.
        save("sessions", "session_id",
                List.of("account_id", "token_hash", "ip_index", "account_type", "created_at", "expires_at",
                        "last_seen_at", "revoked"),
                key.accountId(), key.tokenHash(), key.ipIndex().orElse(null), key.accountType(), key.createdAt(),
                key.expiresAt(), key.lastSeenAt(), key.revoked(), key.sessionId());
    }

    @Override
    public Optional<Session> findSecurityKeyByHash(byte[] credentialId) {
        return queryOne("SELECT * FROM sessions WHERE token_hash = ?", SqlStorageGateway::readSession, credentialId);
    }

    @Override
    public List<Session> listSecurityKeys(UUID userId) {
        // A row limit of 0 returns every session of the account, oldest first.
        return query("SELECT * FROM sessions WHERE account_id = ? ORDER BY created_at", 0,
                SqlStorageGateway::readSession, userId);
    }

    @Override
    public int countSecurityKeys(UUID userId) {
        return count("SELECT COUNT(*) FROM sessions WHERE account_id = ?", userId);
    }

    /** The number of accounts with an event from the given IP hash. */
    @Override
    public int countSessionsByTokenHash(byte[] ipHash) {
        // COUNT(DISTINCT) skips rows whose account_id is NULL, so entries logged without an
        // account do not count.
        return count("SELECT COUNT(DISTINCT account_id) FROM login_events WHERE ip_hash = ?", ipHash);
    }

    /** Stores an event of the account from an IP hash, with whether it succeeded. */
    @Override
    public void recordEvent(
            UUID userId,
            byte[] ipHash,
            AccountEventType type,
            boolean success,
            Instant createdAt) {
        // Each event gets a random id; reason and actor stay NULL.
        update("""
            INSERT INTO login_events (event_id, account_id, ip_hash, event_type, success, created_at)
            VALUES (?, ?, ?, ?, ?, ?)""",
                UUID.randomUUID(), userId, ipHash, type, success, createdAt);
    }

    @Override
    public Optional<MfaSettings> findMfaSettings(UUID userId) {
        // A NULL encrypted_secret becomes an empty Optional.
        return queryOne("SELECT * FROM totp_settings WHERE account_id = ?", rs -> new MfaSettings(
                uuid(rs, "account_id"), rs.getBoolean("enabled"), Optional.ofNullable(rs.getString("encrypted_secret")),
                DbValues.readInstant(rs, "updated_at")), userId);
    }

    @Override
    public void saveMfaSettings(MfaSettings settings) {
        // An upsert keyed by account_id, so each account keeps one TOTP row.
        save("totp_settings", "account_id", List.of("enabled", "encrypted_secret", "updated_at"),
                settings.enabled(), settings.encryptedSecret().orElse(null), settings.updatedAt(), settings.accountId());
    }

    @Override
    public void deleteMfaSettings(UUID userId) {
        update("DELETE FROM totp_settings WHERE account_id = ?", userId);
    }

    @Override
    public Optional<ContactInfo> findDeviceBinding(UUID userId) {
        // NULL email or Discord columns become empty Optionals.
        return queryOne("SELECT * FROM contacts WHERE account_id = ?", rs -> new ContactInfo(
                uuid(rs, "account_id"), Optional.ofNullable(rs.getString("email_encrypted")),
                rs.getBoolean("email_verified"), Optional.ofNullable(rs.getString("discord_id")),
                rs.getBoolean("discord_verified"), rs.getString("preferred_method"),
                DbValues.readInstant(rs, "updated_at")), userId);
    }

    @Override
    public void saveDeviceBinding(ContactInfo binding) {
        save("contacts", "account_id",
                List.of("email_encrypted", "email_verified", "discord_id", "discord_verified", "preferred_method",
                        "updated_at"),
                binding.emailEncrypted().orElse(null), binding.emailVerified(), binding.discordId().orElse(null),
                binding.discordVerified(), binding.preferredMethod(), binding.updatedAt(), binding.accountId());
    }

    @Override
    public void deleteDeviceBinding(UUID userId) {
        update("DELETE FROM contacts WHERE account_id = ?", userId);
    }

    @Override
    public Optional<VerificationCode> findTokenRecord(UUID userId) {
        return queryOne("SELECT * FROM verification_codes WHERE account_id = ?", rs -> new VerificationCode(
                uuid(rs, "account_id"), rs.getString("code_hash"), rs.getString("method"),
                DbValues.readInstant(rs, "expires_at"), rs.getInt("attempts"), rs.getInt("resend_count"),
                DbValues.readInstant(rs, "last_sent_at")), userId);
    }

    @Override
    public void saveTokenRecord(VerificationCode token) {
        // account_id is the primary key, so saving a new code for an account replaces its previous
        // one.
        save("verification_codes", "account_id",
                List.of("code_hash", "method", "expires_at", "attempts", "resend_count", "last_sent_at"),
                token.codeHash(), token.method(), token.expiresAt(), token.attempts(), token.resendCount(),
                token.lastSentAt(), token.accountId());
    }

    @Override
    public void deleteTokenRecords(UUID userId) {
        update("DELETE FROM verification_codes WHERE account_id = ?", userId);
    }

    @Override
    public void deleteExpiredTokens(Instant expiresAt) {
        // The comparison is strict: a code expiring exactly at the given instant is kept.
        update("DELETE FROM verification_codes WHERE expires_at < ?", expiresAt);
    }

    /** Drops the account's recovery codes and stores the new ones, unused, created at the instant. */
    @Override
    public void replaceRecoveryCodes(UUID userId, List<byte[]> codeHashes, Instant createdAt) {
        // The delete and the inserts share one transaction; a duplicate hash in the list breaks
        // the primary key and rolls everything back, leaving the old codes in place.
        transaction(connection -> {
            update(connection, "DELETE FROM recovery_codes WHERE account_id = ?", userId);
            for (byte[] hash : codeHashes) {
                update(connection, "INSERT INTO recovery_codes (account_id, code_hash, created_at) VALUES (?, ?, ?)",
                        userId, hash, createdAt);
            }
            return null;
        });
    }

    /** Marks the code used when it is the account's and still unused; true only for that one call. */
    @Override
    public boolean consumeRecoveryCode(UUID userId, byte[] codeHash, Instant usedAt) {
        // Only a row that is still unused matches, so an already used or unknown code updates 0
        // rows and returns false; the used_at IS NULL condition also lets just one of two racing
        // calls succeed.
        return update("""
            UPDATE recovery_codes SET used_at = ?
            WHERE account_id = ? AND code_hash = ? AND used_at IS NULL""", usedAt, userId, codeHash) == 1;
    }

    /** Stores a log entry; the account id may be null for entries about no single account. */
    @Override
    public void logEvent(UUID userId, LogCategory type, String reason, String actor, Instant createdAt) {
        // ip_hash and success stay NULL for these entries.
        update("""
            INSERT INTO login_events (event_id, account_id, event_type, reason, actor, created_at)
            VALUES (?, ?, ?, ?, ?, ?)""",
                UUID.randomUUID(), userId, type, reason, actor, createdAt);
    }

    @Override
    public List<ServerEntry> listRecentServers(int maximumNodes) {
        // Newest servers first, capped at maximumNodes rows; 0 returns them all.
        return query("SELECT * FROM servers ORDER BY last_seen_at DESC", maximumNodes,
                SqlStorageGateway::readServer);
    }

    @Override
    public Optional<ServerEntry> findServerByName(String name) {
        return queryOne("SELECT * FROM servers WHERE server_name = ?", SqlStorageGateway::readServer, name);
    }

    @Override
    public void saveServer(ServerEntry node) {
        // An upsert keyed by server name that refreshes only last_seen_at.
        save("servers", "server_name", List.of("last_seen_at"), node.lastSeenAt(), node.name());
    }

    @Override
    public void recordPunishment(UUID userId, PunishmentType type, String reason, Instant occurredAt) {
        // Each punishment gets a random id, and punishments are never updated here.
        update("""
            INSERT INTO punishments (punishment_id, account_id, punishment_type, reason, occurred_at)
            VALUES (?, ?, ?, ?, ?)""",
                UUID.randomUUID(), userId, type, reason, occurredAt);
    }

    /** Deletes the events created before the instant, at most batchSize rows per statement. */
    @Override
    public void deleteOldLoginEvents(Instant createdBefore, int batchSize) {
        // Each round selects up to batchSize of the oldest ids and deletes them by an IN list, one
        // placeholder per id, and the loop ends when a select finds none. With 2500 old rows and a
        // batch of 1000, rounds delete 1000, 1000 and 500 rows. Each round uses its own
        // connection, not one transaction, and a batchSize of 0 deletes everything in one round.
        while (true) {
            List<String> ids = query("SELECT event_id FROM login_events WHERE created_at < ? ORDER BY created_at",
                    batchSize, rs -> rs.getString("event_id"), createdBefore);
            if (ids.isEmpty()) {
                return;
            }
            update("DELETE FROM login_events WHERE event_id IN ("
                    + ids.stream().map(id -> "?").collect(Collectors.joining(", ")) + ")", ids.toArray());
        }
    }

    /** The accounts with an event from the given IP hash. */
    @Override
    public List<AccountSnapshot> findSessionsByKeyHash(byte[] credentialHash) {
        // A subquery on login_events, so an account counts once however many events it has; events
        // whose account row is gone match nothing.
        return query("""
            SELECT * FROM accounts
            WHERE account_id IN (SELECT account_id FROM login_events WHERE ip_hash = ?)""", 0,
                this::readAccount, credentialHash);
    }

    /** The UUID index hash the account is found by. */
    @Override
    public Optional<byte[]> findPlayerKey(UUID userId) {
        // The stored index hash bytes, returned as read.
        return queryOne("SELECT uuid_hash FROM accounts WHERE account_id = ?", rs -> rs.getBytes("uuid_hash"), userId);
    }

    @Override
    public int countLoginEventsSince(Instant since) {
        // Counts events at or after the instant, since the comparison includes it.
        return count("SELECT COUNT(*) FROM login_events WHERE created_at >= ?", since);
    }

    @Override
    public void close() {
        dataSource.close();
    }

    /**
     * Value order matches the credentials column lists in insertAccount and save, with the account
     * id last as the key.
     */
    private static Object[] credentialValues(PasswordPolicy credential) {
        return new Object[] {credential.passwordHash(), credential.algorithm(), credential.hashParameters(),
                credential.createdAt(), credential.requiresPasswordChange(), credential.accountId()};
    }

    /**
     * Each identifier column is decrypted with its own column name and the row's account id, the
     * same pair used when it was written. The NOT NULL columns use orElseThrow, while the premium
     * and offline UUIDs may be absent.
     */
    private AccountSnapshot readAccount(ResultSet rs) throws SQLException {
        UUID id = uuid(rs, "account_id");
        return new AccountSnapshot(
                id,
                identifier(rs, "current_name", id).orElseThrow(),
                identifier(rs, "normalized_name", id).orElseThrow(),
                UUID.fromString(identifier(rs, "active_uuid", id).orElseThrow()),
                identifier(rs, "premium_uuid", id).map(UUID::fromString),
                identifier(rs, "offline_uuid", id).map(UUID::fromString),
                AccountType.valueOf(rs.getString("account_type")),
                DbValues.readInstant(rs, "registered_at"),
                optionalInstant(rs, "last_login_at"),
                optionalInstant(rs, "locked_until"),
                rs.getString("key_id"),
                rs.getInt("row_version"));
    }

    private static PasswordPolicy readCredential(ResultSet rs) throws SQLException {
        // An algorithm name that is not a HashAlgorithm constant makes valueOf throw
        // IllegalArgumentException.
        return new PasswordPolicy(uuid(rs, "account_id"), rs.getString("password_hash"),
                HashAlgorithm.valueOf(rs.getString("algorithm")), rs.getString("hash_parameters"),
                DbValues.readInstant(rs, "created_at"), rs.getBoolean("requires_password_change"));
    }

    private static Session readSession(ResultSet rs) throws SQLException {
        return new Session(uuid(rs, "session_id"), uuid(rs, "account_id"), rs.getBytes("token_hash"),
                Optional.ofNullable(rs.getBytes("ip_index")), AccountType.valueOf(rs.getString("account_type")),
                DbValues.readInstant(rs, "created_at"), DbValues.readInstant(rs, "expires_at"),
                DbValues.readInstant(rs, "last_seen_at"), rs.getBoolean("revoked"));
    }

    private static ServerEntry readServer(ResultSet rs) throws SQLException {
        return new ServerEntry(rs.getString("server_name"), DbValues.readInstant(rs, "last_seen_at"));
    }

    /**
     * Used only on columns the schema declares NOT NULL, so the text is always present.
     */
    private static UUID uuid(ResultSet rs, String column) throws SQLException {
        return UUID.fromString(rs.getString(column));
    }

    private static Optional<Instant> optionalInstant(ResultSet rs, String column) throws SQLException {
        // SQL NULL is checked first, so readInstant only ever sees stored values.
        return rs.getObject(column) == null ? Optional.empty() : Optional.of(DbValues.readInstant(rs, column));
    }

    /** An identifier as stored: an envelope bound to its column and account, or the plain text. */
    private String identifier(String column, UUID accountId, Object value) {
        if (value == null || !encryptIdentifiers) {
            // A null value stays null, and with encryption off the value's toString text is
            // stored, so a UUID is saved in its usual hyphenated form.
            return value == null ? null : value.toString();
        }
        // The column name and the account id text are passed with the value, and reads must pass
        // the same pair to decrypt it.
        return identifierCipher.orElseThrow().encrypt(
                column, accountId.toString(), value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Optional<String> identifier(ResultSet rs, String column, UUID accountId) throws SQLException {
        Optional<String> stored = Optional.ofNullable(rs.getString(column));
        if (!encryptIdentifiers) {
            // With encryption off, the stored text is returned as is.
            return stored;
        }
        return stored.map(envelope -> new String(
                identifierCipher.orElseThrow().decrypt(column, accountId.toString(), envelope), StandardCharsets.UTF_8));
    }

    /** Updates the row with the key (the last value), or inserts it when there is none. */
    private void save(String table, String key, List<String> columns, Object... values) {
        // For servers, key server_name and columns [last_seen_at], this builds "UPDATE servers SET
        // last_seen_at = ? WHERE server_name = ?" and "INSERT INTO servers (last_seen_at,
        // server_name) VALUES (?, ?)". Both take the same value order, so the key's value must
        // come last.
        String update = "UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE " + key + " = ?";
        String insert = "INSERT INTO " + table + " (" + String.join(", ", columns) + ", " + key + ") VALUES ("
                + "?, ".repeat(columns.size()) + "?)";
        // || short-circuits, so the insert runs only when the update matched no row; both
        // statements share one transaction.
        transaction(connection -> update(connection, update, values) > 0 || update(connection, insert, values) > 0);
    }

    private int update(String sql, Object... values) {
        // Runs on its own pooled connection in autocommit mode and returns the affected row count.
        return withConnection(connection -> update(connection, sql, values));
    }

    private int count(String sql, Object... values) {
        // COUNT queries always return one row; the 0 default covers only an empty result.
        return queryOne(sql, rs -> rs.getInt(1), values).orElse(0);
    }

    private <T> Optional<T> queryOne(String sql, RowReader<T> reader, Object... values) {
        // Limits the result to one row, so a query that could match several returns only the
        // first.
        return query(sql, 1, reader, values).stream().findFirst();
    }

    /** The rows read, at most maxRows of them (0 for all). */
    private <T> List<T> query(String sql, int maxRows, RowReader<T> reader, Object... values) {
        return withConnection(connection -> {
            try (PreparedStatement statement = prepare(connection, sql, values)) {
                // In JDBC a max-rows value of 0 means no limit.
                statement.setMaxRows(maxRows);
                try (ResultSet rs = statement.executeQuery()) {
                    List<T> rows = new ArrayList<>();
                    // Every row is read into the list before the connection is released, so
                    // readers never touch a closed result set.
                    while (rs.next()) {
                        rows.add(reader.read(rs));
                    }
                    return rows;
                }
            }
        });
    }

    /**
     * Runs on the connection it is given, which lets a transaction issue several statements on one
     * connection.
     */
    private static int update(Connection connection, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, values)) {
            return statement.executeUpdate();
        }
    }

    /** UUIDs and enums go in as text, instants as epoch milliseconds. */
    private static PreparedStatement prepare(Connection connection, String sql, Object... values)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            // JDBC parameters start at 1, hence i + 1; byte arrays, strings, numbers and booleans
            // go to setObject unchanged.
            for (int i = 0; i < values.length; i++) {
                Object value = values[i];
                if (value instanceof Enum<?> constant) {
                    value = constant.name();
                } else if (value instanceof UUID) {
                    value = value.toString();
                } else if (value instanceof Instant instant) {
                    value = instant.toEpochMilli();
                }
                statement.setObject(i + 1, value);
            }
            return statement;
        } catch (SQLException e) {
            // The statement is closed here because a caller's try-with-resources never receives it
            // when binding fails.
            statement.close();
            throw e;
        }
    }

    private <T> T transaction(SqlWork<T> work) {
        return withConnection(connection -> {
            // Autocommit is turned off so every statement in work commits or rolls back as one
            // unit.
            connection.setAutoCommit(false);
            try {
                T result = work.apply(connection);
                connection.commit();
                return result;
            } catch (SQLException | RuntimeException e) {
                // Both SQL and runtime failures roll back before being rethrown; withConnection
                // then wraps only SQLExceptions.
                connection.rollback();
                throw e;
            } finally {
                // Autocommit is restored before the connection goes back to the pool, so the next
                // borrower gets one that commits each statement.
                connection.setAutoCommit(true);
            }
        });
    }

    private <T> T withConnection(SqlWork<T> work) {
        // Closing the connection returns it to the pool, even when the work throws.
        try (Connection connection = dataSource.getConnection()) {
            return work.apply(connection);
        } catch (SQLException e) {
            // Only SQLExceptions are wrapped; runtime exceptions from the work pass through
            // unchanged.
            throw new StoreException("Account store query failed", e);
        }
    }

    /**
     * Lets lambdas throw SQLException, which withConnection converts.
     */
    @FunctionalInterface
    private interface SqlWork<T> {
        T apply(Connection connection) throws SQLException;
    }

    /**
     * Called once for each row, with the result set positioned on that row.
     */
    @FunctionalInterface
    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }
}

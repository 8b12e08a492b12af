/*
 * Turns rows of a legacy account table into AccountRecord objects for a migration, behind the
 * AccountSource interface. inspectMigration probes the table's columns through JDBC metadata,
 * counts rows and splits them into premium, cracked, unknown and foreign tallies for a
 * MigrationPlan. loadAccounts reads one page of rows after a given row id, classifies each account
 * as offline, premium or Bedrock, and tags its password hash with an algorithm. Both methods build
 * their SQL from the table name in playerName plus text fragments from private static accessors.
 * Each accessor links a constant call site through the bootstrap method on first use and caches
 * it, or the LinkageError that stopped it, in a shared slot of CallSiteLinker.cells; only the
 * first stored result per slot is kept.
 */
package account.legacy;

import account.AccountType;

import hash.HashAlgorithm;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import legacy.AccountRecord;

import backend.AuthBackend;

import report.MigrationPlan;

import source.AccountSource;

import app.sql.DbValues;

/**
 * Reads accounts from an nLogin table for migration.
 */
public final class LegacyAccountReader implements AccountSource {
    /**
     * Table name used by every metadata lookup. It is also spliced directly into each SQL string,
     * so it must already be a valid identifier for the target database. hasColumn additionally
     * retries its lower-case form.
     */
    private final String playerName;

    /**
     * Uses the table name produced by defaultPlayerName(). That accessor links its call site on
     * first use, so the first construction also creates and caches the bootstrap handle in slot 1.
     */
    public LegacyAccountReader() {
        this(defaultPlayerName());
    }

    /**
     * Stores the table name exactly as given; nothing here checks, trims or quotes it.
     */
    public LegacyAccountReader(final String playerName) {
        this.playerName = playerName;
    }

    /**
     * Identifies this source as the NLOGIN backend. inspectMigration writes the same constant into
     * every plan it builds, on both of its return paths.
     */
    @Override
    public AuthBackend getBackend() {
        return AuthBackend.NLOGIN;
    }

    /**
     * Builds the pre-migration report. If the presence column is missing, it returns early with an
     * unavailable plan of zero accounts. Otherwise the total comes from countAccounts, the
     * category counts come from up to three more queries, and notes are added for missing optional
     * columns.
     */
    @Override
    public MigrationPlan inspectMigration(final Connection connection) throws SQLException {
        // Notes are gathered in a fixed order: the count summary first, then one note per missing
        // optional column. The list is copied into an immutable list when the plan is built.
        final java.util.ArrayList<String> notes = new java.util.ArrayList<>();
        // One metadata object serves every hasColumn probe in this method. Each probe costs up to
        // two getColumns calls.
        final DatabaseMetaData metadata = connection.getMetaData();
        // The presence check gates everything else. When the column is absent under both spellings
        // of the table name, no count query runs at all.
        if (!hasColumn(metadata, presenceColumn())) {
            // The unavailable plan carries false, a total of 0 and a single note: the text from
            // unavailableNote() followed directly by the table name.
            return new MigrationPlan(AuthBackend.NLOGIN, false, 0L, List.of(unavailableNote() + this.playerName));
        }
        // The total is read outside the try block below. An SQLException from it therefore reaches
        // the caller instead of being swallowed with the category counts.
        final long total = this.countAccounts(connection);
        // All four tallies start at zero. Each keeps that value if its query is skipped, returns
        // no row, or throws before it is assigned.
        long premium = 0L;
        long cracked = 0L;
        long unknown = 0L;
        long foreign = 0L;
        // One Statement is reused for the count queries, run one after another. Each ResultSet is
        // closed by its own try before the next query, and executing again on a JDBC Statement
        // closes any result set still open on it.
        try (Statement statement = connection.createStatement()) {
            // These three probes sit inside the try. A metadata failure here is swallowed too,
            // which leaves every category tally at zero.
            final boolean hasRealUuid = this.hasColumn(metadata, countRealUuidColumn());
            final boolean hasRealName = this.hasColumn(metadata, countRealNameColumn());
            final boolean hasIpAddress = this.hasColumn(metadata, countIpColumn());
            // Picks the identifier expression shared by the premium and cracked counts. Which one
            // is used depends on whether the real UUID column exists.
            final String id = hasRealUuid ? countIdWithRealUuid() : countIdFallback();
            // Premium count: the head fragment, table name, middle fragment and chosen id
            // expression are joined into one statement. Only column 1 of the first row is read.
            try (ResultSet resultSet = statement.executeQuery(premiumCountHead() + this.playerName
                    + premiumCountMiddle() + id)) {
                if (resultSet.next()) {
                    premium = resultSet.getLong(1);
                }
            }
            // The cracked count runs only when the real-name column exists. Otherwise cracked
            // stays 0, so unknown becomes total minus premium.
            if (hasRealName) {
                // The id expression is wrapped between two fragments to form the filter that
                // follows the table name in the cracked query.
                final String condition = crackedConditionHead() + id + crackedConditionTail();
                try (ResultSet resultSet = statement.executeQuery(crackedCountHead() + this.playerName
                        + crackedCountMiddle() + condition)) {
                    if (resultSet.next()) {
                        cracked = resultSet.getLong(1);
                    }
                }
            }
            // Unknown is what remains after premium and cracked are removed, clamped so it never
            // goes below zero. Example: total 100, premium 30, cracked 50 gives 20; total 100,
            // premium 30, cracked 80 gives max(0, -10) = 0. If an earlier query in this block
            // throws, this step is skipped and unknown stays 0.
            unknown = Math.max(0L, total - premium - cracked);
            // The foreign count needs the IP column. It is reported on its own and takes no part
            // in computing unknown.
            if (hasIpAddress) {
                try (ResultSet resultSet = statement.executeQuery(foreignCountHead() + this.playerName
                        + foreignCountTail())) {
                    if (resultSet.next()) {
                        foreign = resultSet.getLong(1);
                    }
                }
            }
        } catch (SQLException ignored) {
        }
        // The summary is written even when counting stopped part way, so it shows whatever tallies
        // were reached. The fragments interleave the values in this order: unknown, cracked,
        // premium, foreign.
        notes.add(summaryHead() + unknown + summaryAfterUnknown() + cracked + summaryAfterCracked() + premium
                + summaryAfterPremium() + foreign + summaryTail());
        // Each optional column adds its own note only when it is missing. Its absence never marks
        // the plan unavailable.
        if (!this.hasColumn(metadata, firstOptionalColumn())) {
            notes.add(firstOptionalColumnNote());
        }
        if (!this.hasColumn(metadata, secondOptionalColumn())) {
            notes.add(secondOptionalColumnNote());
        }
        // A usable plan reports true with the total from countAccounts. That total is not the sum
        // of the category tallies, so the two can disagree.
        return new MigrationPlan(AuthBackend.NLOGIN, true, total, List.copyOf(notes));
    }

    /**
     * Returns one page of accounts. The caller passes the last row id it has already handled and a
     * page size. Each column the query reads is probed first, and its select fragment is swapped
     * for a default fragment when the column is absent. The loop then reads values through the
     * label accessors.
     */
    @Override
    public List<AccountRecord> loadAccounts(final Connection connection, final long afterRowId, final int limit)
            throws SQLException {
        // Eight probes, one per column this query may read. Each can cost two metadata round trips
        // because hasColumn retries with the lower-case table name.
        final DatabaseMetaData metadata = connection.getMetaData();
        final boolean hasRowId = this.hasColumn(metadata, rowIdColumn());
        final boolean hasUuid = this.hasColumn(metadata, uuidColumn());
        final boolean hasRealUuid = this.hasColumn(metadata, realUuidColumn());
        final boolean hasRealName = this.hasColumn(metadata, realNameColumn());
        final boolean hasPassword = this.hasColumn(metadata, passwordColumn());
        final boolean hasRegisterDate = this.hasColumn(metadata, registerDateColumn());
        final boolean hasLastLogin = this.hasColumn(metadata, lastLoginColumn());
        final boolean hasProvider = this.hasColumn(metadata, providerColumn());
        // Each choice below mirrors a probe above: a present column gives its select fragment, an
        // absent one gives its default fragment.
        final String rowIdSelect = hasRowId ? selectRowId() : defaultRowId();
        final String rawUuidSelect = hasUuid ? selectRawUuid() : defaultRawUuid();
        final String realUuidSelect = hasRealUuid ? selectRealUuid() : defaultRealUuid();
        final String realNameSelect = hasRealName ? selectRealName() : defaultRealName();
        final String passwordSelect = hasPassword ? selectPassword() : defaultPassword();
        final String registerSelect = hasRegisterDate ? selectRegisterDate() : defaultRegisterDate();
        final String lastLoginSelect = hasLastLogin ? selectLastLogin() : defaultLastLogin();
        // The first condition piece follows the last-login probe and the second follows the
        // provider probe. Either becomes an empty string when its column is missing, so
        // conditionHead() can end up standing alone.
        final String providerSelect = hasLastLogin ? conditionForLastLogin() : "";
        final String optionalSelect = hasProvider ? conditionForProvider() : "";
        final String providerExpression = conditionHead() + providerSelect + optionalSelect;
        // Rows are kept in result-set order. Rows with a blank username are left out, so the list
        // can be shorter than the number of rows the query returned.
        final ArrayList<AccountRecord> records = new ArrayList<>();
        // Fragment order in the statement: head, row id, raw UUID, real UUID, real name, password,
        // register date, last login, table name, condition, tail. The table name is concatenated
        // rather than bound because JDBC parameters cannot stand in for identifiers.
        try (PreparedStatement statement = connection.prepareStatement(queryHead() + rowIdSelect + queryAfterRowId()
                + rawUuidSelect + queryAfterRawUuid() + realUuidSelect + queryAfterRealUuid() + realNameSelect
                + queryAfterRealName() + passwordSelect + queryAfterPassword() + registerSelect
                + queryAfterRegisterDate() + lastLoginSelect + queryAfterLastLogin() + this.playerName
                + queryAfterTable() + providerExpression + queryTail())) {
            // Parameters bind by position: the limit goes to the first placeholder and the
            // starting row id to the second. The assembled text must keep its placeholders in that
            // order.
            statement.setInt(1, limit);
            statement.setLong(2, afterRowId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // A username is required. A null or whitespace-only name skips the row
                    // silently without raising an error.
                    final String username = resultSet.getString(usernameLabel());
                    if (username == null || username.isBlank()) {
                        continue;
                    }
                    // These may be null when the row holds SQL NULL. Each later use handles that:
                    // parseUuid returns null, and the other fields are tested with null-and-blank
                    // checks.
                    final String rawUuid = resultSet.getString(rawUuidLabel());
                    final String realUuid = resultSet.getString(realUuidLabel());
                    final String realName = resultSet.getString(realNameLabel());
                    String passwordHash = resultSet.getString(passwordLabel());
                    final String provider = resultSet.getString(providerLabel());
                    // Bedrock takes precedence over premium. A non-blank real name, or a username
                    // starting with either Bedrock prefix, makes the row Bedrock even when a real
                    // UUID is present. Because && binds tighter than ||, the real-name test forms
                    // one whole alternative.
                    final boolean bedrock = realName != null && !realName.isBlank()
                            || username.startsWith(firstBedrockPrefix())
                            || username.startsWith(secondBedrockPrefix());
                    // Premium needs a non-Bedrock row with a non-blank real UUID. The UUID's
                    // format is not checked at this point, so a premium row whose real UUID fails
                    // to parse ends with no stored premium UUID.
                    final boolean premium = !bedrock && realUuid != null && !realUuid.isBlank();
                    // Rows that are neither Bedrock nor premium keep OFFLINE. For them the stored
                    // premium UUID is never set.
                    AccountType type = AccountType.OFFLINE;
                    // Starts as null. Only the premium branch assigns it.
                    UUID storedPremium = Optional.<UUID>empty().orElse(null);
                    // Assigned on every branch. In each branch, DbValues.uuidFromName(username) is
                    // the last fallback.
                    UUID offlineUuid;
                    // Bedrock lookup order: the real name parsed as a 32-character UUID, then the
                    // raw UUID, then a UUID derived from the username.
                    if (bedrock) {
                        type = AccountType.BEDROCK;
                        offlineUuid = parseUuid(realName);
                        if (offlineUuid == null) {
                            offlineUuid = parseUuid(rawUuid);
                        }
                        if (offlineUuid == null) {
                            offlineUuid = DbValues.uuidFromName(username);
                        }
                    } else if (premium) {
                        // Premium rows keep the parsed real UUID separately. Their offline UUID
                        // starts from the raw column.
                        type = AccountType.PREMIUM;
                        storedPremium = parseUuid(realUuid);
                        offlineUuid = parseUuid(rawUuid);
                        // The raw UUID is replaced by the name-derived one when it does not parse
                        // or equals the premium UUID. This keeps a raw column that merely repeats
                        // the premium id from being used as the offline identity. If the premium
                        // UUID itself failed to parse, only the raw parse result decides.
                        if (offlineUuid == null || storedPremium != null && offlineUuid.equals(storedPremium)) {
                            offlineUuid = DbValues.uuidFromName(username);
                        }
                    } else {
                        // Offline rows use the raw UUID if it parses, otherwise a UUID derived
                        // from the username.
                        offlineUuid = parseUuid(rawUuid);
                        if (offlineUuid == null) {
                            offlineUuid = DbValues.uuidFromName(username);
                        }
                    }
                    // Defaults apply when no prefix matches: BCRYPT with the default provenance.
                    // The prefix tests run in the order written and the first match wins, so
                    // moving a branch changes how overlapping prefixes are classified.
                    HashAlgorithm algorithm = HashAlgorithm.BCRYPT;
                    String provenance = defaultProvenance();
                    // A missing or blank hash is stored as an empty string. It still carries the
                    // BCRYPT default and the default provenance.
                    if (passwordHash == null || passwordHash.isBlank()) {
                        passwordHash = "";
                    } else if (passwordHash.startsWith(firstArgonPrefix())
                            || passwordHash.startsWith(secondArgonPrefix())) {
                        // Argon2id hashes carry an empty provenance string.
                        algorithm = HashAlgorithm.ARGON2ID;
                        provenance = "";
                    } else if (passwordHash.startsWith(firstLegacyPrefix())
                            || passwordHash.startsWith(secondLegacyPrefix())) {
                        // A hash starting with either legacy prefix is tagged NLOGIN_LEGACY with
                        // the string from legacyHashProvenance().
                        algorithm = HashAlgorithm.NLOGIN_LEGACY;
                        provenance = legacyHashProvenance();
                    } else if (passwordHash.startsWith(firstBcryptPrefix())
                            || passwordHash.startsWith(secondBcryptPrefix())
                            || passwordHash.startsWith(thirdBcryptPrefix())) {
                        // Any of the three bcrypt prefixes sets BCRYPT explicitly, paired with
                        // bcryptHashProvenance(). That accessor is separate from the default
                        // provenance used for unmatched hashes.
                        algorithm = HashAlgorithm.BCRYPT;
                        provenance = bcryptHashProvenance();
                    } else if (passwordHash.startsWith(pbkdf2Prefix())) {
                        // PBKDF2 hashes get an empty provenance, the same as Argon2id.
                        algorithm = HashAlgorithm.PBKDF2;
                        provenance = "";
                    }
                    // Both timestamps are read by label through DbValues.readInstant. How a NULL
                    // value becomes an Instant is left to that helper.
                    final Instant registeredAt = DbValues.readInstant(resultSet, registerDateLabel());
                    final Instant lastLoginAt = DbValues.readInstant(resultSet, lastLoginLabel());
                    // Provider text is trimmed when present. A null or blank value becomes an
                    // empty Optional.
                    final Optional<String> legacyProvenance = provider == null || provider.isBlank()
                            ? Optional.empty()
                            : Optional.of(provider.trim());
                    // The record receives the possibly replaced hash. The premium UUID is wrapped
                    // with ofNullable, so offline rows, Bedrock rows and failed premium parses all
                    // yield an empty Optional.
                    records.add(new AccountRecord(username, offlineUuid, type, passwordHash, algorithm, provenance,
                        registeredAt, lastLoginAt, Optional.ofNullable(storedPremium), legacyProvenance));
                }
                // Returned inside both try blocks, so the result set and statement close only
                // after the list is complete. An SQLException part way through discards the
                // partial list.
                return records;
            }
        }
    }

    /**
     * Null catalog and schema leave the search unrestricted by them. JDBC treats the table and
     * column arguments as LIKE patterns, so an underscore or percent sign in either name can match
     * other names as well. The exact table name is tried first, then its lower-case form. Example:
     * if "Accounts" finds nothing, "accounts" is checked next.
     */
    private boolean hasColumn(final DatabaseMetaData metadata, final String column) throws SQLException {
        try (ResultSet resultSet = metadata.getColumns(null, null, this.playerName, column)) {
            if (resultSet.next()) {
                return true;
            }
        }
        try (ResultSet resultSet = metadata.getColumns(null, null,
                this.playerName.toLowerCase(Locale.ROOT), column)) {
            return resultSet.next();
        }
    }

    /**
     * Counts rows with countAllHead() followed by the table name. An empty result set gives 0
     * rather than an error, and an SQLException propagates to the caller.
     */
    private long countAccounts(final Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(countAllHead() + this.playerName)) {
                return resultSet.next() ? resultSet.getLong(1) : 0L;
            }
        }
    }

    /**
     * Accepts only values of exactly 32 characters. Anything else, including null or a
     * 36-character value that already contains separators, returns null at once.
     */
    private static UUID parseUuid(final String raw) {
        if (raw == null || raw.length() != 32) {
            return null;
        }
        try {
            // Splits the input at offsets 8, 12, 16 and 20 into an 8-4-4-4-12 layout, joined by
            // the four separator strings. Any exception from UUID.fromString becomes null, which
            // lets callers fall through to the next UUID source.
            return UUID.fromString(raw.substring(0, 8) + firstUuidSeparator() + raw.substring(8, 12)
                + secondUuidSeparator() + raw.substring(12, 16) + thirdUuidSeparator() + raw.substring(16, 20)
                + fourthUuidSeparator() + raw.substring(20, 32));
        } catch (final Exception ignored) {
            return null;
        }
    }

    // Each string constant below is decoded once through the bootstrap method and cached in its own cell.
    private static String defaultPlayerName() {
        // Supplies the default table name for the no-argument constructor. Slot 0 is read first.
        // Only on a miss is the call site built through the bootstrap handle and stored with keep.
        // A LinkageError is stored in the slot instead, so every later call rethrows it.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 1, 20), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the (String) cast and a call with no arguments to match the
            // ()String type that CallSiteLinker.site verified. Any Throwable, including a cached
            // LinkageError thrown by get(), is rethrown unchanged through pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 2. The column whose presence decides, in inspectMigration, whether any counting happens
     * at all.
     */
    private static String presenceColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 9, 6, 11), null);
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
     * Slot 3. Text placed before the table name in the single note of an unavailable plan.
     */
    private static String unavailableNote() {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 1, 23), null);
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
     * Slot 4. The column probed in inspectMigration to choose between the two id expressions.
     * loadAccounts probes its real UUID column through a different accessor, realUuidColumn(), so
     * changing one does not change the other.
     */
    private static String countRealUuidColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 2, 6, 27), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 5. Its presence alone decides whether the cracked count query runs.
     */
    private static String countRealNameColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 5, 8), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 6. Its presence alone decides whether the foreign count query runs.
     */
    private static String countIpColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 6, 6, 19), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 7. The id expression used when the real UUID column exists. It is appended to the
     * premium query and wrapped into the cracked condition.
     */
    private static String countIdWithRealUuid() {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 2, 7), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 8. The id expression used in place of slot 7 when the real UUID column is missing. It
     * fills the same two places in the queries.
     */
    private static String countIdFallback() {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 8, 5, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 9. Fragment between the table name and the id expression in the premium count query.
     */
    private static String premiumCountMiddle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 1, 28), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 10. Opening fragment of the premium count query; the table name is appended directly
     * after it.
     */
    private static String premiumCountHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 1, 1, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 11. Closes the cracked filter condition after the id expression.
     */
    private static String crackedConditionTail() {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 11, 5, 30), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 12. Opens the cracked filter condition, placed directly before the id expression.
     */
    private static String crackedConditionHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 6, 1, 26), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 13. Joins the table name to the cracked condition in the cracked count query.
     */
    private static String crackedCountMiddle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 8, 2, 25), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 14. Opening fragment of the cracked count query, followed by the table name.
     */
    private static String crackedCountHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 2, 2, 4), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 15. Text appended after the table name to complete the foreign count query.
     */
    private static String foreignCountTail() {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 4, 19), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 16. Opening fragment of the foreign count query, followed by the table name.
     */
    private static String foreignCountHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 3, 20), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 17. Last piece of the summary note, after the foreign count.
     */
    private static String summaryTail() {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 6, 4, 20), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 18. Summary text between the premium count and the foreign count.
     */
    private static String summaryAfterPremium() {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 11, 1, 27), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 19. Summary text between the cracked count and the premium count.
     */
    private static String summaryAfterCracked() {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 2, 10), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 20. Summary text between the unknown count and the cracked count.
     */
    private static String summaryAfterUnknown() {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 9, 5, 26), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 21. Text that opens the summary note, right before the unknown count.
     */
    private static String summaryHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 4, 2, 28), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 22. The first optional column probed after the summary; when it is missing, the note
     * from slot 23 is added.
     */
    private static String firstOptionalColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 4, 19), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 23. Note added when the column from slot 22 is absent. The plan stays usable.
     */
    private static String firstOptionalColumnNote() {
        CallSiteLinker linked = CallSiteLinker.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 5, 2, 9), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 24. The second optional column probed; when it is missing, the note from slot 25 is
     * added.
     */
    private static String secondOptionalColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 5, 3, 8), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 25. Note added when the column from slot 24 is absent, always after the slot 23 note if
     * both are missing.
     */
    private static String secondOptionalColumnNote() {
        CallSiteLinker linked = CallSiteLinker.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 14, 5, 13), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 26. Probe that picks selectRowId() or defaultRowId() for the first position of the page
     * query.
     */
    private static String rowIdColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 11, 1, 27), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 27. Probe that decides whether the raw UUID is selected or replaced by its default
     * fragment.
     */
    private static String uuidColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 3, 3, 26), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 28. Real UUID probe for loadAccounts. It is independent of slot 4, which
     * inspectMigration uses.
     */
    private static String realUuidColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 6, 2, 20), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 29. Real name probe for loadAccounts. inspectMigration uses slot 5 instead.
     */
    private static String realNameColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 3, 28), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 30. Password column probe; when it is absent, defaultPassword() is selected in its
     * place.
     */
    private static String passwordColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 3, 4, 24), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 31. Register date probe choosing between slots 44 and 45.
     */
    private static String registerDateColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 4, 4, 7), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 32. Last login probe. It picks between slots 46 and 47 and also decides whether
     * conditionForLastLogin() joins the condition.
     */
    private static String lastLoginColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 3, 3, 2), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 33. Provider probe. It only decides whether conditionForProvider() is appended to the
     * condition.
     */
    private static String providerColumn() {
        CallSiteLinker linked = CallSiteLinker.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 3, 3, 26), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 34. Row id select fragment, used when the row id column exists.
     */
    private static String selectRowId() {
        CallSiteLinker linked = CallSiteLinker.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 1, 3, 3), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 35. Stands in for slot 34 when the row id column is missing.
     */
    private static String defaultRowId() {
        CallSiteLinker linked = CallSiteLinker.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(35, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 5, 6, 10), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 36. Raw UUID select fragment. Its value is read back through rawUuidLabel().
     */
    private static String selectRawUuid() {
        CallSiteLinker linked = CallSiteLinker.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(36, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 3, 3, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 37. Stands in for slot 36. The row loop still reads rawUuidLabel(), and parseUuid turns
     * anything that is not 32 characters into null.
     */
    private static String defaultRawUuid() {
        CallSiteLinker linked = CallSiteLinker.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(37, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 3, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 38. Real UUID select fragment, read back through realUuidLabel() to decide premium
     * status.
     */
    private static String selectRealUuid() {
        CallSiteLinker linked = CallSiteLinker.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(38, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 5, 5, 9), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 39. Stands in for slot 38 when the real UUID column is missing.
     */
    private static String defaultRealUuid() {
        CallSiteLinker linked = CallSiteLinker.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(39, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 2, 3, 26), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 40. Real name select fragment, read back through realNameLabel() for the Bedrock test.
     */
    private static String selectRealName() {
        CallSiteLinker linked = CallSiteLinker.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(40, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 4, 12), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 41. Stands in for slot 40 when the real name column is missing.
     */
    private static String defaultRealName() {
        CallSiteLinker linked = CallSiteLinker.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(41, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 1, 2), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 42. Password select fragment, read back through passwordLabel() for hash
     * classification.
     */
    private static String selectPassword() {
        CallSiteLinker linked = CallSiteLinker.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(42, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 3, 11), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 43. Stands in for slot 42. A null or blank result leads to an empty hash with the
     * BCRYPT default.
     */
    private static String defaultPassword() {
        CallSiteLinker linked = CallSiteLinker.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(43, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 1, 3, 19), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 44. Register date select fragment, read through registerDateLabel() by
     * DbValues.readInstant.
     */
    private static String selectRegisterDate() {
        CallSiteLinker linked = CallSiteLinker.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(44, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 2, 15), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 45. Stands in for slot 44 when the register date column is missing.
     */
    private static String defaultRegisterDate() {
        CallSiteLinker linked = CallSiteLinker.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(45, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 1, 6), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 46. Last login select fragment, read through lastLoginLabel().
     */
    private static String selectLastLogin() {
        CallSiteLinker linked = CallSiteLinker.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(46, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 9, 1, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 47. Stands in for slot 46 when the last login column is missing.
     */
    private static String defaultLastLogin() {
        CallSiteLinker linked = CallSiteLinker.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(47, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 6, 1, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 48. Condition piece appended after conditionHead() only when the last login column
     * exists.
     */
    private static String conditionForLastLogin() {
        CallSiteLinker linked = CallSiteLinker.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(48, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 5, 28), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 49. Condition piece appended after slot 48's piece, or directly after conditionHead(),
     * when the provider column exists.
     */
    private static String conditionForProvider() {
        CallSiteLinker linked = CallSiteLinker.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(49, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 2, 1, 11), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 50. Always starts the condition expression, whether or not either optional piece
     * follows it.
     */
    private static String conditionHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(50, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 1, 3), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 51. Final fragment of the page query, after the condition. It must leave the two
     * placeholders in limit-then-row-id order.
     */
    private static String queryTail() {
        CallSiteLinker linked = CallSiteLinker.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(51, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 14, 5, 1), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 52. Fragment between the table name and the condition expression.
     */
    private static String queryAfterTable() {
        CallSiteLinker linked = CallSiteLinker.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(52, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 1, 16), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 53. Fragment after the last login select and before the table name.
     */
    private static String queryAfterLastLogin() {
        CallSiteLinker linked = CallSiteLinker.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(53, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 6, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 54. Separates the register date select from the last login select.
     */
    private static String queryAfterRegisterDate() {
        CallSiteLinker linked = CallSiteLinker.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(54, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 4, 4, 14), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 55. Separates the password select from the register date select.
     */
    private static String queryAfterPassword() {
        CallSiteLinker linked = CallSiteLinker.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(55, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 1, 28), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 56. Separates the real name select from the password select.
     */
    private static String queryAfterRealName() {
        CallSiteLinker linked = CallSiteLinker.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(56, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 2, 12), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 57. Separates the real UUID select from the real name select.
     */
    private static String queryAfterRealUuid() {
        CallSiteLinker linked = CallSiteLinker.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(57, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 14, 5, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 58. Separates the raw UUID select from the real UUID select.
     */
    private static String queryAfterRawUuid() {
        CallSiteLinker linked = CallSiteLinker.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(58, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 14, 2, 17), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 59. Separates the row id select from the raw UUID select.
     */
    private static String queryAfterRowId() {
        CallSiteLinker linked = CallSiteLinker.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(59, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 5, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 60. Opens the page query, directly before the row id select.
     */
    private static String queryHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(60, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 5, 12), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 61. Result-set label for the username. A null or blank value under it skips the row.
     */
    private static String usernameLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(61, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 1, 3, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 62. Label for the raw UUID, tried by parseUuid on every branch.
     */
    private static String rawUuidLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(62, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 9, 5, 1), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 63. Label for the real UUID. A non-blank value makes a non-Bedrock row premium.
     */
    private static String realUuidLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(63, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 2, 4, 30), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 64. Label for the real name. A non-blank value marks the row Bedrock and is tried first
     * as its UUID.
     */
    private static String realNameLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(64, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 6, 19), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 65. Label for the stored password hash examined by the prefix checks.
     */
    private static String passwordLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(65, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 3, 1, 18), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 66. Label for the provider value, trimmed into the record's optional legacy provenance.
     */
    private static String providerLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(66, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 14, 5, 13), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 67. First username prefix that marks a row as Bedrock.
     */
    private static String firstBedrockPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(67);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(67, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 4, 22), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 68. Second username prefix that marks a row as Bedrock, checked after slot 67.
     */
    private static String secondBedrockPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(68);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(68, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 2, 10), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(68, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 69. Provenance kept when the hash is blank or matches no known prefix.
     */
    private static String defaultProvenance() {
        CallSiteLinker linked = CallSiteLinker.cells.get(69);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(69, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 1, 10), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(69, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 70. First prefix that selects ARGON2ID. It is checked before every other prefix.
     */
    private static String firstArgonPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(70);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(70, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 8, 4, 24), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(70, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 71. Second prefix that selects ARGON2ID.
     */
    private static String secondArgonPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(71);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(71, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 4, 2, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 72. First prefix that selects NLOGIN_LEGACY. It is only reached when neither Argon
     * prefix matched.
     */
    private static String firstLegacyPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(72);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(72, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 11, 5, 24), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(72, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 73. Second prefix that selects NLOGIN_LEGACY.
     */
    private static String secondLegacyPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(73);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(73, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 5, 1, 7), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(73, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 74. First of three prefixes that select BCRYPT with bcryptHashProvenance().
     */
    private static String firstBcryptPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(74);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(74, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 3, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(74, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 75. Second bcrypt prefix, tested after slot 74.
     */
    private static String secondBcryptPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(75);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(75, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 3, 22), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(75, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 76. Third bcrypt prefix, tested after slot 75.
     */
    private static String thirdBcryptPrefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(76);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(76, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 6, 18), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(76, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 77. Prefix that selects PBKDF2. It is the last test, so a hash matching an earlier
     * prefix never reaches it.
     */
    private static String pbkdf2Prefix() {
        CallSiteLinker linked = CallSiteLinker.cells.get(77);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(77, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 1, 20), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 78. Provenance recorded for hashes matching any of the three bcrypt prefixes.
     */
    private static String bcryptHashProvenance() {
        CallSiteLinker linked = CallSiteLinker.cells.get(78);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(78, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 7, 4, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(78, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 79. Provenance recorded for hashes matching either legacy prefix.
     */
    private static String legacyHashProvenance() {
        CallSiteLinker linked = CallSiteLinker.cells.get(79);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(79, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 6, 30), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(79, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 80. Label passed to DbValues.readInstant for the registration time.
     */
    private static String registerDateLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(80);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(80, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 11, 6, 27), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(80, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 81. Label passed to DbValues.readInstant for the last login time.
     */
    private static String lastLoginLabel() {
        CallSiteLinker linked = CallSiteLinker.cells.get(81);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(81, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 13, 2, 19), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(81, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 82. Opening of the row-count query in countAccounts, followed directly by the table
     * name.
     */
    private static String countAllHead() {
        CallSiteLinker linked = CallSiteLinker.cells.get(82);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(82, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 12, 1, 10), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(82, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 83. Separator inserted by parseUuid before the final 12 characters.
     */
    private static String fourthUuidSeparator() {
        CallSiteLinker linked = CallSiteLinker.cells.get(83);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(83, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 1, 2, 18), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(83, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 84. Separator inserted by parseUuid between characters 16 and 20.
     */
    private static String thirdUuidSeparator() {
        CallSiteLinker linked = CallSiteLinker.cells.get(84);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(84, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 5, 3, 24), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(84, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 85. Separator inserted by parseUuid between characters 12 and 16.
     */
    private static String secondUuidSeparator() {
        CallSiteLinker linked = CallSiteLinker.cells.get(85);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(85, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 9, 2, 27), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(85, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Slot 86. Separator inserted by parseUuid after the first 8 characters. It is the highest
     * slot the 87-cell array allows.
     */
    private static String firstUuidSeparator() {
        CallSiteLinker linked = CallSiteLinker.cells.get(86);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(86, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgsType(), "", 10, 2, 7), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(86, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    // Decodes an obfuscated string constant into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType,
            final String s2, final int n, final int n2, final int n3) {
        // Works on a copy of the fourth argument's characters, so the string passed in is left
        // untouched.
        final char[] charArray = s2.toCharArray();
        final int length = charArray.length;
        // n4 depends only on the length and n3, so it is the same for every character. Example: a
        // 6-character input with n3 of 20 gives n4 = 120.
        final int n4 = length * n3;
        for (int i = 0; i < length; ++i) {
            // Each character is XORed with decodeKey ^ (i * n) ^ (i >> n2) ^ n4. Java evaluates i
            // * n and i >> n2 before the XORs, and the XORs left to right. The compound assignment
            // narrows the int back to char. Example with n = 10, n2 = 1 at i = 3: the terms are 30
            // and 1. Because XOR undoes itself, applying the same mask twice restores the input.
            charArray[i] ^= (LegacyAccountReader.decodeKey ^ i * n ^ i >> n2) ^ n4;
        }
        // Wraps the result in a ConstantCallSite whose target takes no arguments and returns that
        // String. This matches noArgsType(), which CallSiteLinker.site checks before accepting it.
        return new ConstantCallSite(MethodHandles.constant(String.class, new String(charArray)));
    }

    /**
     * Slot 1 caches the handle to bootstrap, found once through findStatic with bootstrapType(). A
     * reflective failure is converted by failure into a LinkageError and cached. Both failure
     * paths then throw from get(), and every later string accessor rethrows the same error.
     */
    private static MethodHandle bootstrapHandle() {
        final CallSiteLinker callSiteLinker = CallSiteLinker.cells.get(1);
        if (callSiteLinker != null) {
            return (MethodHandle) callSiteLinker.get();
        }
        try {
            final CallSiteLinker keep = CallSiteLinker.keep(1,
                    MethodHandles.lookup().findStatic(LegacyAccountReader.class, "bootstrap", bootstrapType()), null);
            return (MethodHandle) keep.get();
        } catch (ReflectiveOperationException ex) {
            return (MethodHandle) CallSiteLinker.keep(1, null, CallSiteLinker.failure(ex)).get();
        } catch (LinkageError ex2) {
            return (MethodHandle) CallSiteLinker.keep(1, null, ex2).get();
        }
    }

    /**
     * Must match bootstrap's parameter list exactly: findStatic fails with NoSuchMethodException
     * on any difference, including int versus Integer.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class,
                String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
    }

    /**
     * The shape of every string call site: no parameters and a String result.
     */
    private static MethodType noArgsType() {
        return MethodType.methodType(String.class);
    }

    /**
     * Low 32 bits of System.nanoTime(), taken once when the class is initialized.
     */
    private static int startNanos = (int) System.nanoTime();
    /**
     * Mixes a fixed int expression with the hash of the fully qualified class name. Moving or
     * renaming the class therefore changes the mask that bootstrap applies to every string. It is
     * set during class initialization, before the constructors that call the accessors can run.
     */
    private static int decodeKey = (8429 + 20809 ^ 0xa30e8801) ^ LegacyAccountReader.class.getName().hashCode();

    /**
     * One linked result per slot: either a value (a call site or the bootstrap handle) or the
     * LinkageError that prevented linking it.
     */
    private static final class CallSiteLinker {
        private static final AtomicReferenceArray<CallSiteLinker> cells;
        /**
         * Exactly one of value and error is meaningful. Each keep call passes either a value with
         * null, or null with an error.
         */
        private final Object value;
        private final LinkageError error;

        static {
            // 87 slots: slot 1 holds the bootstrap handle, and slots 0 and 2 through 86 hold the
            // string accessors. A new accessor needs an unused index and a larger array, otherwise
            // it would read another accessor's cached value.
            cells = new AtomicReferenceArray<>(87);
        }

        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty slot. When two threads link the same slot at
         * once, the first stored entry wins and both get it back. A stored error also beats a
         * later success.
         */
        static CallSiteLinker keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached LinkageError on every call, so one failed link keeps that accessor
         * failing for as long as the class stays loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle on the packed arguments: lookup, name, type, then the rest. It
         * accepts only a CallSite whose target type equals args[2]. Errors pass through unchanged;
         * any other Throwable is wrapped in BootstrapMethodError, a LinkageError that the
         * accessors then cache.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                // invokeWithArguments adapts the boxed Integer arguments to the handle's int
                // parameters.
                final Object invokeWithArguments = bootstrap.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the accessor passed, so this compares the target
                // against noArgsType().
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the handle takes at least two parameters with a Lookup first, then invokes
         * it. The result is passed through an identity handle for the class in args[2], which
         * casts it to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise it builds the
         * closest matching LinkageError from the exception type.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Later checks overwrite earlier ones, with IncompatibleClassChangeError as the
            // default. Example: a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError whose cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            ((Throwable) error).initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Throws any Throwable without wrapping it. The cast to T is erased at run time, so
         * checked exceptions escape without a throws clause. The RuntimeException return type only
         * lets callers write throw pass(t), so no return is needed after it; the method itself
         * never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}

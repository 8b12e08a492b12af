/*
 * Exercises SqlStorageGateway on a fresh SQLite database in a temp folder, and on a MariaDB server
 * when the LOGIN_TEST_MYSQL_* environment variables name one. The tests cover finding an account
 * by its username and UUID hashes, replacing its credential, one-time recovery codes, and counting
 * and deleting login events. Each test opens its own gateway in try-with-resources, so it is
 * closed at the end, and calls initialize before any other call.
 */
package app.storage.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import account.AccountSnapshot;
import account.AccountType;
import database.DatabaseSettings;
import event.AccountEventType;
import hash.HashAlgorithm;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import log.LogCategory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import policy.PasswordPolicy;
import storage.DatabaseType;

class SqlStorageGatewayTest {
  private static final Instant T0 = Instant.parse("2026-01-01T00:00:00Z");

  @TempDir Path folder;

  private SqlStorageGateway sqlite() {
    // Builds the SQLite settings from the temp folder, so each test starts on its own empty
    // database.
    SqlStorageGateway store = new SqlStorageGateway(DatabaseSettings.sqliteDefaults(folder), Optional.empty(), true);
    store.initialize();
    return store;
  }

  private static byte[] hash() {
    // The text of a random UUID gives a different byte array on each call, so the hashes of one
    // test never collide.
    return UUID.randomUUID().toString().getBytes();
  }

  /** Inserts an account with its credential, finds it by both hashes, then replaces the credential. */
  private static void accountRoundTrip(SqlStorageGateway store) {
    UUID id = UUID.randomUUID();
    byte[] nameHash = hash();
    byte[] uuidHash = hash();
    AccountSnapshot snapshot = new AccountSnapshot(id, "Steve", "steve", UUID.randomUUID(), Optional.empty(),
        Optional.of(UUID.randomUUID()), AccountType.OFFLINE, T0, Optional.of(T0.plusSeconds(60)), Optional.empty(),
        "key-1", 1);
    // The account and its first credential are inserted together with both lookup hashes.
    store.insertAccount(snapshot,
        new PasswordPolicy(id, "$argon2id$old", HashAlgorithm.ARGON2ID, "m=1", T0, false), nameHash, uuidHash);

    // Each hash finds a snapshot equal to the one inserted.
    assertEquals(Optional.of(snapshot), store.findByUsernameHash(nameHash));
    assertEquals(Optional.of(snapshot), store.findByUuidHash(uuidHash));
    // The hashes are not interchangeable: the UUID hash does not work as a username hash, and an
    // unknown hash finds nothing.
    assertTrue(store.findByUsernameHash(uuidHash).isEmpty());
    assertTrue(store.findByUuidHash(hash()).isEmpty());

    PasswordPolicy replaced = new PasswordPolicy(id, "$2a$new", HashAlgorithm.BCRYPT, "", T0.plusSeconds(5), true);
    // The replacement has a different algorithm, parameters, time and flag, so the comparison
    // shows every field was stored.
    store.savePlayer(replaced);
    assertEquals(Optional.of(replaced), store.findPlayerById(id));
  }

  @Test
  void accountIsFoundByItsHashesAndItsCredentialReplaced() {
    try (SqlStorageGateway store = sqlite()) {
      accountRoundTrip(store);
    }
  }

  @Test
  void recoveryCodeIsConsumedOnceAndReplacedSetsDropTheOldOnes() {
    try (SqlStorageGateway store = sqlite()) {
      UUID id = UUID.randomUUID();
      byte[] first = hash();
      byte[] second = hash();
      store.replaceRecoveryCodes(id, List.of(first, second), T0);
      // The first use of a code succeeds and a second use of the same code fails.
      assertTrue(store.consumeRecoveryCode(id, first, T0));
      assertFalse(store.consumeRecoveryCode(id, first, T0));
      // A code that belongs to one account is refused for another.
      assertFalse(store.consumeRecoveryCode(UUID.randomUUID(), second, T0));
      store.replaceRecoveryCodes(id, List.of(hash()), T0);
      // Replacing the set drops the unused second code.
      assertFalse(store.consumeRecoveryCode(id, second, T0));
    }
  }

  @Test
  void loginEventsAreCountedSinceATimeAndOldOnesDeletedInBatches() {
    try (SqlStorageGateway store = sqlite()) {
      UUID id = UUID.randomUUID();
      // Two login events at T0 and T0 plus 10 s, then a migration log entry at T0 plus 20 s.
      store.recordEvent(id, hash(), AccountEventType.LOGIN, true, T0);
      store.recordEvent(id, hash(), AccountEventType.LOGIN, false, T0.plusSeconds(10));
      store.logEvent(null, LogCategory.MIGRATION, "import", "source", T0.plusSeconds(20));
      assertEquals(2, store.countLoginEventsSince(T0.plusSeconds(10)));
      // Deletes login events older than T0 plus 20 s with a batch size of 1.
      store.deleteOldLoginEvents(T0.plusSeconds(20), 1);
      assertEquals(1, store.countLoginEventsSince(T0));
    }
  }

  @Test
  void accountRoundTripOnMariaDb() {
    String host = System.getenv("LOGIN_TEST_MYSQL_HOST");
    // assumeTrue skips the test rather than failing it when no host is set.
    assumeTrue(host != null, "LOGIN_TEST_MYSQL_* not set: no MariaDB server for this run");
    // Host, port, database, user and password come from the environment; Integer.parseInt throws
    // if the port variable is missing.
    DatabaseSettings settings = new DatabaseSettings(DatabaseType.MYSQL, null, false, Duration.ZERO, host,
        Integer.parseInt(System.getenv("LOGIN_TEST_MYSQL_PORT")), System.getenv("LOGIN_TEST_MYSQL_DATABASE"),
        System.getenv("LOGIN_TEST_MYSQL_USER"), System.getenv("LOGIN_TEST_MYSQL_PASSWORD"), false, false, 2,
        Duration.ofSeconds(10));
    // This gateway is built and initialized inline instead of through the SQLite helper, then runs
    // the same round trip.
    try (SqlStorageGateway store = new SqlStorageGateway(settings, Optional.empty(), false)) {
      store.initialize();
      accountRoundTrip(store);
    }
  }
}

/*
 * Starts the authentication module on an empty temp folder and registers a player with a weak
 * password. The registration must fail with the same message key that PasswordValidator gives for
 * that password, leave the player unauthenticated and write no row to the SQLite accounts table.
 */
package app.auth.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import account.AccountType;
import app.login.LoginResult;
import app.settings.ServerSettings;
import app.validation.ValidationResult;
import auth2.PasswordValidator;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Clock;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthenticationModuleTest {

  @Test
  void startsOnAnEmptyFolderAndRefusesAWeakPasswordBeforeStoringAnything(@TempDir Path dir) throws Exception {
    ServerSettings settings = ServerSettings.load(dir);
    try (AuthenticationModule module = AuthenticationModule.create(settings, Clock.systemUTC(), dir)) {
      // Creating the module already creates the SQLite file, before any account is written.
      assertTrue(Files.exists(settings.storage().sqliteFile()));

      UUID player = UUID.randomUUID();
      char[] weak = "abc".toCharArray();
      // The expected result comes from a validator built from the same authentication settings, so
      // the test does not hard-code a message key.
      ValidationResult expected = new PasswordValidator(settings.authentication()).validate("alice", weak, weak);
      LoginResult result = module.authService()
          .register(player, "alice", player, AccountType.OFFLINE, weak, weak, "127.0.0.1")
          .toCompletableFuture().get();
      assertFalse(result.successful());
      assertEquals(expected.messageKey(), result.messageKey());
      assertFalse(module.authService().isAuthenticated(player));
    }
    // The table is read over a separate JDBC connection after the module is closed; a count of 0
    // shows the refused registration stored nothing.
    try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + settings.storage().sqliteFile());
        ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM accounts")) {
      assertEquals(0, rows.getInt(1));
    }
  }
}

/*
 * End-to-end tests that boot the plugin inside a StandinServer, drive it with text commands such
 * as join, move, chat, click, quit and stop, and assert on the log lines it prints into an
 * in-memory buffer. Each test starts its own server in a fresh temp directory. It waits with
 * awaitLine for the join dialog, which arrives off the server thread. It then reaches private
 * collaborators of the protection listener by reflection to release players, mark sessions or open
 * dialogs directly. JUnit creates a new instance per test method, so each test gets its own
 * printed buffer.
 */
package org.bralevan.axologin.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.auth.service.AuthService;
import auth.AuthStage;
import auth.dialog.LoginDialogs;
import config2.ConfigLoader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import spawn.SpawnLocations;
import standin.server.StandinServer;

class AxoLoginPaperTest {
  /**
   * Collects everything the server prints; lines() re-reads the whole buffer on each call, so
   * every assertion sees all output so far.
   */
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  @Test
  void holdsAJoiningPlayerUntilReleasedThenQuitEndsTheSessionAndStopClosesTheRuntime(@TempDir Path dir)
      throws Exception {
    StandinServer server = start(dir);
    server.handle("join alice");
    awaitLine("[dialog] alice");
    server.handle("move alice 1 64 1");
    server.handle("chat alice hi");
    // Before release, movement and chat are cancelled instead of being applied.
    assertTrue(lines().containsAll(List.of("[cancelled] move alice", "[cancelled] chat alice")));

    Player alice = server.player("alice");
    ProtectionListener listener = ((AxoLoginPaper) server.plugin()).protectionListener();
    listener.releasePlayer(alice);
    server.handle("move alice 2 64 2");
    server.handle("chat alice hello");
    assertTrue(lines().containsAll(List.of("[move] alice -> world 2.0 64.0 2.0", "[chat] <alice> hello")));

    AuthService auth = field(listener, "authService");
    UUID id = alice.getUniqueId();
    // The session is marked directly so the quit below has one to end; without it the assertFalse
    // would pass without proving anything.
    auth.markAuthenticated(id);
    server.handle("quit alice");
    assertFalse(auth.isAuthenticated(id));

    assertFalse(server.handle("stop"));
    assertTrue(lines().contains("[disabled]"));
    // Once stopped, the auth runtime's executor rejects further account lookups.
    assertThrows(RejectedExecutionException.class, () -> auth.findAccount(id, "alice"));
  }

  @Test
  void withOnlyALoginSpawnSetAReleasedPlayerReturnsToWhereHeJoined(@TempDir Path dir) throws Exception {
    StandinServer server = start(dir);
    ProtectionListener listener = ((AxoLoginPaper) server.plugin()).protectionListener();
    SpawnLocations spawns = field(listener, "spawns");
    // Only the login spawn is set, so joining teleports to 5, 70, 5, and release falls back to the
    // join point 0, 64, 0.
    spawns.setLocation(AuthStage.LOGIN, new Location(Bukkit.getWorld("world"), 5, 70, 5, 0, 0));
    server.handle("join alice");
    awaitLine("[dialog] alice");
    assertTrue(lines().contains("[teleport] alice -> world 5.0 70.0 5.0"), output());

    listener.releasePlayer(server.player("alice"));
    awaitLine("[teleport] alice -> world 0.0 64.0 0.0");
    server.handle("stop");
  }

  @Test
  void anEmptyRegisterPasswordReopensTheDialogWithAStatusAndStoresNothing(@TempDir Path dir) throws Exception {
    StandinServer server = start(dir);
    server.handle("join alice");
    awaitLine("[dialog] alice");
    LoginDialogs dialogs = field(((AxoLoginPaper) server.plugin()).protectionListener(), "dialogs");
    dialogs.showRegisterDialog(server.player("alice"));
    String shown = lastDialog();

    server.handle("click alice 0");
    String reopened = lastDialog();
    // indexOf finds the first equal line, so this also fails if the reopened dialog text is
    // identical to the first one.
    assertTrue(lines().indexOf(reopened) > lines().indexOf(shown));
    // The two extra body parts carry the status, e.g. 3 parts become 5.
    assertEquals(bodyLines(shown) + 2, bodyLines(reopened));
    server.handle("stop");
    // Read after stop, from the SQLite file named by the settings the plugin loads from the same
    // directory.
    try (Connection connection = DriverManager.getConnection(
        "jdbc:sqlite:" + new ConfigLoader(dir).loadSettings().storage().sqliteFile());
        ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM accounts")) {
      assertEquals(0, rows.getInt(1));
    }
  }

  private StandinServer start(Path dir) throws Exception {
    StandinServer server = new StandinServer(dir, new PrintStream(printed, true, StandardCharsets.UTF_8));
    server.start();
    return server;
  }

  private String output() {
    return printed.toString(StandardCharsets.UTF_8);
  }

  private List<String> lines() {
    return output().lines().toList();
  }

  private String lastDialog() {
    // Scans from the end so the newest dialog line wins; orElseThrow fails the test when no dialog
    // was printed.
    return lines().reversed().stream().filter(line -> line.startsWith("[dialog] ")).findFirst().orElseThrow();
  }

  private static int bodyLines(String dialogLine) {
    // The slice starts at the body label itself, so the count includes that label part; it cancels
    // out when two dialogs are compared.
    String body = dialogLine.substring(dialogLine.indexOf(" | body: "), dialogLine.indexOf(" | inputs: "));
    return body.split(" / ").length;
  }

  /** The account lookup that picks the join dialog finishes off the server thread. */
  private void awaitLine(String prefix) throws InterruptedException {
    // Polls up to 200 times at 50 ms, about ten seconds, then asserts with the full output as the
    // failure message.
    for (int i = 0; i < 200 && lines().stream().noneMatch(line -> line.startsWith(prefix)); i++) {
      Thread.sleep(50);
    }
    assertTrue(lines().stream().anyMatch(line -> line.startsWith(prefix)), output());
  }

  @SuppressWarnings("unchecked")
  private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
    // getDeclaredField looks only at the runtime class itself, so a field inherited from a
    // superclass is not found.
    var field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    // The cast is unchecked; a wrong T surfaces as a ClassCastException where the caller assigns
    // the result.
    return (T) field.get(owner);
  }
}

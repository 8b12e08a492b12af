/*
 * Starts AxoLoginVelocity inside StandInProxy with a temporary data folder, drives it with text
 * commands such as join, leave and stop, and inspects what the proxy prints. The private fields
 * settings and resolver are swapped by reflection to try configurations that the defaults lack.
 * Each test ends with stop, which the first test shows shuts the plug-in's runtime.
 */
package org.bralevan.axologin.velocity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import account.PremiumStatus;
import app.settings.ServerSettings;
import auth3.AuthSettings;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import limbo.LimboMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import premium.PremiumMode;
import proxy.ProxyConfig;
import resolver.UnavailablePolicy;
import standin.proxy.StandInProxy;

/** The plug-in as the stand-in proxy starts it and feeds it events. */
class AxoLoginVelocityTest {
  /**
   * Collects everything the proxy prints; the tests search it for connection lines and pass it
   * along as the failure message.
   */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  private StandInProxy proxy(Path dir) {
    // Registers the two backend servers lobby and auth that the ProxyConfig below refers to;
    // autoflush makes output visible right after each command.
    return new StandInProxy(dir, List.of("lobby", "auth"), new PrintStream(output, true, StandardCharsets.UTF_8));
  }

  private String output() {
    return output.toString(StandardCharsets.UTF_8);
  }

  @Test
  void startsOnAnEmptyFolderLetsAPlayerThroughWhileTheLimboIsOffAndClosesTheRuntimeOnStop(@TempDir Path dir)
      throws Exception {
    StandInProxy proxy = proxy(dir);
    // start returns the plug-in instance that the proxy created from MAIN_CLASS.
    AxoLoginVelocity plugin = (AxoLoginVelocity) proxy.start(StandInProxy.MAIN_CLASS);
    // Under the default settings the limbo is off.
    assertFalse(plugin.limboManager().isLimboActive());

    // The default settings ask the resolver at pre-login and let an offline name in.
    proxy.handle("join alice lobby");
    assertTrue(output().contains("alice connected to lobby"), output());

    proxy.handle("stop");
    // After stop the auth service refuses new work, which shows up as RejectedExecutionException
    // on any account lookup.
    assertThrows(RejectedExecutionException.class,
        () -> plugin.runtime().authService().findAccount(UUID.randomUUID(), "alice"));
  }

  @Test
  void anUnauthenticatedPlayerIsHeldOnTheAuthServerAndReleasedWhenHeLeaves(@TempDir Path dir) throws Exception {
    StandInProxy proxy = proxy(dir);
    AxoLoginVelocity plugin = (AxoLoginVelocity) proxy.start(StandInProxy.MAIN_CLASS);
    // Turns the limbo on in AUTH_SERVER mode, naming auth and lobby with a one-minute timeout,
    // while the premium section stays as loaded.
    use(plugin, plugin.settings().premium(),
        new ProxyConfig(true, LimboMode.AUTH_SERVER, "auth", "lobby", Duration.ofMinutes(1), true));
    // reload makes the manager pick up the swapped settings before any player joins.
    plugin.limboManager().reload();

    proxy.handle("join alice lobby");
    // Looks up the UUID the proxy assigned, because the limbo manager tracks players by UUID.
    UUID alice = plugin.server().getPlayer("alice").orElseThrow().getUniqueId();
    // The player asked for lobby but was sent to auth.
    assertTrue(output().contains("alice connected to auth"), output());
    assertTrue(plugin.limboManager().isPending(alice));

    proxy.handle("leave alice");
    // Leaving clears the pending state without any login.
    assertFalse(plugin.limboManager().isPending(alice));
    proxy.handle("stop");
  }

  @Test
  void preLoginForcesPremiumNamesOnlineFollowsTheUnavailablePolicyAndAsksNothingWhileTheResolverIsOff(
      @TempDir Path dir) throws Exception {
    StandInProxy proxy = proxy(dir);
    AxoLoginVelocity plugin = (AxoLoginVelocity) proxy.start(StandInProxy.MAIN_CLASS);

    // A premium status yields a result that forces online mode.
    assertTrue(plugin.preLoginResult(PremiumStatus.ofPremium(UUID.randomUUID()), UnavailablePolicy.DENY)
        .orElseThrow().isOnlineModeAllowed());
    // An unavailable lookup is refused under DENY, while OFFLINE gives an empty Optional.
    assertFalse(plugin.preLoginResult(PremiumStatus.unavailableResult(), UnavailablePolicy.DENY)
        .orElseThrow().isAllowed());
    assertTrue(plugin.preLoginResult(PremiumStatus.unavailableResult(), UnavailablePolicy.OFFLINE).isEmpty());

    // With the resolver off the plug-in must not touch it: a missing resolver would fail the handler.
    use(plugin, new AuthSettings(PremiumMode.AUTO, false, true, true, Duration.ofHours(6), Duration.ofMinutes(10),
        Duration.ofSeconds(5), false, UnavailablePolicy.DENY, "", ""), plugin.settings().limbo());
    Field resolver = AxoLoginVelocity.class.getDeclaredField("resolver");
    resolver.setAccessible(true);
    // The real resolver is kept so it can be put back before stop.
    Object kept = resolver.get(plugin);
    resolver.set(plugin, null);
    // A new event starts with the allowed result, so the check below shows the handler did not
    // deny it.
    PreLoginEvent event = new PreLoginEvent("bob");
    plugin.onPreLogin(event);
    assertTrue(event.getResult().isAllowed());
    resolver.set(plugin, kept);
    proxy.handle("stop");
  }

  /** Hands the plug-in settings that differ from the loaded ones in the premium and limbo sections. */
  private static void use(AxoLoginVelocity plugin, AuthSettings premium, ProxyConfig limbo) throws Exception {
    // ServerSettings is rebuilt with every component copied from the current value except premium
    // and limbo.
    ServerSettings s = plugin.settings();
    Field settings = AxoLoginVelocity.class.getDeclaredField("settings");
    // setAccessible lets the test replace the private field in place of a reload.
    settings.setAccessible(true);
    settings.set(plugin, new ServerSettings(s.language(), s.debug(), s.networkMode(), s.authentication(), s.hashing(),
        s.sessions(), s.bruteForce(), s.protection(), premium, limbo, s.sync(), s.encryption(), s.storage(),
        s.privacy(), s.usernameAppender(), s.discord(), s.email(), s.emailTwoFactor(), s.captcha(), s.dialog(),
        s.spawn()));
  }
}

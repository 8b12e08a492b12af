package org.bralevan.axologin.velocity;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent.PreLoginComponentResult;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent.ServerResult;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import account.PremiumStatus;
import app.auth.module.AuthenticationModule;
import app.limbo.LimboManager;
import app.resolver.ProfileResolver;
import app.settings.ServerSettings;
import app.transfer.AuthMessage;
import auth3.AuthSettings;
import config2.ConfigLoader;
import lang.messages.Messages;
import resolver.UnavailablePolicy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.slf4j.Logger;

/** The proxy side: loads the settings, builds the services and joins the limbo to the proxy's events. */
@Plugin(id = "login-plugin", name = "LoginPlugin", version = "1.0.0")
public final class AxoLoginVelocity {
    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    /**
     * One UTC clock for the auth module and the resolver.
     */
    private final Clock clock = Clock.systemUTC();
    /**
     * Fields below are null until onInitialize runs.
     */
    private ServerSettings settings;
    private Messages messages;
    private AuthenticationModule runtime;
    private ProfileResolver resolver;
    private LimboManager limboManager;
    private MinecraftChannelIdentifier syncChannel;

    @Inject
    public AxoLoginVelocity(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    public ServerSettings settings() {
        return settings;
    }

    public Messages messages() {
        return messages;
    }

    public Logger logger() {
        return logger;
    }

    public AuthenticationModule runtime() {
        return runtime;
    }

    public LimboManager limboManager() {
        return limboManager;
    }

    public ProxyServer server() {
        return server;
    }

    @Subscribe
    public void onInitialize(ProxyInitializeEvent event) {
        try {
            settings = new ConfigLoader(dataDirectory).loadSettings();
            messages = new Messages(dataDirectory, settings.language());
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        runtime = AuthenticationModule.create(settings, clock, dataDirectory);
        resolver = new ProfileResolver(settings.premium(), clock);
        // The native limbo asks the plug-in for the manager while reload builds it, so the field is set first.
        limboManager = new LimboManager(this);
        limboManager.reload();
        // onPluginMessage compares incoming identifiers against this one.
        syncChannel = MinecraftChannelIdentifier.from(settings.sync().channel());
        server.getChannelRegistrar().register(syncChannel);
    }

    /** Asks the resolver about the joining name, when it is on, and waits for the answer as long as a lookup may take. */
    @Subscribe
    public void onPreLogin(PreLoginEvent event) {
        AuthSettings premium = settings.premium();
        if (!premium.resolverEnabled()) {
            return;
        }
        PremiumStatus status;
        try {
            // Blocks the pre-login until the resolver answers or the timeout passes; a failure or
            // timeout counts as unavailable.
            status = resolver.resolveAsync(event.getUsername())
                    .get(premium.resolverTimeout().toMillis(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException | TimeoutException failure) {
            status = PremiumStatus.unavailableResult();
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag that get cleared, then treats the lookup as unavailable.
            Thread.currentThread().interrupt();
            status = PremiumStatus.unavailableResult();
        }
        // An empty result leaves the event's result as it was.
        preLoginResult(status, premium.unavailablePolicy()).ifPresent(event::setResult);
    }

    /** A premium name must log in online; an unanswered lookup follows the policy; otherwise the login is left as it is. */
    Optional<PreLoginComponentResult> preLoginResult(PremiumStatus status, UnavailablePolicy policy) {
        // Premium is tested first, so it wins over an unavailable status.
        if (status.premium()) {
            return Optional.of(PreLoginComponentResult.forceOnlineMode());
        }
        // Under the OFFLINE policy an unavailable lookup gets no result, and the login stays as it
        // is.
        if (status.unavailable() && policy == UnavailablePolicy.DENY) {
            return Optional.of(PreLoginComponentResult.denied(messages.component("premium.unavailable")));
        }
        return Optional.empty();
    }

    /** Holds a player who may not reach the backend yet: on the auth server, or in the native limbo. */
    @Subscribe
    public void onServerPreConnect(ServerPreConnectEvent event) {
        Player player = event.getPlayer();
        RegisteredServer target = event.getOriginalServer();
        if (!limboManager.bypassesLimbo(player, target)) {
            // In native mode the connection is refused; otherwise it goes to the auth server, and
            // is refused when that name is not registered.
            event.setResult(settings.limbo().mode().isNative()
                    ? ServerResult.denied()
                    : server.getServer(settings.limbo().authServer()).map(ServerResult::allowed).orElse(ServerResult.denied()));
        }
        // A player bound for the auth server itself is held too; admit returns at once for one who needs no limbo.
        limboManager.admit(player, target.getServerInfo().getName());
    }

    /** A backend tells the proxy that the player logged in there. */
    @Subscribe
    public void onPluginMessage(PluginMessageEvent event) {
        // Only messages a backend sends on the sync channel are read; messages from a player on
        // that channel are left as they are.
        if (!syncChannel.equals(event.getIdentifier()) || !(event.getSource() instanceof ServerConnection backend)) {
            return;
        }
        // Marked handled before verifying, so a rejected message is not forwarded either.
        event.setResult(PluginMessageEvent.ForwardResult.handled());
        Player player = backend.getPlayer();
        AuthMessage claims;
        try {
            // The token is checked against this player's UUID and this backend's name; any
            // RuntimeException counts as a rejection.
            claims = runtime.syncService().verifyToken(event.getData(), player.getUniqueId(), backend.getServerInfo().getName());
        } catch (RuntimeException rejected) {
            logger.warn("Sync message for {} from {} rejected", player.getUsername(), backend.getServerInfo().getName(), rejected);
            return;
        }
        // A verified claim that is not authenticated changes nothing.
        if (claims.authenticated()) {
            runtime.authService().markAuthenticated(player.getUniqueId());
            limboManager.returnToServer(player);
        }
    }

    /** A player who leaves is no longer logged in. */
    @Subscribe
    public void onDisconnect(DisconnectEvent event) {
        // The limbo hold ends before the session.
        limboManager.release(event.getPlayer());
        runtime.authService().endSession(event.getPlayer().getUniqueId(), "disconnect");
    }

    @Subscribe
    public void onShutdown(ProxyShutdownEvent event) {
        // Closed in the reverse order of creation, the runtime last.
        limboManager.close();
        resolver.close();
        runtime.close();
    }
}

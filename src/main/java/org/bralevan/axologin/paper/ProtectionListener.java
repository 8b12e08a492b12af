/*
 * Tracks held players in a set of UUIDs. A player enters the set on join and leaves it on release
 * or quit. Each block handler cancels its event only while the player is in the set and its
 * protection setting is on. On join, the account lookup runs asynchronously, and its result is
 * handled on the player's scheduler, which picks the login or register spot and dialog.
 * releasePlayer and releaseAndSync end the hold: they restore visibility and teleport the player
 * to spawn. releasePlayer always sends the signed proxy sync, and releaseAndSync sends it only
 * when asked.
 */
package org.bralevan.axologin.paper;

import account.AccountType;
import app.auth.module.AuthenticationModule;
import app.auth.service.AuthService;
import app.auth2.TokenSigner;
import app.scheduling.DelayedTaskScheduler;
import app.settings.ServerSettings;
import app.text.username.UsernameFormatter;
import app.transfer.AuthMessage;
import auth.dialog.LoginDialogs;
import io.papermc.paper.event.player.AsyncChatEvent;
import naming.BedrockNameConfig;
import spawn.SpawnLocations;

import java.time.Clock;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds a joining player until he logs in or registers: sends him to his auth-stage spot, opens his
 * dialog, and cancels what the protection settings name while he is held.
 */
public final class ProtectionListener implements Listener {
    private final AxoLoginPaper plugin;
    private final AuthService authService;
    private final TokenSigner syncService;
    private final LoginDialogs dialogs;
    private final SpawnLocations spawns;
    private final DelayedTaskScheduler scheduler;
    private final ServerSettings settings;
    private final Clock clock;
    /** Chat events arrive off the server thread, so the set is concurrent. */
    private final Set<UUID> held = ConcurrentHashMap.newKeySet();

    public ProtectionListener(AxoLoginPaper plugin, AuthenticationModule runtime, LoginDialogs dialogs,
            SpawnLocations spawns, DelayedTaskScheduler scheduler, ServerSettings settings, Clock clock) {
        this.plugin = plugin;
        this.authService = runtime.authService();
        this.syncService = runtime.syncService();
        this.dialogs = dialogs;
        this.spawns = spawns;
        this.scheduler = scheduler;
        this.settings = settings;
        this.clock = clock;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The player is added before the lookup starts, so every protection handler applies at
        // once. The lookup callback can then tell, by his absence, that he was released or quit in
        // the meantime.
        held.add(player.getUniqueId());
        if (settings.protection().hideOtherPlayers()) {
            for (Player other : plugin.getServer().getOnlinePlayers()) {
                if (other == player) {
                    continue;
                }
                // The newcomer stops seeing everyone. Only players who are themselves held stop
                // seeing him, so logged-in players still see him.
                player.hidePlayer(plugin, other);
                // A held player already online does not see the newcomer either.
                if (held.contains(other.getUniqueId())) {
                    other.hidePlayer(plugin, player);
                }
            }
        }
        // The lookup uses the display name, which may carry the Bedrock prefix or suffix. Its
        // completion may come on another thread, so the handling is passed to
        // scheduler.runOnPlayer.
        authService.findAccount(player.getUniqueId(), getDisplayName(player))
                .whenComplete((account, failure) -> scheduler.runOnPlayer(player, () -> {
                    // A late result is dropped when the player has left or was already released,
                    // so it cannot reopen a dialog or teleport him.
                    if (!player.isOnline() || !held.contains(player.getUniqueId())) {
                        return;
                    }
                    if (failure != null) {
                        // As a failed login does: the cause's class is logged and the login dialog is shown.
                        plugin.getLogger().warning("Account lookup failed for " + player.getName() + ": "
                                + failure.getClass().getSimpleName());
                    }
                    // The account is read only when failure is null, so a failed lookup never
                    // touches it. A present account leads to the login spot and dialog; an empty
                    // one leads to the auth location and the register dialog.
                    if (failure != null || account.isPresent()) {
                        spawns.sendToLogin(player);
                        dialogs.showLoginDialog(player);
                    } else {
                        spawns.sendToAuthLocation(player, true);
                        dialogs.showRegisterDialog(player);
                    }
                }));
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // The plug-in's own teleports go through.
        if (settings.protection().blockMovement() && held.contains(uuid) && !spawns.isTeleporting(uuid)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        if (settings.protection().blockChat() && held.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (settings.protection().blockCommands() && held.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (settings.protection().blockInteractions() && held.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Only damage to a held Player is cancelled; damage to other entities is never touched.
        if (settings.protection().blockDamage() && event.getEntity() instanceof Player player
                && held.contains(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (settings.protection().blockInventories() && held.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The set does not keep players who left, and a pending lookup callback for this player
        // stops at its held check.
        held.remove(player.getUniqueId());
        spawns.forgetPreviousLocation(player);
        authService.endSession(player.getUniqueId(), "quit");
    }

    /** The player has logged in: he is no longer held, goes to the spawn, and the proxy is told. */
    public void releasePlayer(Player player) {
        release(player, false);
        sendSync(player);
    }

    /** The player has registered: released to the first-join spawn, then, when sync is set, the proxy is told. */
    public void releaseAndSync(Player player, boolean sync) {
        release(player, true);
        if (sync) {
            sendSync(player);
        }
    }

    /** Tells the proxy, through a signed sync message, that the player is logged in. */
    private void sendSync(Player player) {
        try {
            // Both UUID fields carry the player's own UUID, and the type is fixed to OFFLINE. The
            // time comes from the injected clock, and the signer supplies a fresh nonce. The proxy
            // verifies the message against the player's UUID and the sending server's name.
            AuthMessage message = new AuthMessage(player.getUniqueId(), player.getUniqueId(), AccountType.OFFLINE, true,
                    clock.instant(), syncService.newNonce(), settings.sync().backendName());
            player.sendPluginMessage(plugin, settings.sync().channel(), syncService.sign(message));
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Could not send the sync message for " + player.getName() + ": "
                    + e.getClass().getSimpleName());
        }
    }

    /** The name the player logs in and registers under. */
    public String getDisplayName(Player player) {
        // With the appender off, the plain name is used. With it on, the formatter's result is
        // used, falling back to the plain name when the formatter returns empty.
        BedrockNameConfig appender = settings.usernameAppender();
        if (!appender.enabled()) {
            return player.getName();
        }
        return UsernameFormatter.formatUsername(player.getName(), appender.bedrockPrefix(), appender.bedrockSuffix())
                .orElse(player.getName());
    }

    private void release(Player player, boolean firstJoin) {
        // remove returns false for a player who is not held, such as one already released. A
        // repeated call then neither changes visibility nor teleports him again.
        if (!held.remove(player.getUniqueId())) {
            return;
        }
        if (settings.protection().hideOtherPlayers()) {
            for (Player other : plugin.getServer().getOnlinePlayers()) {
                if (other == player) {
                    continue;
                }
                // He sees everyone again, but only players who are not held start seeing him,
                // keeping the rule from onJoin that held players see nobody.
                player.showPlayer(plugin, other);
                if (!held.contains(other.getUniqueId())) {
                    other.showPlayer(plugin, player);
                }
            }
        }
        // firstJoin is true from releaseAndSync and false from releasePlayer.
        spawns.teleportToSpawn(player, firstJoin);
    }
}

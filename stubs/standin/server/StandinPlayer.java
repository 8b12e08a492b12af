// Stand-in for the Paper server: a connected player. What the plug-in does to him (messages,
// dialogs, kicks, teleports, hiding, plug-in messages) is printed by the server.
package standin.server;

import io.papermc.paper.dialog.Dialog;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class StandinPlayer implements Player {
  private final StandinServer server;
  private final String name;
  private final UUID uniqueId;
  private final InetSocketAddress address;
  private final Map<UUID, Set<Plugin>> hiddenPlayers = new ConcurrentHashMap<>();
  private volatile boolean online = true;
  private volatile Location location;
  private volatile Dialog openDialog;

  StandinPlayer(StandinServer server, String name, int port, Location spawn) {
    this.server = server;
    this.name = name;
    // The UUID an offline-mode server gives a player.
    this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    this.address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    this.location = spawn;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public UUID getUniqueId() {
    return uniqueId;
  }

  @Override
  public boolean isOnline() {
    return online;
  }

  void setOffline() {
    online = false;
    openDialog = null;
  }

  @Override
  public InetSocketAddress getAddress() {
    return online ? address : null;
  }

  @Override
  public Location getLocation() {
    return location.clone();
  }

  void setLocation(Location location) {
    this.location = location.clone();
  }

  @Override
  public CompletableFuture<Boolean> teleportAsync(Location target) {
    if (!online || target == null || target.getWorld() == null) {
      return CompletableFuture.completedFuture(false);
    }
    CompletableFuture<Boolean> done = new CompletableFuture<>();
    server.onServerThread(() -> {
      if (!online) {
        done.complete(false);
        return;
      }
      setLocation(target);
      server.print("[teleport] " + name + " -> " + StandinServer.describe(target));
      done.complete(true);
    });
    return done;
  }

  @Override
  public void sendMessage(Component message) {
    if (online) {
      server.print("[message] " + name + ": " + StandinServer.render(message));
    }
  }

  @Override
  public void showDialog(DialogLike dialog) {
    if (!online) {
      return;
    }
    if (!(dialog instanceof Dialog shown)) {
      throw new IllegalArgumentException("Not a dialog: " + dialog);
    }
    openDialog = shown;
    server.registerDialogActions(shown);
    server.print("[dialog] " + name + ": " + StandinServer.describe(shown));
  }

  @Override
  public void closeDialog() {
    if (openDialog != null) {
      openDialog = null;
      server.print("[dialog-closed] " + name);
    }
  }

  Dialog openDialog() {
    return openDialog;
  }

  @Override
  public void kick(Component message) {
    if (!online) {
      return;
    }
    server.print("[kick] " + name + ": " + StandinServer.render(message));
    server.disconnect(this);
  }

  @Override
  public void hidePlayer(Plugin plugin, Player player) {
    Set<Plugin> hiders = hiddenPlayers.computeIfAbsent(player.getUniqueId(), ignored -> ConcurrentHashMap.newKeySet());
    boolean wasVisible = hiders.isEmpty();
    hiders.add(plugin);
    if (wasVisible) {
      server.print("[hide] " + name + " no longer sees " + player.getName());
    }
  }

  @Override
  public void showPlayer(Plugin plugin, Player player) {
    Set<Plugin> hiders = hiddenPlayers.get(player.getUniqueId());
    if (hiders != null && hiders.remove(plugin) && hiders.isEmpty()) {
      hiddenPlayers.remove(player.getUniqueId());
      server.print("[show] " + name + " sees " + player.getName() + " again");
    }
  }

  @Override
  public void sendPluginMessage(Plugin source, String channel, byte[] message) {
    // Bukkit throws ChannelNotRegisteredException here rather than IllegalArgumentException, and
    // it also rejects messages above its size limit, which this stub does not check.
    if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
      throw new IllegalArgumentException("no outgoing registration for channel " + channel);
    }
    if (online) {
      server.print("[plugin-message] " + name + " " + channel + " " + message.length + " bytes "
          + java.util.Base64.getEncoder().encodeToString(message));
    }
  }
}

// Stand-in for the Bukkit/Paper API (org.bukkit.entity.Player): a connected player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, CommandSender {
  boolean isOnline();

  InetSocketAddress getAddress();

  Location getLocation();

  CompletableFuture<Boolean> teleportAsync(Location location);

  void kick(Component message);

  void hidePlayer(Plugin plugin, Player player);

  void showPlayer(Plugin plugin, Player player);

  void sendPluginMessage(Plugin source, String channel, byte[] message);
}

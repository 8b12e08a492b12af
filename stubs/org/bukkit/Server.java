// Stand-in for the Bukkit API (org.bukkit.Server): the server a plug-in runs in.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
  PluginManager getPluginManager();

  BukkitScheduler getScheduler();

  Messenger getMessenger();

  Collection<? extends Player> getOnlinePlayers();

  World getWorld(String name);
}

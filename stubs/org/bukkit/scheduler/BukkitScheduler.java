// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitScheduler): runs tasks on the server thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
  BukkitTask runTask(Plugin plugin, Runnable task);
}

// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): registers listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
  void registerEvents(Listener listener, Plugin plugin);
}

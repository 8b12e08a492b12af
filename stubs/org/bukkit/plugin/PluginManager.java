// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): registers listeners and fires events.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
  void registerEvents(Listener listener, Plugin plugin);

  void callEvent(Event event);
}

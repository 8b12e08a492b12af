// Stand-in for the Bukkit API (org.bukkit.plugin.messaging.Messenger): plug-in message channels.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
  void registerOutgoingPluginChannel(Plugin plugin, String channel);
}

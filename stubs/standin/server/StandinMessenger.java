// Stand-in for the Paper server: which plug-in may send on which plug-in message channel.
package standin.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;

final class StandinMessenger implements Messenger {
  private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

  @Override
  public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
    // Unlike Bukkit, channel names are never validated here.
    outgoing.computeIfAbsent(plugin, ignored -> ConcurrentHashMap.newKeySet()).add(channel);
  }

  boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
    return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
  }
}

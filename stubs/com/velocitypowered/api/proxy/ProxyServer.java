// Stand-in for the Velocity API: the proxy as a plug-in sees it (only the members the project calls).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Optional;
import java.util.UUID;

public interface ProxyServer {
  ChannelRegistrar getChannelRegistrar();

  Scheduler getScheduler();

  Optional<RegisteredServer> getServer(String name);

  Optional<Player> getPlayer(UUID uuid);

  Optional<Player> getPlayer(String username);
}

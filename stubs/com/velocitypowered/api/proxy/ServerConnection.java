// Stand-in for the Velocity API: a player's connection to a backend server (only the members the project calls).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelMessageSink;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.server.ServerInfo;

public interface ServerConnection extends ChannelMessageSource, ChannelMessageSink {
  ServerInfo getServerInfo();

  Player getPlayer();
}

// Stand-in for the Velocity API: a client connection to the proxy (only the members the project calls).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.network.ProtocolVersion;

import java.net.InetSocketAddress;

public interface InboundConnection {
  InetSocketAddress getRemoteAddress();

  boolean isActive();

  ProtocolVersion getProtocolVersion();
}

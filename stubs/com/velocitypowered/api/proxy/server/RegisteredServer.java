// Stand-in for the Velocity API: a backend server the proxy knows (only the members the project calls).
package com.velocitypowered.api.proxy.server;

public interface RegisteredServer {
  ServerInfo getServerInfo();
}

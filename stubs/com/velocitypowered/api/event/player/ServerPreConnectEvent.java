// Stand-in for the Velocity API: fired before a player connects to a backend server (only the members the project calls).
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.util.Optional;

public final class ServerPreConnectEvent {
  private final Player player;
  private final RegisteredServer originalServer;
  private ServerResult result;

  public ServerPreConnectEvent(Player player, RegisteredServer originalServer) {
    this.player = player;
    this.originalServer = originalServer;
    this.result = ServerResult.allowed(originalServer);
  }

  public Player getPlayer() {
    return player;
  }

  public RegisteredServer getOriginalServer() {
    return originalServer;
  }

  public ServerResult getResult() {
    return result;
  }

  public void setResult(ServerResult result) {
    this.result = result;
  }

  /** The server the player goes to, or none when the connection is denied. */
  public static final class ServerResult {
    private final RegisteredServer server;

    private ServerResult(RegisteredServer server) {
      this.server = server;
    }

    /**
     * A null server gives a denied result in this stub; Velocity throws on a null server.
     */
    public static ServerResult allowed(RegisteredServer server) {
      return new ServerResult(server);
    }

    public static ServerResult denied() {
      return new ServerResult(null);
    }

    public boolean isAllowed() {
      return server != null;
    }

    public Optional<RegisteredServer> getServer() {
      return Optional.ofNullable(server);
    }
  }
}

// Stand-in for a player connected to the Velocity proxy: prints what the plug-in does to him.
package standin.proxy;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.proxy.ConnectionRequestBuilder;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

final class StandInPlayer implements Player {
  private final StandInProxy proxy;
  private final String username;
  private final UUID uuid;
  private final ProtocolVersion protocol;
  private volatile boolean active = true;
  private volatile ServerConnection currentServer;

  StandInPlayer(StandInProxy proxy, String username, int protocol) {
    this.proxy = proxy;
    this.username = username;
    // An offline-mode proxy derives the UUID from the name.
    this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    this.protocol = ProtocolVersion.getProtocolVersion(protocol);
  }

  @Override
  public UUID getUniqueId() {
    return uuid;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public InetSocketAddress getRemoteAddress() {
    // This stub always gives loopback port 25565, where Velocity gives the address the client
    // actually connected from.
    return new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565);
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public ProtocolVersion getProtocolVersion() {
    return protocol;
  }

  @Override
  public boolean hasPermission(String permission) {
    return false;
  }

  @Override
  public Optional<ServerConnection> getCurrentServer() {
    return Optional.ofNullable(currentServer);
  }

  @Override
  public ConnectionRequestBuilder createConnectionRequest(RegisteredServer server) {
    // The request finishes at once in this stub, because proxy.connect moves the player and
    // returns an already completed future, while Velocity's future completes only after the
    // backend connection is made.
    return () -> proxy.connect(this, server);
  }

  @Override
  public void sendMessage(Component message) {
    proxy.print(username + " message: " + StandInProxy.text(message));
  }

  @Override
  public void disconnect(Component reason) {
    if (leave()) {
      proxy.print(username + " disconnected: " + StandInProxy.text(reason));
      proxy.disconnected(this);
    }
  }

  /** Marks the player gone; false when he already was. */
  boolean leave() {
    synchronized (this) {
      if (!active) {
        return false;
      }
      active = false;
    }
    currentServer = null;
    return true;
  }

  void connected(RegisteredServer server) {
    currentServer = new Connection(server.getServerInfo(), this);
  }

  private record Connection(ServerInfo getServerInfo, Player getPlayer) implements ServerConnection {
  }
}

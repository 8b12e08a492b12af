// Stand-in for the Velocity API: fired when a player leaves the proxy (only the members the project calls).
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.Player;

public final class DisconnectEvent {
  private final Player player;

  public DisconnectEvent(Player player) {
    this.player = player;
  }

  public Player getPlayer() {
    return player;
  }
}

// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerMoveEvent): a player moves; when
// cancelled, the player stays where he was.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
  private boolean cancelled;

  public PlayerMoveEvent(Player player) {
    super(player);
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void setCancelled(boolean cancel) {
    this.cancelled = cancel;
  }
}

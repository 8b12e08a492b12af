// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerInteractEvent): a player uses an item
// or a block; when cancelled, nothing is used.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
  private boolean cancelled;

  public PlayerInteractEvent(Player player) {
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

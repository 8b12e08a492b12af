// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerCommandPreprocessEvent): a player
// sends a command line (with its leading slash); when cancelled, the command does not run.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {
  private boolean cancelled;

  public PlayerCommandPreprocessEvent(Player player) {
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

// Stand-in for the Paper API (io.papermc.paper.event.player.AsyncChatEvent): a player sends a chat
// message; when cancelled, nobody receives it.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
  private boolean cancelled;

  public AsyncChatEvent(Player player) {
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

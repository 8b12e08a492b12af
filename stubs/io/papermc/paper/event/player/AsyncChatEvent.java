// Stand-in for the Paper API (io.papermc.paper.event.player.AsyncChatEvent): a player sends a chat
// message; when cancelled, nobody receives it.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
  private final Component message;
  private boolean cancelled;

  public AsyncChatEvent(Player player, Component message) {
    super(player);
    this.message = message;
  }

  public Component message() {
    return message;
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

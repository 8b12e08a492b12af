// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryOpenEvent): a player opens an
// inventory; when cancelled, it stays closed.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class InventoryOpenEvent extends Event implements Cancellable {
  private final HumanEntity player;
  private boolean cancelled;

  public InventoryOpenEvent(HumanEntity player) {
    this.player = player;
  }

  public HumanEntity getPlayer() {
    return player;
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

// Stand-in for the Bukkit API (org.bukkit.entity.Entity): an entity in a world.
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
  UUID getUniqueId();
}

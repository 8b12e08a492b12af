// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): a human entity (the player type).
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}

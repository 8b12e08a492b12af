// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): anything that receives messages.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
  String getName();
}

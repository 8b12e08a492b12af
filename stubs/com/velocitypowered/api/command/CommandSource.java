// Stand-in for the Velocity API: who a message or command comes from (only the members the project calls).
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {
  boolean hasPermission(String permission);
}

// Stand-in for the Velocity API: registers event listeners (only the members the project calls).
package com.velocitypowered.api.event;

public interface EventManager {
  void register(Object plugin, Object listener);
}

// Stand-in for the Velocity API: a scheduled task (only the members the project calls).
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
  void cancel();
}

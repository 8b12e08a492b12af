// Stand-in for the Velocity API: the proxy's task scheduler (only the members the project calls).
package com.velocitypowered.api.scheduler;

import java.time.Duration;

public interface Scheduler {
  TaskBuilder buildTask(Object plugin, Runnable task);

  interface TaskBuilder {
    TaskBuilder delay(Duration delay);

    ScheduledTask schedule();
  }
}

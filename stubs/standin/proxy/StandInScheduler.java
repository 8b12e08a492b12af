// Stand-in for the Velocity proxy's scheduler: runs delayed tasks on one daemon thread.
package standin.proxy;

import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class StandInScheduler implements Scheduler {
  private static final Logger LOGGER = LoggerFactory.getLogger("standin-proxy");
  /**
   * Every task runs in turn on this one daemon thread, so a slow task holds back later ones;
   * Velocity runs tasks on a thread pool.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
    Thread thread = new Thread(task, "standin-scheduler");
    thread.setDaemon(true);
    return thread;
  });

  @Override
  public TaskBuilder buildTask(Object plugin, Runnable task) {
    return new TaskBuilder() {
      private Duration delay = Duration.ZERO;

      @Override
      public TaskBuilder delay(Duration delay) {
        this.delay = delay;
        return this;
      }

      @Override
      public ScheduledTask schedule() {
        ScheduledFuture<?> future = executor.schedule(() -> {
          try {
            task.run();
          } catch (RuntimeException failure) {
            LOGGER.error("task of {} failed", plugin, failure);
          }
        }, delay.toNanos(), TimeUnit.NANOSECONDS);
        return () -> future.cancel(false);
      }
    };
  }

  void shutdown() {
    executor.shutdownNow();
  }
}

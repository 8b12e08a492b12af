// Stand-in for the Paper server: the scheduler, running tasks on the server thread (a tick is 50 ms).
package standin.server;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandinScheduler implements BukkitScheduler {
  private record Task(Future<?> future) implements BukkitTask {
  }

  private final ScheduledExecutorService serverThread;

  StandinScheduler(ScheduledExecutorService serverThread) {
    this.serverThread = serverThread;
  }

  @Override
  public BukkitTask runTask(Plugin plugin, Runnable task) {
    return new Task(serverThread.submit(guarded(plugin, task)));
  }

  @Override
  public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
    return new Task(serverThread.schedule(guarded(plugin, task), Math.max(0, delayTicks) * 50, TimeUnit.MILLISECONDS));
  }

  private static Runnable guarded(Plugin plugin, Runnable task) {
    return () -> {
      try {
        task.run();
      } catch (Throwable thrown) {
        plugin.getLogger().log(Level.WARNING, "Plugin generated an exception while executing a task", thrown);
      }
    };
  }
}

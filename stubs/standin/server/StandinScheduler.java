// Stand-in for the Paper server: the scheduler, running tasks on the server thread.
package standin.server;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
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
    // Bukkit rejects tasks from a disabled plug-in; this stub queues them all the same.
    return new Task(serverThread.submit(guarded(plugin, task)));
  }

  private static Runnable guarded(Plugin plugin, Runnable task) {
    return () -> {
      try {
        task.run();
      } catch (Throwable thrown) {
        plugin.getLogger().log(Level.WARNING, "a scheduled task threw", thrown);
      }
    };
  }
}

/*
 * Hands tasks to the Bukkit scheduler of the plugin it was built with.
 */
package app.scheduling;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class DelayedTaskScheduler {
    private final JavaPlugin plugin;

    public DelayedTaskScheduler(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void runOnPlayer(Player player, Runnable task) {
        // runTask runs the task on the server's main thread on a later tick, not at once.
        plugin.getServer().getScheduler().runTask(plugin, task);
    }
}

/*
 * Contract for components that decide whether a player may switch to a target server, defer work
 * until after a switch, and clean up per player; close narrows AutoCloseable so it throws no
 * checked exception.
 */
package app.routing;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

public interface ServerSwitchHandler extends AutoCloseable {

    void runAfterSwitch(Player player, Runnable runnable);

    boolean canSwitch(Player player, RegisteredServer target);

    void onDisconnect(Player player);

    @Override
    void close();

    default boolean isHeld(Player player) {
        return false;
    }
}

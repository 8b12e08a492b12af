package channel;

import com.velocitypowered.api.proxy.Player;

import io.netty.channel.Channel;

/** Reaches into the proxy's own connection of a player, which the proxy's API does not expose. */
public interface ChannelAccess {
    /** The Netty channel of the player's client connection. */
    Channel channelOf(Player player);

    /** Readies the proxy's side of the connection for the limbo to write configuration packets. */
    void prepareSession(Player player);

    /** Switches the proxy's side of the connection from configuration to play. */
    void finishConfiguration(Player player);
}

// Stand-in for the Velocity API: the name of a plug-in message channel.
package com.velocitypowered.api.proxy.messages;

public interface ChannelIdentifier {
}

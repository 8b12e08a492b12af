// Stand-in for the Velocity API: something that can receive a plug-in message.
package com.velocitypowered.api.proxy.messages;

public interface ChannelMessageSink {
}

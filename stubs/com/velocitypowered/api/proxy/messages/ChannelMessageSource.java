// Stand-in for the Velocity API: something that can send a plug-in message.
package com.velocitypowered.api.proxy.messages;

public interface ChannelMessageSource {
}

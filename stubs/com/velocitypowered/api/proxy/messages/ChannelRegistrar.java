// Stand-in for the Velocity API: the channels whose plug-in messages the proxy hands to plug-ins.
package com.velocitypowered.api.proxy.messages;

public interface ChannelRegistrar {
  void register(ChannelIdentifier... identifiers);
}

// Stand-in for the Velocity API: a channel named "namespace:name" (only the members the project calls).
package com.velocitypowered.api.proxy.messages;

public final class MinecraftChannelIdentifier implements ChannelIdentifier {
  private final String id;

  private MinecraftChannelIdentifier(String id) {
    this.id = id;
  }

  /**
   * Any string is accepted unchecked, unlike Velocity, which rejects an identifier without a
   * colon.
   */
  public static MinecraftChannelIdentifier from(String identifier) {
    return new MinecraftChannelIdentifier(identifier);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MinecraftChannelIdentifier channel && channel.id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}

// Stand-in for the Velocity API: a client's protocol version (only the members the project calls).
package com.velocitypowered.api.network;

public final class ProtocolVersion {
  private final int protocol;

  private ProtocolVersion(int protocol) {
    this.protocol = protocol;
  }

  public static ProtocolVersion getProtocolVersion(int protocol) {
    // This makes a new object on each call. Velocity returns shared enum constants, so == and
    // equals differ.
    return new ProtocolVersion(protocol);
  }

  public int getProtocol() {
    return protocol;
  }
}

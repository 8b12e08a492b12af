// Stand-in for the Velocity API: the name of a backend server (only the members the project calls).
package com.velocitypowered.api.proxy.server;

/**
 * Holds only a name, and equality compares the name alone; Velocity's ServerInfo also holds and
 * compares an address.
 */
public final class ServerInfo {
  private final String name;

  public ServerInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ServerInfo info && info.name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}

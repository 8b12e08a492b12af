// Stand-in for the Bukkit API (org.bukkit.Bukkit): static access to the running server.
package org.bukkit;

public final class Bukkit {
  private static volatile Server server;

  private Bukkit() {
  }

  public static void setServer(Server server) {
    Bukkit.server = server;
  }

  public static World getWorld(String name) {
    return server.getWorld(name);
  }
}

// Stand-in for the Paper server: the one world of the stand-in server.
package standin.server;

import org.bukkit.World;

record StandinWorld(String name) implements World {
  @Override
  public String getName() {
    return name;
  }
}

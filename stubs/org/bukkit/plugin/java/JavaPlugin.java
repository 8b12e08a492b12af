// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): the base class of a plug-in's main
// class. The stand-in server creates it with its no-argument constructor and then calls init.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
  private Server server;
  private File dataFolder;
  private Logger logger;

  /** Stand-in hook: the stand-in server hands the plug-in its server, data folder and logger. */
  public final void init(Server server, File dataFolder, Logger logger) {
    this.server = server;
    this.dataFolder = dataFolder;
    this.logger = logger;
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public final Server getServer() {
    return server;
  }

  public final File getDataFolder() {
    return dataFolder;
  }

  @Override
  public Logger getLogger() {
    return logger;
  }

  /** Copies the named classpath resource into the data folder when the file is missing or replace is set. */
  public void saveResource(String resourcePath, boolean replace) {
    Path target = dataFolder.toPath().resolve(resourcePath);
    if (Files.exists(target) && !replace) {
      return;
    }
    // A missing resource fails here with NullPointerException, where Bukkit throws
    // IllegalArgumentException.
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
      Files.createDirectories(target.getParent());
      Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}

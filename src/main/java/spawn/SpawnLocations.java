/*
 * Stores one teleport destination per authentication stage, saves the set to a YAML file in a data
 * folder, and moves players between those destinations as they join, register, log in and finish.
 * The spawn section of a replaceable ServerSettings decides which teleports happen, and swapping
 * the settings reloads the file. Changes to the stage map go through synchronized methods, and
 * each change saves the whole map at once. Pre-login positions sit in a concurrent map so
 * teleportToSpawn can put players back, and a concurrent set marks players whose asynchronous
 * teleport has not finished. Text constants such as the file name, YAML keys and log prefixes come
 * from accessor methods that build each string once and cache it in a shared slot array.
 */
package spawn;

import app.settings.ServerSettings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.invoke.CallSite;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import auth.AuthStage;

import org.yaml.snakeyaml.Yaml;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class SpawnLocations {

  /**
   * Resolved once in the constructor and used by both load and save.
   */
  private final Path dataFile;
  /**
   * Only the synchronized methods load, setLocation and removeLocation change this map. EnumMap
   * iterates in enum declaration order, so save writes stages in that order.
   */
  private final Map<AuthStage, StoredLocation> locations = new EnumMap<>(AuthStage.class);
  /**
   * Filled by sendToLogin, consumed by teleportToSpawn and cleared by forgetPreviousLocation. At
   * most one saved position exists per player.
   */
  private final Map<UUID, Location> previousLocations = new ConcurrentHashMap<>();
  /**
   * Holds a player from the start of teleportPlayer until its future completes, whether it
   * succeeds or fails.
   */
  private final Set<UUID> teleporting = ConcurrentHashMap.newKeySet();
  private final Logger logger;
  /**
   * Volatile, so the unsynchronized readers such as isSpawnEnabled see a config swapped in by
   * setConfig.
   */
  private volatile ServerSettings spawnConfig;

  public SpawnLocations(Path folder, ServerSettings config, Logger logger) {
    this.dataFile = folder.resolve(s0());
    this.spawnConfig = config;
    this.logger = logger;
    // When the file does not exist yet, load returns early and the map starts empty.
    load();
  }

  /**
   * Reloads from disk after swapping settings. If the file is missing or has no location section,
   * load leaves the current entries in place.
   */
  public synchronized void setConfig(ServerSettings config) {
    this.spawnConfig = config;
    load();
  }

  public boolean isSpawnEnabled() {
    return spawnConfig.spawn().enabled();
  }

  public boolean isTeleporting(UUID uuid) {
    return teleporting.contains(uuid);
  }


  /**
   * Keeps a copy of the coordinates rather than the Location object, replaces any earlier entry
   * for the stage, and saves the full map right away.
   */
  public synchronized void setLocation(AuthStage stage, Location location) {
    locations.put(stage, StoredLocation.fromLocation(location));
    save();
  }


  /**
   * Writes to disk only when an entry was actually removed. The return value tells the caller
   * whether anything was there.
   */
  public synchronized boolean removeLocation(AuthStage stage) {
    if (locations.remove(stage) != null) {
      save();
      return true;
    }
    return false;
  }


  /**
   * Returns empty when the stage has no entry and also when its world is not currently loaded,
   * because StoredLocation.resolve looks the world up by name.
   */
  public Optional<Location> findLocation(AuthStage stage) {
    StoredLocation data = locations.get(stage);
    return data != null ? data.resolve() : Optional.empty();
  }

  // Falls back to related stages when a stage has no location of its own.
  public Optional<Location> resolveLocation(AuthStage stage) {
    // An explicit entry always wins. The chains below apply only when the stage's own lookup comes
    // back empty.
    Optional<Location> direct = findLocation(stage);
    if (direct.isPresent()) return direct;
    if (stage == AuthStage.REGISTER) {
      return findLocation(AuthStage.LOGIN).or(() -> findLocation(AuthStage.LOBBY));
    }
    // LOBBY and LOGIN fall back to each other through findLocation, not resolveLocation, so the
    // lookup cannot loop between them. For example, with only LOBBY set, resolving FIRST goes to
    // REGISTER, then LOGIN (empty), then LOBBY.
    if (stage == AuthStage.LOBBY) return findLocation(AuthStage.LOGIN);
    if (stage == AuthStage.LOGIN) return findLocation(AuthStage.LOBBY);
    if (stage == AuthStage.FIRST) return resolveLocation(AuthStage.REGISTER);
    // Any other stage has no fallback.
    return Optional.empty();
  }


  /**
   * Returns a snapshot, so later setLocation or removeLocation calls do not show up in it. The
   * record values themselves are immutable.
   */
  public Map<AuthStage, StoredLocation> getLocations() {
    return Collections.unmodifiableMap(new EnumMap<>(locations));
  }


  /**
   * Rejects a null or offline player, or a target without a world, with an already completed
   * false, and skips the teleport entirely in that case.
   */
  public CompletableFuture<Boolean> teleportPlayer(Player player, Location loc) {
    if (player == null || !player.isOnline() || loc == null || loc.getWorld() == null) {
      return CompletableFuture.completedFuture(false);
    }
    UUID uuid = player.getUniqueId();
    // Added before teleportAsync starts, so isTeleporting is true for the whole asynchronous move.
    teleporting.add(uuid);
    return player.teleportAsync(loc)
        .whenComplete((result, throwable) -> {
          // Removed in whenComplete so the flag clears on both success and failure. A failure is
          // logged, but the returned future still completes exceptionally.
          teleporting.remove(uuid);
          if (throwable != null) {
            logger.warning(s2() + player.getName() + s1() + throwable.getMessage());
          }
        });
  }


  public void sendToLogin(Player player) {
    // Needs both the master switch and the unauthenticated-teleport option. Otherwise the player
    // is left where they are and no position is recorded.
    if (!isSpawnEnabled() || !spawnConfig.spawn().teleportUnauthedToSpawn()) return;

    // The position is saved only when it could later be restored, meaning restore is on and
    // logging in does not send players to the lobby. putIfAbsent keeps the first capture, so a
    // repeat call after the player has already been moved cannot overwrite the original spot.
    if (spawnConfig.spawn().restorePreviousLocation() && !spawnConfig.spawn().teleportToLobbyOnLogin()) {
      previousLocations.putIfAbsent(player.getUniqueId(), player.getLocation().clone());
    }
    // The position is recorded even when no login destination resolves. In that case the player
    // simply stays put.
    resolveLocation(AuthStage.LOGIN).ifPresent(loc -> teleportPlayer(player, loc));
  }


  /**
   * Uses the same gating as sendToLogin but never records the previous position, so it does not
   * change what teleportToSpawn will restore.
   */
  public void sendToAuthLocation(Player player, boolean registerStage) {
    if (!isSpawnEnabled() || !spawnConfig.spawn().teleportUnauthedToSpawn()) return;

    if (registerStage) {
      resolveLocation(AuthStage.REGISTER).ifPresent(loc -> teleportPlayer(player, loc));
    } else {
      resolveLocation(AuthStage.LOGIN).ifPresent(loc -> teleportPlayer(player, loc));
    }
  }


  /**
   * Checks only the master switch, not the unauthenticated-teleport option. Precedence is:
   * first-join destination, then lobby, then the restored previous position.
   */
  public void teleportToSpawn(Player player, boolean firstJoin) {
    if (!isSpawnEnabled()) return;

    // FIRST resolves through the REGISTER chain, so a first join can land on the register, login
    // or lobby spot. Dropping the saved position keeps a stale one from being restored later.
    if (firstJoin && resolveLocation(AuthStage.FIRST).isPresent()) {
      previousLocations.remove(player.getUniqueId());
      teleportPlayer(player, resolveLocation(AuthStage.FIRST).get());
    } else if (findLocation(AuthStage.LOBBY).isPresent()
        || !previousLocations.containsKey(player.getUniqueId()) && resolveLocation(AuthStage.LOBBY).isPresent()) {
      // This branch runs when LOBBY is set explicitly, or when there is no saved position and
      // LOBBY resolves through its LOGIN fallback. The && binds tighter than ||. Example: LOBBY
      // unset, LOGIN set and a saved position present means the condition is false, so the player
      // goes back to the saved spot instead of the login spot.
      previousLocations.remove(player.getUniqueId());
      teleportPlayer(player, resolveLocation(AuthStage.LOBBY).get());
    } else if (spawnConfig.spawn().restorePreviousLocation()) {
      // remove reads and clears the entry in one step. If restore is off, the saved entry stays
      // until forgetPreviousLocation is called.
      Location previous = previousLocations.remove(player.getUniqueId());
      if (previous != null) teleportPlayer(player, previous);
    }
  }


  public void forgetPreviousLocation(Player player) {
    previousLocations.remove(player.getUniqueId());
  }


  public synchronized void load() {
    // A missing file counts as "nothing to load", not as an error.
    if (!Files.isRegularFile(dataFile)) return;

    try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
      Object parsed = new Yaml().load(reader);
      // The map is cleared only after the root and the location section both parse as maps. A file
      // without that section leaves the current entries untouched.
      if (parsed instanceof Map<?, ?> root
          && root.get(s3()) instanceof Map<?, ?> fileLocations) {
        locations.clear();
        // Entries whose value is not a map are skipped without a log line. A bad stage name or bad
        // coordinates are logged and skipped, and the other entries still load.
        fileLocations.forEach((rawStage, rawData) -> {
          if (rawData instanceof Map<?, ?> dataMap) {
            try {
              // String.valueOf accepts non-string YAML keys such as numbers.
              AuthStage stage = AuthStage.fromName(String.valueOf(rawStage));
              locations.put(stage, StoredLocation.fromMap(dataMap));
            } catch (Exception error) {
              logger.warning(s5() + rawStage + s4() + error.getMessage());
            }
          }
        });
      }
    } catch (IOException ioe) {
      logger.warning(s6() + ioe.getMessage());
    }
  }


  /**
   * Rewrites the whole file from the in-memory map on every change. On an I/O failure the change
   * stays in memory and is only logged.
   */
  public synchronized void save() {
    Map<String, Object> out = new LinkedHashMap<>();
    Map<String, Map<String, Object>> fileLocations = new LinkedHashMap<>();
    // Locale.ROOT keeps the lowercase stage names the same on every JVM default locale. load hands
    // these names to AuthStage.fromName.
    locations.forEach((stage, data) -> fileLocations.put(stage.name().toLowerCase(Locale.ROOT), data.toMap()));
    // save writes the section under s7's text while load reads it under s3's, so the file reloads
    // only if both return the same key.
    out.put(s7(), fileLocations);
    try {
      if (dataFile.getParent() != null) {
        // Creates missing parent folders so the first save works on a fresh install.
        Files.createDirectories(dataFile.getParent());
      }
      try (Writer writer = Files.newBufferedWriter(dataFile, StandardCharsets.UTF_8)) {
        // Files.newBufferedWriter with no options truncates an existing file, so entries no longer
        // in the map disappear from disk.
        new Yaml().dump(out, writer);
      }
    } catch (IOException ioe) {
      logger.warning(s8() + ioe.getMessage());
    }
  }


  /**
   * Holds the world by name instead of as a World object, so an entry can be stored and saved
   * while its world is unloaded and resolved once the world is loaded.
   */
  public record StoredLocation(String worldName, double x, double y, double z, float yaw, float pitch) {

    /**
     * Computed once at class load from constant arithmetic and this class's name hash (+ binds
     * before ^). Renaming or moving the record changes every string bootstrapString1 produces.
     */
    private static int keyMask1 = 7392 + 20902 ^ 0x8e6f2386 ^ StoredLocation.class.getName().hashCode();
    private static int timeSeed1 = (int) System.nanoTime();

    /**
     * Looks the world up on every call, so the result depends on which worlds are loaded at that
     * moment.
     */
    public Optional<Location> resolve() {
      World world = Bukkit.getWorld(worldName);
      if (world == null) return Optional.empty();
      return Optional.of(new Location(world, x, y, z, yaw, pitch));
    }

    public static StoredLocation fromLocation(Location loc) {
      // A location without a world gets the name from s9, which later resolves to empty unless a
      // world with that name exists.
      return new StoredLocation(loc.getWorld() != null ? loc.getWorld().getName() : s9(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
    }

    public Map<String, Object> toMap() {
      Map<String, Object> map = new LinkedHashMap<>();
      map.put(s10(), worldName);
      map.put(s11(), x);
      map.put(s12(), y);
      map.put(s13(), z);
      // yaw and pitch are widened to double for the YAML output. fromMap reads them back through
      // Number, so float and double values both work.
      map.put(s14(), (double) yaw);
      map.put(s15(), (double) pitch);
      return map;
    }

    public static StoredLocation fromMap(Map<?, ?> map) {
      // String.valueOf turns a missing world key into the text "null" instead of failing.
      String world = String.valueOf(map.get(s16()));
      // A missing coordinate fails with NullPointerException and a non-numeric one with
      // ClassCastException. load catches both and skips the entry.
      double x = ((Number) map.get(s17())).doubleValue();
      double y = ((Number) map.get(s18())).doubleValue();
      double z = ((Number) map.get(s19())).doubleValue();
      // Missing yaw or pitch defaults to 0.
      float yaw = map.containsKey(s20()) ? ((Number) map.get(s21())).floatValue() : 0;
      float pitch = map.containsKey(s22()) ? ((Number) map.get(s23())).floatValue() : 0;
      return new StoredLocation(world, x, y, z, yaw, pitch);
    }

    // Decodes an embedded string constant and binds it to a constant call site.
    private static java.lang.invoke.CallSite bootstrapString1(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type, String str, int m1, int m2, int m3) {
      char[] chars = str.toCharArray();
      int len = chars.length;
      // The seed depends on the text length and m3, so the same characters give different output
      // at different lengths.
      int seed = len * m3;
      for (int i = 0; i < len; i++) {
        // Each character is XORed with the class mask, its index times m1, its index shifted right
        // by m2, and the seed. For i = 5, m1 = 9 and m2 = 5 the index terms are 45 and 0. The
        // compound assignment narrows to char, so only the low 16 bits of the int terms take
        // effect.
        chars[i] ^= keyMask1 ^ (i * m1) ^ (i >> m2) ^ seed;
      }
      String result = new String(chars);
      // The target has type ()String, which matches stringType1 and passes the type check in
      // CallSiteLinkage.site.
      return new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, result));
    }

    private static String s9() {
      // Slot 10 caches this string. If two threads race, keep's compareAndSet stores only the
      // first result and both get that same stored entry.
      CallSiteLinkage link = CallSiteLinkage.cells.get(10);
      if (link == null) {
        try {
          // The arguments follow bootstrapString1's parameters in order: lookup, name, call type,
          // text, then m1, m2 and m3.
          link = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 1, 2, 11), null);
        } catch (LinkageError error) {
          // A failure is cached as the slot's entry, so later calls rethrow the same error instead
          // of retrying.
          link = CallSiteLinkage.keep(10, null, error);
        }
      }
      try {
        // invokeExact succeeds because the cast to String gives the call the exact type ()String.
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle1() {
      // Slot 11 caches the handle for bootstrapString1. findStatic can reach the private method
      // because the lookup is created inside this record.
      CallSiteLinkage link = CallSiteLinkage.cells.get(11);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(11, java.lang.invoke.MethodHandles.lookup().findStatic(StoredLocation.class, "bootstrapString1", bootstrapType1()), null);
        } catch (ReflectiveOperationException error) {
          // Reflection exceptions are turned into the matching LinkageError before caching, so get
          // always throws an Error.
          link = CallSiteLinkage.keep(11, null, CallSiteLinkage.failure(error));
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(11, null, error);
        }
      }
      return (java.lang.invoke.MethodHandle) link.get();
    }

    private static java.lang.invoke.MethodType bootstrapType1() {
      // Must match bootstrapString1's parameter list exactly. Otherwise findStatic fails and the
      // cached error becomes a NoSuchMethodError.
      Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, int.class, int.class, int.class};
      return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType stringType1() {
      // This is the call type passed as args[2] to CallSiteLinkage.site, which rejects any call
      // site whose target type differs.
      Class<?>[] parameters = {};
      return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Slots 12 through 17 (s10 to s15) provide the keys toMap writes. s16 to s23 provide the keys
     * fromMap reads, so each writer and reader pair must produce matching text.
     */
    private static String s10() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(12);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 9, 5, 30), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(12, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s11() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(13);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 9, 6, 28), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(13, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s12() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(14);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 13, 4, 23), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(14, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s13() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(15);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 14, 1, 29), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(15, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s14() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(16);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 7, 3, 20), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(16, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s15() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(17);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 11, 3, 17), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(17, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s16() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(18);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 9, 5, 14), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(18, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s17() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(19);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 7, 6, 19), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(19, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s18() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(20);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 14, 3, 1), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(20, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s19() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(21);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 10, 1, 8), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(21, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s20() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(22);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 14, 3, 13), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(22, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s21() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(23);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 13, 2, 26), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(23, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s22() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(24);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 10, 2, 7), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(24, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }

    private static String s23() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(25);
      if (link == null) {
        try {
          link = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle1(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), "", 6, 1, 27), null);
        } catch (LinkageError error) {
          link = CallSiteLinkage.keep(25, null, error);
        }
      }
      try {
        return (String) ((CallSite) link.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
      }
    }
  }

/**
 * Works like the record's keyMask1, but uses this class's name hash and different constants.
 */
private static int keyMask = 1177 + 5761 ^ 0xb8748461 ^ SpawnLocations.class.getName().hashCode();
  private static int timeSeed = (int) System.nanoTime();

  // Decodes an embedded string constant and binds it to a constant call site.
  private static CallSite bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type, String str, int m1, int m2, int m3) {
    char[] chars = str.toCharArray();
    int len = chars.length;
    int seed = len * m3;
    for (int i = 0; i < len; i++) {
      // Same per-character XOR as bootstrapString1, using the outer class mask.
      chars[i] ^= keyMask ^ (i * m1) ^ (i >> m2) ^ seed;
    }
    String result = new String(chars);
    return new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, result));
  }

  private static String s0() {
    // Slot 0 caches the data file name. s1 through s8 use slots 2 to 9 the same way: they build
    // once, cache success or failure, and then read through the constant call site.
    CallSiteLinkage link = CallSiteLinkage.cells.get(0);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 3, 6, 7), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle0() {
    // Slot 1 caches the handle for bootstrapString. The outer and record classes each link their
    // own bootstrap method.
    CallSiteLinkage link = CallSiteLinkage.cells.get(1);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(SpawnLocations.class, "bootstrapString", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (java.lang.invoke.MethodHandle) link.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    // Must match bootstrapString's signature for findStatic to find it.
    Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, int.class, int.class, int.class};
    return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
  }

  private static java.lang.invoke.MethodType stringType() {
    Class<?>[] parameters = {};
    return java.lang.invoke.MethodType.methodType(String.class, parameters);
  }

  private static String s1() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(2);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 6, 3, 5), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String s2() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(3);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 11, 3, 21), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String s3() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(4);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 13, 2, 9), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String s4() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(5);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 11, 2, 30), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String s5() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(6);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 5, 6, 30), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String s6() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(7);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 9, 6, 27), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String s7() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(8);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 1, 5, 14), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String s8() {
    CallSiteLinkage link = CallSiteLinkage.cells.get(9);
    if (link == null) {
      try {
        link = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle0(), java.lang.invoke.MethodHandles.lookup(), "", stringType(), "", 8, 4, 12), null);
      } catch (LinkageError error) {
        link = CallSiteLinkage.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

/**
 * Slots 0 to 9 belong to the outer class and slots 10 to 25 to StoredLocation, giving 26 entries
 * in all. A slot never changes once set.
 */
private static final class CallSiteLinkage {
    static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells =
        new java.util.concurrent.atomic.AtomicReferenceArray<>(26);
    final Object value;
    final LinkageError error;
    CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
      // The first writer wins. The caller gets whatever entry ended up stored, which may come from
      // another thread.
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return cells.get(index);
    }
    Object get() {
      // Returns the cached value, or rethrows the cached linkage failure on every call.
      if (error != null) throw error;
      return value;
    }
    static Object site(java.lang.invoke.MethodHandle boot, Object... args) {
      try {
        // args[2] is the call type, because the arguments begin with lookup, name and type.
        Object site = boot.invokeWithArguments(args);
        if (!(site instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
        if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
        return site;
      } catch (Error e) { throw e; }
      catch (Throwable t) { throw new BootstrapMethodError(t); }
    }
    static Object constant(java.lang.invoke.MethodHandle boot, Object... args) {
      try {
        if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
      } catch (Error e) { throw e; }
      catch (Throwable t) { throw new BootstrapMethodError(t); }
    }
    static LinkageError failure(ReflectiveOperationException cause) {
      // A LinkageError cause is reused as is. Otherwise the exception type picks the matching
      // Error, for example NoSuchMethodException becomes NoSuchMethodError with the same message.
      if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
      LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
      if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
      if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
      error.initCause(cause.getCause() == null ? cause : cause.getCause());
      return error;
    }
    /**
     * T is inferred as RuntimeException at each call site, so checked throwables are rethrown
     * without being declared or wrapped. The method never returns, and the return type only lets
     * callers write throw pass(t).
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
  }
}

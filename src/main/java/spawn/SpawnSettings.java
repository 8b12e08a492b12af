package spawn;

/** Where players are teleported before and after they log in. */
public record SpawnSettings(boolean enabled,
                            boolean teleportUnauthedToSpawn,
                            boolean restorePreviousLocation,
                            boolean teleportToLobbyOnLogin) {

  /** Defaults: unauthenticated players wait at the spawn and return to where they were. */
  public static SpawnSettings defaults() {
    // In order: enabled, unauthenticated players to spawn, previous location restored, no lobby
    // teleport on login.
    return new SpawnSettings(true, true, true, false);
  }
}

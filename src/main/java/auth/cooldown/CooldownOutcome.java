package auth.cooldown;

/**
 * Like AuthOutcome, but adds how many seconds the caller must wait.
 */
public record CooldownOutcome(boolean success, String messageKey, long cooldownSeconds) {
    // Set when the class loads; nothing reads it.
    private static int loadTime = (int) System.nanoTime();
}

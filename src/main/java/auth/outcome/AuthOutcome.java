package auth.outcome;

/**
 * Outcome of an authentication step; messageKey is a key, not display text.
 */
public record AuthOutcome(boolean success, String messageKey) {
    // Set when the class loads; nothing reads it.
    private static int loadTime = (int) System.nanoTime();
}

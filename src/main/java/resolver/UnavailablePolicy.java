package resolver;

/** What to do with a joining name when the premium lookup is unavailable. */
public enum UnavailablePolicy {
    /** Let the player in as an offline (non-premium) player. */
    OFFLINE,
    /** Refuse the connection. */
    DENY
}

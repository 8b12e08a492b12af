/*
 * Pairs a server's name with the instant it was last seen.
 */
package server;

import java.time.Instant;

public record ServerEntry(String name, Instant lastSeenAt) {}

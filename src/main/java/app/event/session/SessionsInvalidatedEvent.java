/*
 * Immutable record stating, for an account and player at a given time, whether sessions were
 * invalidated.
 */
package app.event.session;

import app.event.core.AccountEvent;

import java.time.Instant;
import java.util.UUID;

public record SessionsInvalidatedEvent(
    UUID accountId,
    UUID playerId,
    Instant occurredAt,
    boolean sessionsInvalidated
) implements AccountEvent {
    private static int startTicks = (int) System.nanoTime();
}

/*
 * Immutable record of an account lock, carrying the time the lock ends and its reason alongside
 * the shared event fields.
 */
package app.event.locked;

import app.event.core.AccountEvent;

import java.time.Instant;
import java.util.UUID;

public record AccountLockedEvent(
    UUID accountId,
    UUID playerId,
    Instant occurredAt,
    Instant lockedUntil,
    String reason
) implements AccountEvent {
    private static int startTicks = (int) System.nanoTime();
}

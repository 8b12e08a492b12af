/*
 * Immutable record of a failed login, with a failure reason and a count of remaining attempts
 * besides the shared event fields.
 */
package app.event.login;

import app.event.core.AccountEvent;

import java.time.Instant;
import java.util.UUID;

public record LoginFailedEvent(
    UUID accountId,
    UUID playerId,
    Instant occurredAt,
    String reason,
    int remainingAttempts
) implements AccountEvent {
    private static int startTicks = (int) System.nanoTime();
}

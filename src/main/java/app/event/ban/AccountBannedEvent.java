/*
 * Immutable record of an account ban, holding the account, the player, the time and a reason
 * string.
 */
package app.event.ban;

import app.event.core.AccountEvent;

import java.time.Instant;
import java.util.UUID;

public record AccountBannedEvent(
    UUID accountId,
    UUID playerId,
    Instant occurredAt,
    String reason
) implements AccountEvent {
    private static int startTicks = (int) System.nanoTime();
}

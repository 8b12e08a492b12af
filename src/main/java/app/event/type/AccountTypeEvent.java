/*
 * Immutable record pairing an account, a player and a time with an AccountType value.
 */
package app.event.type;

import app.event.core.AccountEvent;

import account.AccountType;

import java.time.Instant;
import java.util.UUID;

public record AccountTypeEvent(
    UUID accountId,
    UUID playerId,
    Instant occurredAt,
    AccountType accountType
) implements AccountEvent {
    private static int startTicks = (int) System.nanoTime();
}

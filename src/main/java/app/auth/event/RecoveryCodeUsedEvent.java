package app.auth.event;

import app.event.core.AccountEvent;

import java.time.Instant;
import java.util.UUID;

/** Account event that records whether a recovery code was used. */
public record RecoveryCodeUsedEvent(UUID accountId, UUID playerId, Instant occurredAt, boolean recoveryCodeUsed) implements AccountEvent {
}

package app.auth.account;

import account.AccountType;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

/** Account data returned by authentication. */
public record AccountRecord(UUID accountId, String currentName, UUID activeUuid, Optional<UUID> premiumUuid,
                            Optional<UUID> offlineUuid, AccountType accountType, Instant registeredAt, Optional<Instant> lastLoginAt,
                            Optional<Instant> lockedUntil, boolean twoFactorEnabled, boolean requiresPasswordChange) {
}

/*
 * Immutable copy of one account's row: its names, its active UUID and optional premium and offline
 * UUIDs, its type, its timestamps, its lock time, its key id and its row version.
 */
package account;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public record AccountSnapshot(
    UUID accountId,
    String currentName,
    String normalizedName,
    UUID activeUuid,
    Optional<UUID> premiumUuid,
    Optional<UUID> offlineUuid,
    AccountType accountType,
    Instant registeredAt,
    Optional<Instant> lastLoginAt,
    Optional<Instant> lockedUntil,
    String keyId,
    int version) {}

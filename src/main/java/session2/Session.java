/*
 * One session's ids, token hash, optional IP index, account type, timestamps and revoked flag,
 * held as a record.
 */
package session2;

import account.AccountType;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public record Session(
    UUID sessionId,
    UUID accountId,
    byte[] tokenHash,
    Optional<byte[]> ipIndex,
    AccountType accountType,
    Instant createdAt,
    Instant expiresAt,
    Instant lastSeenAt,
    boolean revoked
) {
}

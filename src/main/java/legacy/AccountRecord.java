package legacy;

import account.AccountType;
import hash.HashAlgorithm;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

/** One account row read from another login plug-in's table. */
public record AccountRecord(
        String username,
        UUID offlineUuid,
        AccountType accountType,
        String passwordHash,
        HashAlgorithm hashAlgorithm,
        String hashParameters,
        Instant registeredAt,
        Instant lastLoginAt,
        Optional<UUID> premiumUuid,
        Optional<String> lastIp) {

    /** A row with no premium UUID and no last address. */
    public AccountRecord(
            String username,
            UUID offlineUuid,
            AccountType accountType,
            String passwordHash,
            HashAlgorithm hashAlgorithm,
            String hashParameters,
            Instant registeredAt,
            Instant lastLoginAt) {
        // Missing values are Optional.empty(), never null.
        this(username, offlineUuid, accountType, passwordHash, hashAlgorithm, hashParameters,
                registeredAt, lastLoginAt, Optional.empty(), Optional.empty());
    }

    /** The UUID the account is stored under: the offline UUID the reader worked out. */
    public UUID activeUuid() {
        // Always the offline UUID, even when premiumUuid is present.
        return offlineUuid;
    }
}

/*
 * Per-account multi-factor flag, optional encrypted secret and last update time.
 */
package mfa;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public record MfaSettings(
    UUID accountId,
    boolean enabled,
    Optional<String> encryptedSecret,
    Instant updatedAt
) {
}

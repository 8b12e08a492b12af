/*
 * Record of one account's contact channels, their verification flags, the preferred method and the
 * last update time.
 */
package contact;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public record ContactInfo(
    UUID accountId,
    Optional<String> emailEncrypted,
    boolean emailVerified,
    Optional<String> discordId,
    boolean discordVerified,
    String preferredMethod,
    Instant updatedAt
) {
}

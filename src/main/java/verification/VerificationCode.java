/*
 * Stored verification code hash with attempt and resend counters, its send method and timing.
 */
package verification;

import java.time.Instant;
import java.util.UUID;

public record VerificationCode(
    UUID accountId,
    String codeHash,
    String method,
    Instant expiresAt,
    int attempts,
    int resendCount,
    Instant lastSentAt
) {
  /**
   * Expiry is strict, so at exactly expiresAt the code still counts as valid.
   */
  public boolean isExpired(Instant now) {
    return now.isAfter(expiresAt);
  }
}

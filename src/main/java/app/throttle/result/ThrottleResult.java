/*
 * Outcome of a throttle check: whether it is allowed, attempt counts, and an optional lock end.
 */
package app.throttle.result;

import java.time.Instant;
import java.util.Optional;

public record ThrottleResult(
    boolean allowed, int attempts, int maximumAttempts, Optional<Instant> lockedUntil) {}

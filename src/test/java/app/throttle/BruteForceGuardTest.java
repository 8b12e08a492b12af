/*
 * Checks BruteForceGuard with a clock the test moves by hand and settings whose limit of 3
 * attempts, 5-minute window and 1-minute first lockout the tests depend on. Attempts are counted
 * per key and expire after the window. The third attempt inside the window locks the key; with
 * exponential backoff the next lockout grows from 1 to 2 minutes, without it the lockout stays 1
 * minute. resetAttempts clears both the count and the lockout.
 */
package app.throttle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.settings.bruteforce.BruteForceSettings;
import app.throttle.result.ThrottleResult;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;

class BruteForceGuardTest {

  /** A clock the test moves by hand. */
  static final class ManualClock extends Clock {
    /**
     * The tests move time forward by assigning this field; withZone returns the same clock, so a
     * zone change never leaves the test's time behind.
     */
    Instant now = Instant.parse("2026-01-01T00:00:00Z");

    @Override
    public ZoneId getZone() {
      return ZoneOffset.UTC;
    }

    @Override
    public Clock withZone(ZoneId zone) {
      return this;
    }

    @Override
    public Instant instant() {
      return now;
    }
  }

  private static BruteForceSettings settings(boolean exponentialBackoff) {
    return new BruteForceSettings(
        true, 3, Duration.ofMinutes(5), Duration.ofMinutes(1), Duration.ofMinutes(30),
        exponentialBackoff, "perm");
  }

  @Test
  void attemptsInsideTheWindowAreCountedAndOldOnesExpire() {
    ManualClock clock = new ManualClock();
    BruteForceGuard guard = new BruteForceGuard(settings(true), clock);
    // Each recordAttempt returns the count including the attempt just made.
    assertEquals(1, guard.recordAttempt("ip").attempts());
    assertEquals(2, guard.recordAttempt("ip").attempts());
    assertTrue(guard.checkStatus("ip").allowed());
    // Six minutes is past the 5-minute window, so both earlier attempts drop out; a key never seen
    // also reads 0.
    clock.now = clock.now.plus(Duration.ofMinutes(6));
    assertEquals(0, guard.checkStatus("ip").attempts());
    assertEquals(0, guard.checkStatus("other").attempts());
  }

  @Test
  void lockoutStartsAtTheLimitAndGrowsWithBackoff() {
    ManualClock clock = new ManualClock();
    BruteForceGuard guard = new BruteForceGuard(settings(true), clock);
    guard.recordAttempt("ip");
    guard.recordAttempt("ip");
    // The third attempt reaches the limit of 3 and locks the key until now plus the 1-minute
    // lockout.
    ThrottleResult locked = guard.recordAttempt("ip");
    assertFalse(locked.allowed());
    assertEquals(clock.now.plus(Duration.ofMinutes(1)), locked.lockedUntil().orElseThrow());

    // After 61 s the 1-minute lockout is over; three more attempts lock the key again, this time
    // for 2 minutes because backoff is on.
    clock.now = clock.now.plus(Duration.ofSeconds(61));
    assertTrue(guard.checkStatus("ip").allowed());
    guard.recordAttempt("ip");
    guard.recordAttempt("ip");
    ThrottleResult second = guard.recordAttempt("ip");
    assertEquals(clock.now.plus(Duration.ofMinutes(2)), second.lockedUntil().orElseThrow());
  }

  @Test
  void withoutBackoffTheLockoutStaysTheSame() {
    ManualClock clock = new ManualClock();
    BruteForceGuard guard = new BruteForceGuard(settings(false), clock);
    // Each round makes three attempts, checks the lock, then waits 61 s; both rounds get the same
    // 1-minute lockout.
    for (int round = 0; round < 2; round++) {
      guard.recordAttempt("ip");
      guard.recordAttempt("ip");
      ThrottleResult locked = guard.recordAttempt("ip");
      assertEquals(clock.now.plus(Duration.ofMinutes(1)), locked.lockedUntil().orElseThrow());
      clock.now = clock.now.plus(Duration.ofSeconds(61));
    }
  }

  @Test
  void resetClearsTheLockout() {
    ManualClock clock = new ManualClock();
    BruteForceGuard guard = new BruteForceGuard(settings(true), clock);
    for (int i = 0; i < 3; i++) {
      guard.recordAttempt("ip");
    }
    assertFalse(guard.checkStatus("ip").allowed());
    // Clearing the key lifts the lockout at once, before it would have ended.
    guard.resetAttempts("ip");
    ThrottleResult after = guard.checkStatus("ip");
    assertTrue(after.allowed());
    assertEquals(0, after.attempts());
    assertTrue(after.lockedUntil().isEmpty());
  }
}

/*
 * Counts attempts per key inside a sliding time window and locks the key once the count reaches
 * the configured maximum. When backoff is enabled, repeat lockouts grow longer up to a cap.
 * recordAttempt adds an attempt and then reports through checkStatus. resetAttempts forgets a key,
 * and cleanup drops histories that have no recent attempts and no live lockout. Every method is
 * synchronized on the instance, which guards the shared map.
 */
package app.throttle;

import app.settings.bruteforce.BruteForceSettings;
import app.throttle.result.ThrottleResult;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

public final class BruteForceGuard {
  private final BruteForceSettings config;
  private final Clock clock;
  private final Map<String, AttemptHistory> histories = new HashMap<>();

  public BruteForceGuard(BruteForceSettings config, Clock clock) {
    this.config = config;
    this.clock = clock;
  }

  /**
   * When the guard is disabled, every check is allowed and no history is created. An expired
   * lockout clears both the lock and the attempt list but keeps lockoutCount, so the next lockout
   * can be longer.
   */
  public synchronized ThrottleResult checkStatus(String key) {
    if (!config.enabled()) {
      return new ThrottleResult(true, 0, config.maximumAttempts(), Optional.empty());
    }
    AttemptHistory history = histories.computeIfAbsent(key, ignored -> new AttemptHistory());
    Instant now = clock.instant();
    evictStaleAttempts(history, now);
    if (history.lockedUntil != null && history.lockedUntil.isAfter(now)) {
      return new ThrottleResult(
          false,
          history.attemptTimes.size(),
          config.maximumAttempts(),
          java.util.Optional.of(history.lockedUntil));
    }
    if (history.lockedUntil != null && !history.lockedUntil.isAfter(now)) {
      history.lockedUntil = null;
      history.attemptTimes.clear();
    }
    return new ThrottleResult(
        history.attemptTimes.size() < config.maximumAttempts(),
        history.attemptTimes.size(),
        config.maximumAttempts(),
        Optional.empty());
  }

  /**
   * Attempts are recorded even while the guard is disabled. The attempt that reaches the limit
   * sets the lock. For example, with maximumAttempts 3, the third attempt inside the window locks
   * the key and the returned result is not allowed.
   */
  public synchronized ThrottleResult recordAttempt(String key) {
    AttemptHistory history = histories.computeIfAbsent(key, ignored -> new AttemptHistory());
    Instant now = clock.instant();
    evictStaleAttempts(history, now);
    history.attemptTimes.addLast(now);
    if (history.attemptTimes.size() >= config.maximumAttempts()) {
      history.lockoutCount++;
      history.lockedUntil = now.plus(lockoutDuration(history.lockoutCount));
    }
    return checkStatus(key);
  }

  public synchronized void resetAttempts(String key) {
    histories.remove(key);
  }

  public synchronized void cleanup() {
    Instant now = clock.instant();
    Iterator<Map.Entry<String, AttemptHistory>> iterator = histories.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, AttemptHistory> entry = iterator.next();
      evictStaleAttempts(entry.getValue(), now);
      AttemptHistory history = entry.getValue();
      if (history.attemptTimes.isEmpty()
          && (history.lockedUntil == null || history.lockedUntil.isBefore(now))) {
        iterator.remove();
      }
    }
  }

  private Duration lockoutDuration(int lockoutCount) {
    Duration initial = config.initialLockout();
    if (!config.exponentialBackoff()) {
      return initial.compareTo(config.maximumLockout()) > 0 ? config.maximumLockout() : initial;
    }
    // The shift is capped at 10, so the multiplier peaks at 1024. For example, an initial lockout
    // of 30s gives 30s, 60s and 120s for lockouts 1 to 3, before clamping to maximumLockout.
    Duration duration = initial.multipliedBy(1L << Math.min(lockoutCount - 1, 10));
    return duration.compareTo(config.maximumLockout()) > 0 ? config.maximumLockout() : duration;
  }

  private void evictStaleAttempts(AttemptHistory history, Instant now) {
    Instant threshold = now.minus(config.attemptWindow());
    // Attempts are appended in time order, so stale ones can only be at the front.
    while (!history.attemptTimes.isEmpty() && history.attemptTimes.peekFirst().isBefore(threshold)) {
      history.attemptTimes.removeFirst();
    }
  }

  private static final class AttemptHistory {
    private final ArrayDeque<Instant> attemptTimes = new ArrayDeque<>();
    private Instant lockedUntil;
    private int lockoutCount;
  }
}

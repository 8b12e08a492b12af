/*
 * Remembers each token hash for a fixed window from the moment it is first recorded, so a repeat
 * inside that window is refused. Every method is synchronized on the instance, which guards the
 * shared map.
 */
package app.replay;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ClockTokenWindow {
  private final Clock clock;
  private final Duration window;
  private final Map<String, Instant> seenUntil = new HashMap<>();

  public ClockTokenWindow(Clock clock, Duration window) {
    this.clock = clock;
    this.window = window;
  }

  /**
   * Expired entries are purged first, so a hash can be recorded again once its window has passed.
   * For example, with a five-minute window, a hash recorded at t is refused up to and including
   * t+5min.
   */
  public synchronized boolean tryRecord(String tokenHash) {
    cleanup();
    if (seenUntil.containsKey(tokenHash)) {
      return false;
    }
    seenUntil.put(tokenHash, clock.instant().plus(window));
    return true;
  }

  public synchronized void cleanup() {
    Instant now = clock.instant();
    Iterator<Map.Entry<String, Instant>> iterator = seenUntil.entrySet().iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getValue().isBefore(now)) {
        iterator.remove();
      }
    }
  }
}

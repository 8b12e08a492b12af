/*
 * Drives ClockTokenWindow with a clock whose instant the test sets by hand, checking that a
 * recorded nonce is refused inside the five-minute window and accepted again after it, while a
 * different nonce is not affected.
 */
package app.replay;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;

class ClockTokenWindowTest {
  private Instant now = Instant.parse("2026-01-01T00:00:00Z");

  private final Clock clock = new Clock() {
    @Override public ZoneId getZone() { return ZoneOffset.UTC; }
    @Override public Clock withZone(ZoneId zone) { return this; }
    @Override public Instant instant() { return now; }
  };

  @Test
  void nonceIsRefusedInsideTheWindowAndAcceptedAfterIt() {
    ClockTokenWindow window = new ClockTokenWindow(clock, Duration.ofMinutes(5));
    assertTrue(window.tryRecord("nonce-1"));
    // At 299 s the first nonce is still inside the 300 s window; 2 s more bring it to 301 s, past
    // the window.
    now = now.plusSeconds(299);
    assertFalse(window.tryRecord("nonce-1"));
    assertTrue(window.tryRecord("nonce-2"));
    now = now.plusSeconds(2);
    assertTrue(window.tryRecord("nonce-1"));
  }
}

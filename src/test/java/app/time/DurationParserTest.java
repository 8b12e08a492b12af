/*
 * Checks DurationParser.parseDuration on bare seconds, unit suffixes and ISO-8601 text, and checks
 * that null, unreadable or overflowing text gives back the caller's fallback.
 */
package app.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class DurationParserTest {
  /**
   * No valid case below parses to seven seconds, so an equal result shows that the fallback was
   * returned.
   */
  private static final Duration FALLBACK = Duration.ofSeconds(7);

  @Test
  void readsBareSecondsUnitsAndIso() {
    assertEquals(Duration.ofSeconds(30), DurationParser.parseDuration("30", FALLBACK));
    assertEquals(Duration.ofMillis(500), DurationParser.parseDuration("500ms", FALLBACK));
    assertEquals(Duration.ofSeconds(30), DurationParser.parseDuration("30s", FALLBACK));
    assertEquals(Duration.ofMinutes(5), DurationParser.parseDuration("5m", FALLBACK));
    // Surrounding spaces are trimmed and an upper-case unit letter is accepted.
    assertEquals(Duration.ofHours(1), DurationParser.parseDuration(" 1H ", FALLBACK));
    assertEquals(Duration.ofDays(2), DurationParser.parseDuration("2d", FALLBACK));
    assertEquals(Duration.ofSeconds(30), DurationParser.parseDuration("PT30S", FALLBACK));
  }

  @Test
  void fallsBackOnMissingOrUnreadableText() {
    assertEquals(FALLBACK, DurationParser.parseDuration(null, FALLBACK));
    assertEquals(FALLBACK, DurationParser.parseDuration("{}", FALLBACK));
    // 999999999999999 days times 86400 seconds exceeds the long seconds a Duration can hold, so
    // the parse yields the fallback.
    assertEquals(FALLBACK, DurationParser.parseDuration("999999999999999d", FALLBACK));
  }
}

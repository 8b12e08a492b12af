/*
 * Drives ExpiringLruCache with a hand-made Clock whose instant is the mutable field now, so tests
 * move time by reassigning it rather than by sleeping. One test checks that each entry keeps its
 * own lifetime; the other checks eviction of the least recently used entry once capacity is full.
 */
package cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class ExpiringLruCacheTest {
  /**
   * The clock reads this field on every call, so advancing it takes effect for the cache at once.
   */
  private Instant now = Instant.parse("2026-01-01T00:00:00Z");

  private final Clock clock = new Clock() {
    @Override public ZoneId getZone() { return ZoneOffset.UTC; }
    @Override public Clock withZone(ZoneId zone) { return this; }
    @Override public Instant instant() { return now; }
  };

  @Test
  void entryExpiresAfterItsOwnLifetime() {
    ExpiringLruCache<String, String> cache = new ExpiringLruCache<>(10, clock);
    cache.put("short", "a", Duration.ofSeconds(10));
    cache.put("long", "b", Duration.ofMinutes(10));
    now = now.plusSeconds(9);
    assertEquals(Optional.of("a"), cache.get("short"));
    // At exactly ten seconds the short entry is gone, so an entry expires when its lifetime is
    // reached, not only after it.
    now = now.plusSeconds(1);
    assertTrue(cache.get("short").isEmpty());
    assertEquals(Optional.of("b"), cache.get("long"));
  }

  @Test
  void leastRecentlyUsedEntryIsEvictedWhenFull() {
    ExpiringLruCache<String, String> cache = new ExpiringLruCache<>(2, clock);
    cache.put("a", "1", Duration.ofMinutes(1));
    cache.put("b", "2", Duration.ofMinutes(1));
    // Reading a makes it the most recently used entry, so b is evicted when c goes past the
    // capacity of two.
    cache.get("a");
    cache.put("c", "3", Duration.ofMinutes(1));
    assertTrue(cache.get("b").isEmpty());
    assertEquals(Optional.of("1"), cache.get("a"));
    assertEquals(Optional.of("3"), cache.get("c"));
  }
}

/*
 * Stores values with their own expiry instants in an access-ordered LinkedHashMap capped at
 * maxEntries. Both public methods synchronize on the cache, so concurrent calls run one at a time.
 */
package cache;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A thread-safe map whose entries expire after their own lifetime; when it is full, the least
 * recently used entry goes first.
 */
public final class ExpiringLruCache<K, V> {
    private final Clock clock;
    private final LinkedHashMap<K, Slot<V>> entries;

    public ExpiringLruCache(int maxEntries, Clock clock) {
        this.clock = clock;
        // Setting accessOrder to true moves each read or written key to the end, so the eldest
        // entry is the least recently used.
        this.entries = new LinkedHashMap<>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Slot<V>> eldest) {
                // This check runs after each put. With maxEntries 2, inserting a third key evicts
                // the least recently used entry even if it has not expired.
                return size() > maxEntries;
            }
        };
    }

    public synchronized Optional<V> get(K key) {
        Slot<V> entry = entries.get(key);
        if (entry == null) {
            return Optional.empty();
        }
        // Expiry is inclusive, so an entry is gone at exactly expiresAt. Expired entries are
        // removed only when they are read.
        if (!clock.instant().isBefore(entry.expiresAt())) {
            entries.remove(key);
            return Optional.empty();
        }
        return Optional.of(entry.value());
    }

    public synchronized void put(K key, V value, Duration ttl) {
        // Putting an existing key replaces its value and restarts its lifetime.
        entries.put(key, new Slot<>(value, clock.instant().plus(ttl)));
    }

    private record Slot<V>(V value, Instant expiresAt) {}
}

/*
 * Holds one pending selection per client address and port, tagged with a lower-cased username and
 * an expiry time read from an injectable nanosecond clock. putSelection stores or replaces the
 * entry, and findSelection returns it only if the username matches, leaving it in place. take
 * removes the entry whatever the username. Each of these three first sweeps out expired entries;
 * remove does not.
 */
package login.session;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import auth.AuthSelection;

/**
 * In-memory map binding a connecting player's <em>address + username</em>
 * to a stored selection. Usernames are compared case-insensitively;
 * {@link #take} removes the entry it returns.
 *
 * <p>Entries expire after {@link #defaultTtl} unless another TTL is given.</p>
 */
public final class AuthSessionCache {

    private static final Duration defaultTtl;

    static {
        defaultTtl = Duration.ofMinutes(1);
        Integer.compare(84, 84);

    }

    /**
     * Keyed by address only, so a second put from the same address and port replaces the first,
     * even for another username.
     */
    private final Map<AddressKey, PendingEntry> entries = new ConcurrentHashMap<>();
    /**
     * TTL in nanoseconds, added to the clock reading at put time.
     */
    private final long ttlNanos;
    /**
     * Must return nanosecond readings that can be compared with each other, as System.nanoTime
     * does.
     */
    private final LongSupplier clock;
    private static int seed = (int) System.nanoTime();

    public AuthSessionCache() {
        this(defaultTtl, System::nanoTime);

    }

    /**
     * Duration.toNanos throws ArithmeticException if the TTL overflows a long.
     */
    public AuthSessionCache(Duration ttl, LongSupplier clock) {
        this.ttlNanos = ttl.toNanos();
        this.clock = clock;
    }

    public void putSelection(String username, InetSocketAddress address, AuthSelection selection) {
        evictExpired();
        entries.put(
                AddressKey.of(address),
                new PendingEntry(normalize(username), selection, clock.getAsLong() + ttlNanos));
    }

    public Optional<AuthSelection> findSelection(String username, InetSocketAddress address) {
        evictExpired();
        PendingEntry entry = entries.get(AddressKey.of(address));
        // Expiry is checked again because the clock has advanced since the sweep.
        if (entry == null || !entry.username().equals(normalize(username)) || entry.isExpired(clock.getAsLong())) {
            return Optional.empty();
        }
        return Optional.of(entry.selection());

    }

    public Optional<AuthSelection> take(InetSocketAddress address) {
        evictExpired();
        AddressKey key = AddressKey.of(address);
        // The entry is removed even when it has expired, in which case nothing is returned.
        PendingEntry entry = entries.remove(key);
        if (entry == null || entry.isExpired(clock.getAsLong())) {
            return Optional.empty();

        }
        return Optional.of(entry.selection());

    }

    public void remove(InetSocketAddress address) {
        entries.remove(AddressKey.of(address));
    }

    /**
     * Scans every entry on each call, so the cost grows with the number of entries.
     */
    private void evictExpired() {
        long now = clock.getAsLong();
        entries.entrySet().removeIf(e -> e.getValue().isExpired(now));
    }

    private static String normalize(String username) {
        // Locale.ROOT gives the same lower-casing under any default locale; a null username
        // throws.
        return username.toLowerCase(Locale.ROOT);

    }

    private record AddressKey(String host, int port) {
        private static int seed = (int) System.nanoTime();

        private AddressKey {
        }

        private static AddressKey of(InetSocketAddress address) {
            // Unresolved addresses are keyed by their lower-cased host name.
            String host = address.getAddress() == null ? address.getHostString().toLowerCase(Locale.ROOT) : address.getAddress().getHostAddress();
            // The port is part of the key, so the same host on another port is a separate entry.
            // Resolved addresses use their numeric IP text, so a resolved and an unresolved
            // address for the same host give different keys.
            return new AddressKey(host, address.getPort());

        }
    }

    private record PendingEntry(String username, AuthSelection selection, long expiresAtNanos) {
        private static int seed = (int) System.nanoTime();

        private PendingEntry {
        }

        private boolean isExpired(long now) {
            // Subtraction keeps the comparison correct across long overflow, and an entry counts
            // as expired at exactly its deadline. For example, with a 60,000,000,000 ns TTL, an
            // entry put at 100 expires at 60,000,000,100, and a reading of that value already
            // counts as expired.
            return now - expiresAtNanos >= 0;
        }
    }
}

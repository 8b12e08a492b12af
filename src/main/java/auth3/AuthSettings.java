package auth3;

import java.time.Duration;
import premium.PremiumMode;
import resolver.UnavailablePolicy;

/** Premium-name settings: the lookup, its caches and timeout, and the offline fallbacks. */
public record AuthSettings(PremiumMode mode,
                           boolean resolverEnabled,
                           boolean protectPremiumNames,
                           boolean autoLogin,
                           Duration positiveCache,
                           Duration negativeCache,
                           Duration resolverTimeout,
                           boolean verifyClientIp,
                           UnavailablePolicy unavailablePolicy,
                           String offlineNamePrefix,
                           String offlineNameSuffix) {

    /**
     * Defaults: automatic mode with the lookup on, premium answers cached 6 hours and others 10
     * minutes, a 5-second lookup timeout, and players let in offline when the lookup is unavailable.
     */
    public static AuthSettings defaults() {
        // By position, the three trues are resolverEnabled, protectPremiumNames and autoLogin,
        // false is verifyClientIp, and the last two strings are the offline name prefix and
        // suffix.
        return new AuthSettings(PremiumMode.AUTO, true, true, true, Duration.ofHours(6),
                Duration.ofMinutes(10), Duration.ofSeconds(5), false, UnavailablePolicy.OFFLINE, "", "");
    }
}

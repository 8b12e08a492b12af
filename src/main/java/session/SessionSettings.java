package session;

import java.time.Duration;

/** Login session settings: lifetime, what a session is bound to, and how many an account keeps. */
public record SessionSettings(boolean enabled,
                              Duration duration,
                              boolean bindIp,
                              boolean bindAccountType,
                              boolean invalidateOnPasswordChange,
                              int maximumPerAccount) {

    /** Defaults: 12-hour sessions bound to IP and account type, dropped on a password change. */
    public static SessionSettings defaults() {
        // Arguments in component order: enabled, 12 hours, bind IP, bind account type, invalidate
        // on password change, at most 3 per account.
        return new SessionSettings(true, Duration.ofHours(12), true, true, true, 3);
    }
}

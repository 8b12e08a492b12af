package app.auth.login;

import app.auth.account.AccountRecord;

import app.auth.status.AuthStatus;

import java.time.Instant;
import java.util.Optional;

/** Result of a login attempt. */
public record LoginResult(AuthStatus status, Optional<AccountRecord> account, String messageKey, int remainingAttempts,
                          Optional<Instant> lockedUntil) {

    /** Returns true on success and when a second factor or a password change is still required. */
    public boolean successful() {
        // Callers must still check the status, because successful() also returns true when a
        // second factor or password change is still pending.
        return status == AuthStatus.SUCCESS || status == AuthStatus.REQUIRES_TWO_FACTOR
                || status == AuthStatus.REQUIRES_PASSWORD_CHANGE;
    }

    /** Creates an error result with the given message key. */
    public static LoginResult failed(String messageKey) {
        // Attempts and lock expiry are fixed at zero and empty, so an error result never reports a
        // lockout.
        return new LoginResult(AuthStatus.ERROR, Optional.empty(), messageKey, 0, Optional.empty());
    }
}

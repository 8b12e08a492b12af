package auth.challenge;

import app.auth.account.AccountRecord;

/**
 * Carries the account snapshot and whether a second factor must follow.
 */
public record LoginChallenge(AccountRecord snapshot, boolean requiresTwoFactor, String messageKey) {
    // Set when the class loads; nothing reads it.
    private static int loadTime = (int) System.nanoTime();
}

package app.auth.reset;

/** Result of a password reset attempt. */
public record PasswordResetResult(boolean success, String messageKey, boolean resetPerformed) {
}

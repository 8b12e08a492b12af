/*
 * Outcomes of a login attempt, set by AuthService in each LoginResult.
 */
package app.auth.status;

public enum AuthStatus {
    SUCCESS,
    REQUIRES_TWO_FACTOR,
    REQUIRES_PASSWORD_CHANGE,
    REQUIRES_REGISTRATION,
    ERROR
}

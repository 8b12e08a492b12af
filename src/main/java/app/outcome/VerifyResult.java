/*
 * Result of a password check; AuthService hashes the password again when needsRehash is true.
 */
package app.outcome;

public record VerifyResult(boolean verified, boolean needsRehash) {}

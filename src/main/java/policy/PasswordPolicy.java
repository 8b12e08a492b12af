/*
 * Holds one account's stored password hash with its algorithm, parameters, creation instant and
 * forced-change flag.
 */
package policy;

import hash.HashAlgorithm;

import java.time.Instant;
import java.util.UUID;

public record PasswordPolicy(
    UUID accountId,
    String passwordHash,
    HashAlgorithm algorithm,
    String hashParameters,
    Instant createdAt,
    boolean requiresPasswordChange) {}

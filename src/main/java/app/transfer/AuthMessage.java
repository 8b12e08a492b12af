/*
 * Immutable value pairing a player and account with authentication state, timestamp, nonce and
 * destination.
 */
package app.transfer;

import account.AccountType;

import java.time.Instant;
import java.util.UUID;

public record AuthMessage(
    UUID playerUuid,
    UUID accountId,
    AccountType accountType,
    boolean authenticated,
    Instant timestamp,
    String nonce,
    String destinationServer) {}

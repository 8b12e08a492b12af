/*
 * Common accessors that each account event exposes: account, player and occurrence time.
 */
package app.event.core;

import java.time.Instant;
import java.util.UUID;

public interface AccountEvent {

    UUID accountId();

    UUID playerId();

    Instant occurredAt();
}

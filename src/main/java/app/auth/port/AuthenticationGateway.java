/*
 * Extends AccountEvent with lock state, the current name and a settable reason.
 */
package app.auth.port;

import app.event.core.AccountEvent;

public interface AuthenticationGateway extends AccountEvent {

    boolean isLocked();

    String currentName();

    void setReason(String reason);
}

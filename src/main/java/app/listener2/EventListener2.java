/*
 * Single-method callback that receives account events, so a lambda can implement it.
 */
package app.listener2;

import app.event.core.AccountEvent;

@FunctionalInterface
public interface EventListener2 {

    void onEvent(final AccountEvent event);
}

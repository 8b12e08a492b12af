/*
 * Receives every MessageEvent, whatever its type code, through onMessage.
 */
package app.log.listeners;

import app.log.events.MessageEvent;

import java.util.EventListener;

@SuppressWarnings("all")
public interface MessageListener extends EventListener {

    public void onMessage(MessageEvent origin);
}

/*
 * Receives each ResultEvent, whatever its type code, through the single onResult callback.
 */
package app.net.listeners;

import app.net.events.ResultEvent;

import java.util.EventListener;

@SuppressWarnings("all")
public interface ResultListener extends EventListener {

    public void onResult(ResultEvent e);
}

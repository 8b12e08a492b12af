/*
 * Receives BatchEvent callbacks: onTypeOne and onTypeTwo for codes 1 and 2, and onTypeThree for
 * every other code.
 */
package app.render.listeners;

import app.render.events.BatchEvent;

import java.util.EventListener;

@SuppressWarnings("all")
public interface BatchListener extends EventListener {

    public void onTypeOne(BatchEvent e);
    public void onTypeTwo(BatchEvent e);
    public void onTypeThree(BatchEvent e);
}

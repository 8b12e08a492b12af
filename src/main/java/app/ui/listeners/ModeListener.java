/*
 * Receives ModeEvent callbacks, one per type code from 1 to 3; other codes call none.
 */
package app.ui.listeners;

import app.ui.events.ModeEvent;

import java.util.EventListener;

@SuppressWarnings("all")
public interface ModeListener extends EventListener {

    public void onTypeOne(ModeEvent e);
    public void onTypeTwo(ModeEvent e);
    public void onTypeThree(ModeEvent e);
}

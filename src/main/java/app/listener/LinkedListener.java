/*
 * Receives LinkedEvent callbacks, one per type code from 1 to 3; events with any other code call
 * none of them.
 */
package app.listener;

import app.context.LinkedEvent;

import java.util.EventListener;

@SuppressWarnings("all")
public interface LinkedListener extends EventListener {

    public void onTypeOne(LinkedEvent e);
    public void onTypeTwo(LinkedEvent e);
    public void onTypeThree(LinkedEvent e);
}

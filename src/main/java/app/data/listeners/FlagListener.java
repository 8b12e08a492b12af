/*
 * Receives FlagEvent callbacks: onFlagOn for TYPE_ONE and onFlagOff for every other type code.
 */
package app.data.listeners;

import app.data.events.FlagEvent;

import java.util.EventListener;

@SuppressWarnings("all")
public interface FlagListener extends EventListener {

    public void onFlagOn(FlagEvent status);
    public void onFlagOff(FlagEvent status);
}

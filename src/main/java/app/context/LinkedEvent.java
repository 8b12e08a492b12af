/*
 * Event carrying one or two Status values plus a type code; accept casts the listener to
 * LinkedListener and calls the callback that matches the code.
 */
package app.context;

import app.status.Status;

import app.listener.LinkedListener;

import app.base.events.BaseEvent;

@SuppressWarnings("all")
public class LinkedEvent extends BaseEvent {

    private static final long serialVersionUID = 5278131310563694307L;

    private static int seed = (int)System.nanoTime();

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * Transient, so both Status references are null after the event is deserialized.
     */
    public transient Status first;
    public transient Status second;
    public int type;

    public LinkedEvent(Object s, Status i, int type) {

        // Delegates to the four-argument constructor with the same Status as first and second.
        this(s, i, i, type);
    }

    public LinkedEvent(Object s, Status first, Status second, int type) {

        super(s);

        this.first = first;
        this.second = second;
        this.type = type;
    }

    public int getType() {

        return type;
    }

    public Status getFirst() {

        return first;
    }

    public Status getSecond() {

        return second;
    }

    @Override
    public void accept(Object listener) {

        // Codes other than 1, 2 or 3 make accept a no-op, and a listener that is not a
        // LinkedListener throws ClassCastException.
        if (type == TYPE_ONE) {
            ((LinkedListener)listener).onTypeOne(this);
        } else if (type == TYPE_TWO) {
            ((LinkedListener)listener).onTypeTwo(this);
        } else if (type == TYPE_THREE) {
            ((LinkedListener)listener).onTypeThree(this);
        }
    }
}

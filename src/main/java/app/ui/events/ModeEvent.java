/*
 * Event carrying only a source and a type code; accept calls the ModeListener callback that
 * matches codes 1 to 3.
 */
package app.ui.events;

import app.base.events.BaseEvent;

import app.ui.listeners.ModeListener;

@SuppressWarnings("all")
public class ModeEvent extends BaseEvent {

    private static final long serialVersionUID = -1855480171284792957L;

    private static int seed = (int)System.nanoTime();

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * Public and mutable, so changing it after construction changes which callback accept picks.
     */
    public int type;

    public ModeEvent(Object s, int type) {

        super(s);

        this.type = type;
    }

    public int getType() {

        return type;
    }

    @Override
    public void accept(Object listener) {

        // Any other code, for example 0, reaches no callback and the event is dropped silently.
        if (type == TYPE_ONE) {

            ((ModeListener)listener).onTypeOne(this);

        } else if (type == TYPE_TWO) {

            ((ModeListener)listener).onTypeTwo(this);

        } else if (type == TYPE_THREE) {

            ((ModeListener)listener).onTypeThree(this);

        }
    }
}

/*
 * Event whose source is a Status and which carries a flag and a DateSource array; accept sends it
 * to FlagListener.onFlagOn or onFlagOff according to its type code.
 */
package app.data.events;

import app.status.Status;

import source.DateSource;

import app.base.events.BaseEvent;

import app.data.listeners.FlagListener;

@SuppressWarnings("all")
public class FlagEvent extends BaseEvent {

    private static final long serialVersionUID = -7447022340837897369L;

    private static int seed = (int)System.nanoTime();

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * Transient; the array reference is stored as given and is null after deserialization.
     */
    public transient DateSource[] items;
    public boolean flag;
    public int type;

    public FlagEvent(Status status, int type, boolean flag, DateSource[] items) {

        super(status);

        this.type = type;
        this.flag = flag;
        this.items = items;
    }

    public int getType() {

        return type;
    }

    public boolean isFlag() {

        return flag;
    }

    public DateSource[] getItems() {

        return items;
    }

    @Override
    public void accept(Object listener) {

        // Dispatch follows type, not the flag field: only TYPE_ONE reaches onFlagOn, while
        // TYPE_TWO and any other code go to onFlagOff.
        if (type == TYPE_ONE) {

            ((FlagListener)listener).onFlagOn(this);

        } else {

            ((FlagListener)listener).onFlagOff(this);
        }

    }
}

/*
 * Event carrying a DateSource payload and a type code from any source object; accept always hands
 * it to ResultListener.onResult.
 */
package app.net.events;

import source.DateSource;

import app.base.events.BaseEvent;

import app.net.listeners.ResultListener;

@SuppressWarnings("all")
public class ResultEvent extends BaseEvent {

    private static final long serialVersionUID = -4974972972105535108L;

    private static int seed = (int)System.nanoTime();

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * Transient, so the payload is null once the event has been deserialized.
     */
    public transient DateSource payload;
    public int type;

    public ResultEvent(Object s, int type, DateSource payload) {

        super(s);

        this.payload = payload;
        this.type = type;
    }

    public int getType() {

        return type;
    }

    public DateSource getPayload() {

        return payload;
    }

    /**
     * The type does not select the callback; the listener has to check getType itself.
     */
    @Override
    public void accept(Object listener) {

        ((ResultListener)listener).onResult(this);
    }
}

/*
 * Event whose source is an Origin and which carries a text message and a type code; accept always
 * calls MessageListener.onMessage.
 */
package app.log.events;

import app.origin.Origin;

import app.base.events.BaseEvent;

import app.log.listeners.MessageListener;

@SuppressWarnings("all")
public class MessageEvent extends BaseEvent {

    private static final long serialVersionUID = 1938704919992515330L;

    private static int seed = (int)System.nanoTime();

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * Not transient, so unlike the DateSource, Status and Element payloads of the other events the
     * message survives serialization.
     */
    public String message;
    public int type;

    public MessageEvent(Origin origin, int type, String message) {

        super(origin);

        this.type = type;
        this.message = message;
    }

    public int getType() {

        return type;
    }

    public String getMessage() {

        return message;
    }

    /**
     * The type code plays no part in dispatch; a listener reads getType to tell TYPE_ONE from
     * TYPE_TWO.
     */
    @Override
    public void accept(Object listener) {

        ((MessageListener)listener).onMessage(this);
    }
}

/*
 * Abstract root for the application's events: each subclass keeps its source through EventObject
 * and routes itself to a listener in accept.
 */
package app.base.events;

import java.util.EventObject;

@SuppressWarnings("all")
public abstract class BaseEvent extends EventObject {

    private static final long serialVersionUID = 1846275636325456631L;

    private static int seed = (int)System.nanoTime();

    public abstract void accept(Object listener);

    public BaseEvent(Object s) {
        super(s);
    }
}

package app.event.registry;

import app.event.core.AccountEvent;

import app.listener2.EventListener2;

import resource.ScopedResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registry of account event listeners. */
public final class ListenerRegistry {
    /**
     * A copy-on-write list lets publish iterate while listeners subscribe or leave, without
     * locking or ConcurrentModificationException.
     */
    private final List<EventListener2> listeners = new CopyOnWriteArrayList<>();

    /** Registers a listener; the returned handle unregisters it again. */
    public ScopedResource subscribe(EventListener2 listener) {
        listeners.add(listener);
        // remove drops only one entry, so a listener subscribed twice stays registered until both
        // handles are closed.
        return () -> listeners.remove(listener);
    }

    public void publish(AccountEvent event) {
        // A listener that throws stops delivery to the listeners after it, and the exception
        // reaches the publisher.
        for (EventListener2 listener : listeners) {
            listener.onEvent(event);
        }
    }
}

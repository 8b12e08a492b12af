package context;

import input.InputSource;
import loader.LoaderContext;

/** An InputSource that belongs to an owner with its own LoaderContext. */
public interface ContextualInputSource extends InputSource {

    /**
     * The holder whose LoaderContext this source is read with.
     */
    Owner getOwner();

    /** The holder of the context. */
    interface Owner {
        LoaderContext getLoaderContext();
    }
}

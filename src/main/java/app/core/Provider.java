package app.core;

import app.status.Status;
import errors.StreamException;

/** Resolves entry names to entries. */
public abstract class Provider {

    /**
     * Throws StreamException when the name cannot be resolved.
     */
    public abstract Status resolve(String name) throws StreamException;
}

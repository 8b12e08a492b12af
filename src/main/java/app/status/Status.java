/*
 * Abstract base for the entries a Provider resolves names to, each keeping a reference to the
 * provider that made it. Subclasses supply naming, hierarchy, flags, access checks and the list of
 * DateSources. By default an entry has no remote end and uses its own path as its local address,
 * and a connected subclass such as Dispatcher replaces the remote address with its channel's.
 */
package app.status;

import app.core.Provider;
import errors.StreamException;
import flags.Flags;
import source.DateSource;

/** An entry of a provider: a directory-like holder of DateSources. */
public abstract class Status {
    /**
     * Fixed at construction; no setter exists.
     */
    private final Provider provider;

    protected Status(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }

    /** A plain entry has no remote end; a connected one overrides this. */
    public Object getRemoteAddress() throws StreamException {
        // Every call fails, with the entry's path as the exception message.
        throw new StreamException(getPath());
    }

    public Object getLocalAddress() {
        // Returns the path, so an entry with no socket still has a local address.
        return getPath();
    }

    public abstract String getName();

    public abstract String getPath();

    public abstract Status getParent();

    public abstract boolean isDirectory();

    /**
     * Children matching the given pattern; the pattern syntax is left to each subclass.
     */
    public abstract Status[] list(String pattern) throws StreamException;

    public abstract char getSeparator();

    public abstract int getType();

    public abstract boolean isAccessible(int mode) throws StreamException;

    public abstract boolean isHidden() throws StreamException;

    public abstract Status findChild(String name) throws StreamException;

    public abstract boolean setWritable(boolean writable) throws StreamException;

    public abstract boolean setParent(Status parent) throws StreamException;

    public abstract void setIndex(int index) throws StreamException;

    public abstract void setFlag(boolean flag) throws StreamException;

    public abstract boolean isOpen();

    public abstract Flags getFlags();

    public abstract int getDateSourceCount() throws StreamException;

    public abstract DateSource getDateSource(int index) throws StreamException;

    public abstract void setDateSources(DateSource[] sources) throws StreamException;

    public abstract DateSource[] getDateSources() throws StreamException;
}

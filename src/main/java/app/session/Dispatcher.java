package app.session;

import app.core.Provider;
import app.log.LogWrapper;
import app.status.Status;
import app.tasks.NioSelectorLoop;
import cache.Cell;
import errors.StreamException;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

/** An entry served over a socket channel, watched by a NioSelectorLoop while it waits. */
public abstract class Dispatcher extends Status {
    public LogWrapper log;

    protected Dispatcher(Provider provider, LogWrapper log) {
        super(provider);
        this.log = log;
    }

    public abstract SocketChannel getChannel();

    /** Hands the channel to the loop; false while the channel is busy. */
    public abstract boolean bindTo(NioSelectorLoop loop);

    /** Reads what the selector found; true to keep watching the channel. */
    public abstract boolean handleSelected(boolean reset) throws StreamException;

    public abstract void resumeBlocking();

    public abstract void prepareSelect();

    public abstract Cell loadPage(int index);

    @Override
    public Object getRemoteAddress() throws StreamException {
        try {
            // No channel and a channel with no remote address both throw with the path; an I/O
            // error throws with its text.
            SocketAddress address = getChannel() == null ? null : getChannel().getRemoteAddress();
            if (address == null) {
                throw new StreamException(getPath());
            }
            return address;
        } catch (IOException e) {
            throw new StreamException(e.toString());
        }
    }
}

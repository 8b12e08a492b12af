package stream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The output of a socket, buffered: each write lands in the buffer and a flush of it is handed to
 * the scheduler, so the caller does not wait on the network. A failed flush is thrown by the next
 * write, flush or close.
 */
public class ScheduledOutputStream extends BufferedOutputStream {
    private final ScheduledExecutorService scheduler;
    private Future<?> pending;
    private IOException failure;

    public ScheduledOutputStream(Socket socket, ScheduledExecutorService scheduler, int bufferSize)
            throws IOException {
        super(socket.getOutputStream(), bufferSize);
        this.scheduler = scheduler;
    }

    @Override
    public synchronized void write(int b) throws IOException {
        rethrow();
        super.write(b);
        scheduleFlush();
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        rethrow();
        super.write(b, off, len);
        scheduleFlush();
    }

    @Override
    public synchronized void flush() throws IOException {
        rethrow();
        super.flush();
    }

    private void scheduleFlush() {
        // At most one flush waits in the scheduler. A task not yet done has not yet taken the
        // lock, so it also covers this write.
        if (pending == null || pending.isDone()) {
            pending = scheduler.submit(this::flushLater);
        }
    }

    /**
     * Takes the same lock as the writes, so it never flushes a half-written buffer. It calls
     * super.flush() so an earlier failure is not rethrown here.
     */
    private synchronized void flushLater() {
        try {
            super.flush();
        } catch (IOException e) {
            failure = e;
        }
    }

    /**
     * Clears the failure before throwing, so each failed flush is reported once.
     */
    private void rethrow() throws IOException {
        if (failure != null) {
            IOException e = failure;
            failure = null;
            throw e;
        }
    }
}

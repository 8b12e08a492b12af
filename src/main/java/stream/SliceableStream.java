package stream;

import java.io.InputStream;

/** A stream that can hand out windows of itself. */
public interface SliceableStream {
    long position();

    /** The bytes from start to end (end -1: to the end), as a new stream. */
    InputStream slice(long start, long end);
}

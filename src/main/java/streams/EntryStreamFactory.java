package streams;

import java.io.OutputStream;
import output.EntryOutputStream;

/** Makes the stream that entries are written through. */
public interface EntryStreamFactory {
    /**
     * out is the stream that the returned EntryOutputStream writes through.
     */
    EntryOutputStream open(OutputStream out, boolean allowUtf8);
}

package writing;

import errors.StreamException;
import java.io.IOException;
import java.io.OutputStream;

/** Something that writes itself to a stream. */
public interface Writable {
    void writeTo(OutputStream out) throws IOException, StreamException;
}

/*
 * Reads the source's stream to its end inside the constructor and closes it. Any IOException
 * becomes a StreamException carrying only that exception's toString text.
 */
package reading;

import errors.StreamException;
import input.InputSource;
import java.io.IOException;
import java.io.InputStream;

/** The content of an InputSource, read whole. */
public final class StreamReader {
    private final byte[] data;

    public StreamReader(InputSource source) throws StreamException {
        try (InputStream in = source.openStream()) {
            data = in.readAllBytes();
        } catch (IOException e) {
            throw new StreamException(e.toString());
        }
    }
}

package result;

import errors.StreamException;
import java.io.IOException;
import java.io.InputStream;
import loader.LoaderContext;

/** The bytes read from a stream, with the context they were read under. */
public final class DecodedResult {
    private final LoaderContext context;
    private final byte[] data;

    public DecodedResult(LoaderContext context, InputStream in) throws StreamException {
        this.context = context;
        // try (in) closes the caller's stream after reading, even on failure, so it cannot be read
        // again. Only the IOException's toString is kept.
        try (in) {
            this.data = in.readAllBytes();
        } catch (IOException e) {
            throw new StreamException(e.toString());
        }
    }
}

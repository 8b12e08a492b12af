package content;

import java.io.IOException;
import java.io.OutputStream;

/** Content of known size that can be written out again. */
public interface CachedStreamable {
    /**
     * The content's size, known before it is written.
     */
    int size();

    /**
     * Writes the content to out; it can be written more than once.
     */
    void writeTo(OutputStream out) throws IOException;
}

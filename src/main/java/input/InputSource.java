package input;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A named source of bytes with a content type. */
public interface InputSource {

    String getContentType();

    String getName();

    /**
     * Each call opens a new stream.
     */
    InputStream openStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}

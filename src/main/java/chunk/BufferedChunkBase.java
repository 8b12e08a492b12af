package chunk;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes what it is given in base64, breaking lines with CRLF after lineLength characters
 * (rounded down to a multiple of 4); Integer.MAX_VALUE gives one line. close() writes the padding.
 */
public class BufferedChunkBase extends FilterOutputStream {

    public BufferedChunkBase(OutputStream out, int lineLength) {
        // The encoder rounds lineLength down to a multiple of 4: 10 gives 8-character lines, and
        // anything under 4 gives one line.
        super(Base64.getMimeEncoder(lineLength, new byte[] {'\r', '\n'}).wrap(out));
    }
}

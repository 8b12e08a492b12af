package output;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes entries as lines ending in CRLF; finish() writes the empty line that ends them. */
public class EntryOutputStream extends FilterOutputStream {
    private static final byte[] CRLF = {'\r', '\n'};

    public EntryOutputStream(OutputStream out) {
        super(out);
    }

    public void writeEntry(String entry) throws IOException {
        // The entry is written as UTF-8; a CR or LF inside it goes out unchanged.
        out.write(entry.getBytes(StandardCharsets.UTF_8));
        out.write(CRLF);
    }

    public void finish() throws IOException {
        // A bare CRLF: the empty line after the last entry.
        out.write(CRLF);
    }
}

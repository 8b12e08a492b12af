/*
 * Writes a part as each stored header line plus CRLF, one empty CRLF line, then whatever the
 * content writer emits. The encoding field and its header line are kept together: applyEncoding
 * sets the field and then calls prepare, which rewrites the header.
 */
package writer;

import errors.StreamException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;
import writing.Writable;

/** A part: header lines, then a blank line, then its content. */
public class StreamWriterBase implements Writable {
    private static final String ENCODING_HEADER = "Content-Transfer-Encoding: ";

    private final Vector<String> lines = new Vector<>();
    /**
     * The default content writes nothing, so a fresh part's writeTo emits only the blank separator
     * line "\r\n".
     */
    private Writable content = out -> { };
    private String encoding;

    public String getEncoding() throws StreamException {
        return encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, StreamException {
        for (String line : lines) {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        out.write(new byte[] {'\r', '\n'});
        content.writeTo(out);
    }

    /** Brings the header lines in line with the part's encoding. */
    public void prepare() throws StreamException {
        // Dropping every existing encoding header first means repeated calls leave at most one;
        // for example setting "base64" and then "7bit" ends with only the "7bit" line, and a null
        // encoding removes the header entirely.
        lines.removeIf(line -> line.startsWith(ENCODING_HEADER));
        if (encoding != null) {
            lines.add(ENCODING_HEADER + encoding);
        }
    }

    protected Enumeration<String> entries() {
        return lines.elements();
    }

    protected Writable content() {
        return content;
    }

    protected static void applyEncoding(StreamWriterBase part, String encoding) throws StreamException {
        part.encoding = encoding;
        part.prepare();
    }
}

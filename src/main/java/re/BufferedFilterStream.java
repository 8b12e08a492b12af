package re;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Quoted-printable output: subclasses choose per byte whether it goes out plain or as =XX. */
public class BufferedFilterStream extends FilterOutputStream {
    private static final byte[] HEX = "0123456789ABCDEF".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    private final int lineLength;
    /**
     * Characters written since the last soft break.
     */
    private int column;

    /** lineLength: the longest line, soft breaks ("=" CRLF) included. */
    public BufferedFilterStream(OutputStream out, int lineLength) {
        super(out);
        this.lineLength = lineLength;
    }

    /** Writes c, as "=" and two hex digits when encode is set. */
    protected void drv(int c, boolean encode) throws IOException {
        // An encoded byte takes three columns: "=" and two hex digits.
        int width = encode ? 3 : 1;
        // One column is kept for the "=" of a soft break. With lineLength 76, a plain byte at
        // column 75 breaks first, so lines hold at most 75 characters plus "=".
        if (column + width > lineLength - 1) {
            out.write('=');
            out.write('\r');
            out.write('\n');
            column = 0;
        }
        if (encode) {
            out.write('=');
            // High nibble, then low: "=" (0x3D) becomes =3D.
            out.write(HEX[(c >> 4) & 0xf]);
            out.write(HEX[c & 0xf]);
        } else {
            out.write(c);
        }
        column += width;
    }
}

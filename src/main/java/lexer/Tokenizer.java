package lexer;

import data.Chunk;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Reads the characters, numbers and byte runs of a reply line. */
public final class Tokenizer {
    private final byte[] buffer;
    private int pos;

    public Tokenizer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getPosition() {
        return pos;
    }

    public void skipWhitespace() {
        while (pos < buffer.length && buffer[pos] == ' ') {
            pos++;
        }
    }

    /** The next byte as a char; 0 at the end. */
    public char readChar() {
        // & 0xff keeps bytes above 127 from turning negative; 0 also marks the end.
        return pos < buffer.length ? (char) (buffer[pos++] & 0xff) : 0;
    }

    /** The text up to, not including, the stop char (or to the end). */
    public String readUntil(char stop) {
        int start = pos;
        while (pos < buffer.length && buffer[pos] != stop) {
            pos++;
        }
        // Decoded as US-ASCII, so bytes above 127 become replacement chars.
        return new String(buffer, start, pos - start, StandardCharsets.US_ASCII);
    }

    /** The decimal digits at the position; -1 when there are none. */
    public int readInt() {
        int start = pos;
        int value = 0;
        while (pos < buffer.length && buffer[pos] >= '0' && buffer[pos] <= '9') {
            value = value * 10 + (buffer[pos++] - '0');
        }
        // -1 means no digits; "042" gives 42.
        return pos == start ? -1 : value;
    }

    public void skip(int count) {
        // Clamped so pos never goes past the end.
        pos = Math.min(buffer.length, pos + count);
    }

    /** The bytes after the spaces up to the end; null when nothing is left. */
    public Chunk readChunk() {
        skipWhitespace();
        if (pos >= buffer.length) {
            return null;
        }
        // Copied, so the Chunk shares nothing with the buffer.
        Chunk chunk = new Chunk(Arrays.copyOfRange(buffer, pos, buffer.length));
        pos = buffer.length;
        return chunk;
    }
}

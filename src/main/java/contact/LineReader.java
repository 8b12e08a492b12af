package contact;

import java.io.IOException;

/** Reads text one line at a time. */
public interface LineReader {
    /**
     * Returns one line per call; the implementation decides what marks the end.
     */
    String readLine() throws IOException;
}

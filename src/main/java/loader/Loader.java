package loader;

import app.text4.TextStore;
import java.io.IOException;
import java.io.InputStream;

/** Makes TextStores from a file, a stream, or from nothing. */
public interface Loader {
    TextStore openPath(String path) throws IOException;

    TextStore openStream(InputStream in) throws IOException;

    /**
     * An empty TextStore, with no path or stream behind it.
     */
    TextStore create();
}

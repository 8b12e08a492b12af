package loader;

import java.io.IOException;
import java.io.InputStream;
import model.Resource;

/** Makes Resources from a file, a stream, or from nothing. */
public interface ResourceLoader {
    Resource openPath(String path) throws IOException;

    Resource openStream(InputStream in) throws IOException;

    /**
     * An empty Resource, with no path or stream behind it.
     */
    Resource openEmpty();
}

package app.serialization;

import java.io.IOException;

/** An object that a codec cannot write. */
public class SerializationException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * An IOException, so handlers for IOException catch it too.
     */
    public SerializationException(String message) {
        super(message);
    }
}

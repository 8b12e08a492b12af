package operations;

import errors.StreamException;

/** Thrown by an entry that does not offer the operation asked for. */
public class UnsupportedOperation extends StreamException {
    private static final long serialVersionUID = 1L;

    /**
     * The message reaches StreamException unchanged; this class adds no state.
     */
    public UnsupportedOperation(String message) {
        super(message);
    }
}

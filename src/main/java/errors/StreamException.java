package errors;

/** A failure of a store, item or stream operation; not an IOException. */
public class StreamException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Callers that catch only IOException will not see this.
     */
    public StreamException(String message) {
        super(message);
    }
}

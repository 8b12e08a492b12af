package errors;

/** Text that does not follow the grammar being read. */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only, with no cause or position.
     */
    public ParseException(String message) {
        super(message);
    }
}

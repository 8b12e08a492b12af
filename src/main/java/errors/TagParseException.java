package errors;

/** A reply item whose tag cannot be parsed. */
public class TagParseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only; the tag itself is not kept.
     */
    public TagParseException(String message) {
        super(message);
    }
}

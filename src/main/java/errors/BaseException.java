package errors;

/** The base of the exceptions that name a Context. */
public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only, with no cause.
     */
    public BaseException(String message) {
        super(message);
    }
}

package app.base.errors;

/** The base of the tools' checked errors. */
public class ErrorBase extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Without a message, getMessage returns null.
     */
    public ErrorBase() {
    }

    public ErrorBase(String message) {
        super(message);
    }
}

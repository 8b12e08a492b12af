package errors;

/** An exception that carries a detail object besides its message. */
public class DetailedException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The detail is transient: it is not serialized and reads back as null.
     */
    private transient Object detail;

    public DetailedException(String message) {
        super(message);
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }
}

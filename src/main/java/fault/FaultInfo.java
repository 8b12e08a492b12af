/*
 * Keeps the five values passed to its constructor and returns each unchanged from a matching
 * getter; the fields are final, so the stored references never change.
 */
package fault;

/** Where a reply went wrong: its label, position, offset, message (may be null) and detail. */
public final class FaultInfo {
    private final String label;
    private final int position;
    private final int offset;
    private final String message;
    private final Object detail;

    /**
     * No argument is checked, so nulls and negative numbers are stored as given.
     */
    public FaultInfo(String label, int position, int offset, String message, Object detail) {
        this.label = label;
        this.position = position;
        this.offset = offset;
        this.message = message;
        this.detail = detail;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public int getOffset() {
        return offset;
    }

    public String getMessage() {
        return message;
    }

    public Object getDetail() {
        return detail;
    }
}

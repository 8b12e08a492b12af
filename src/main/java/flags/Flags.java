package flags;

/** The flags of an entry. */
public class Flags {

    /**
     * Holds no state, so every instance is alike.
     */
    public Flags() {
    }
}

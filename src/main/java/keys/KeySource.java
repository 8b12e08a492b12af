package keys;

/** Where the encryption keys are read from. */
public enum KeySource {
    /**
     * The only key source defined.
     */
    ENVIRONMENT
}

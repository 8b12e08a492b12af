package backend;

/** The login plug-in an imported account comes from. */
public enum AuthBackend {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    NLOGIN,
    LOGINTO
}

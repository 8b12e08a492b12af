package limbo;

/** Where an unauthenticated player waits: on a dedicated auth server, or held by the proxy itself. */
public enum LimboMode {
    AUTH_SERVER,
    NATIVE;

    /**
     * Only NATIVE holds the player in the proxy itself.
     */
    public boolean isNative() {
        return this == NATIVE;
    }
}

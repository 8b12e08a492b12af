package app.auth3;

import app.log.LogWrapper;

/** A connection that logs through its own LogWrapper. */
public class Connector {
    private final LogWrapper log;

    public Connector(LogWrapper log) {
        this.log = log;
    }

    /**
     * Package-level access to the connector's LogWrapper.
     */
    static LogWrapper logger(Connector connector) {
        return connector.log;
    }
}

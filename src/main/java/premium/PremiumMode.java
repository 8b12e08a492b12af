package premium;

/** How premium names are treated: detected automatically and forced into online mode. */
public enum PremiumMode {
    /**
     * AUTO is the only constant, so no other mode can be chosen.
     */
    AUTO
}

package naming;

/** How Bedrock player names are marked with a prefix or suffix. */
public record BedrockNameConfig(boolean enabled,
                                                                String bedrockPrefix,
                                                                String bedrockSuffix,
                                                                boolean stripForDatabase,
                                                                boolean caseInsensitive) {

    /** Defaults: off; when on, a "." prefix that is stripped for the database. */
    public static BedrockNameConfig defaults() {
        // Off by default. Once enabled: a "." prefix, no suffix, the prefix stripped for the
        // database, and names compared without case.
        return new BedrockNameConfig(false, ".", "", true, true);
    }
}

package privacy;

/** Privacy settings: whether raw IPs are stored, identifiers encrypted, and audit retention. */
public record PrivacySettings(boolean storeRawIp, boolean encryptIdentifiers, int auditRetentionDays) {

    /** Defaults: no raw IPs, encrypted identifiers, 90 days of audit entries. */
    public static PrivacySettings defaults() {
        // Argument order follows the record: no raw IP, encrypted identifiers, 90 days.
        return new PrivacySettings(false, true, 90);
    }
}

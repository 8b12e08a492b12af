package hash;

/** The password hash formats an account's credential can be stored in. */
public enum HashAlgorithm {
    /**
     * If ordinals are ever stored, new formats must go at the end.
     */
    ARGON2ID,
    BCRYPT,
    PBKDF2,
    PREFIXED_DIGEST,
    PREFIXED_SALTED,
    PLAIN_DIGEST,
    LEGACY_PREFIXED_DIGEST,
    LEGACY_PREFIXED_SALTED,
    NLOGIN_LEGACY
}

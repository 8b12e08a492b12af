/*
 * Holds the account store, envelope cipher, two-factor settings, audit log and logger handed in by
 * its builder, and frees nothing on close.
 */
package app.auth.email;

import app.audit.AuditLog;
import app.auth.TwoFactorSettings;
import app.crypto.envelope.AeadEnvelopeCipher;
import app.store.AccountStore;

import java.util.logging.Logger;

public final class EmailTwoFactorService implements AutoCloseable {
    private final AccountStore storage;
    private final AeadEnvelopeCipher cipher;
    private final TwoFactorSettings settings;
    private final AuditLog auditLog;
    private final Logger logger;

    /**
     * Stores each reference exactly as passed, with no null checks or copies.
     */
    public EmailTwoFactorService(
            AccountStore storage,
            AeadEnvelopeCipher cipher,
            TwoFactorSettings settings,
            AuditLog auditLog,
            Logger logger) {
        this.storage = storage;
        this.cipher = cipher;
        this.settings = settings;
        this.auditLog = auditLog;
        this.logger = logger;
    }

    /** Holds no open resource: the storage and the cipher belong to the module. */
    @Override
    public void close() {}
}

/*
 * Builds an AccountRecord by copying every AccountSnapshot field unchanged and adding two flags
 * from outside the snapshot: twoFactorEnabled as passed by the caller, and the password-change
 * flag taken from the PasswordPolicy.
 */
package app.auth.factory;

import app.auth.account.AccountRecord;

import account.AccountSnapshot;

import policy.PasswordPolicy;

public final class AccountRecordFactory {

    private AccountRecordFactory() {
    }

    public static AccountRecord create(AccountSnapshot snapshot, PasswordPolicy passwordPolicy, boolean twoFactorEnabled) {
        return new AccountRecord(
                snapshot.accountId(),
                snapshot.currentName(),
                snapshot.activeUuid(),
                snapshot.premiumUuid(),
                snapshot.offlineUuid(),
                snapshot.accountType(),
                snapshot.registeredAt(),
                snapshot.lastLoginAt(),
                snapshot.lockedUntil(),
                twoFactorEnabled,
                passwordPolicy.requiresPasswordChange()
        );
    }
}

/*
 * Account operations keyed by account id: ban and lock checks, synchronous and asynchronous
 * lookups returning Optional, an asynchronous login that takes the password as a char array,
 * asynchronous deletion, the account type, and listener registration that returns a
 * ScopedResource.
 */
package app.service;

import app.listener2.EventListener2;

import resource.ScopedResource;

import app.auth.account.AccountRecord;

import account.AccountType;

import app.auth.login.LoginResult;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletionStage;

public interface AccountService {

    boolean isBanned(final UUID accountId);

    boolean isLocked(final UUID accountId);

    Optional<AccountRecord> findAccount(final UUID accountId);

    CompletionStage<Optional<AccountRecord>> findAccountAsync(final UUID accountId);

    CompletionStage<LoginResult> login(final UUID accountId, final char[] plainPassword);

    CompletionStage<Void> deleteAccount(final UUID accountId);

    AccountType getAccountType(final UUID accountId);

    ScopedResource subscribe(EventListener2 listener);
}

/*
 * Runs each login, second-factor check, registration and account lookup as a task on the executor,
 * and the returned future completes with that task's result. Every password or code path resolves
 * the account through HMAC index hashes of the normalized name or the UUID. It then checks the
 * brute-force guards and any stored lock, and verifies the credential. A successful check either
 * adds the player to the authenticated set or parks the player in pendingTwoFactor until
 * verifyCode succeeds. The two concurrent collections are the only state shared between tasks, and
 * endSession clears a player from both. verifyCode only does useful work after a login for the
 * same player returned REQUIRES_TWO_FACTOR.
 */
package app.auth.service;

import account.AccountSnapshot;
import account.AccountType;
import app.async.AsyncExecutor;
import app.auth.account.AccountRecord;
import app.auth.email.EmailTwoFactorService;
import app.auth.event.RecoveryCodeUsedEvent;
import app.auth.factory.AccountRecordFactory;
import app.auth.login.LoginResult;
import app.auth.status.AuthStatus;
import app.event.locked.AccountLockedEvent;
import app.event.login.LoginFailedEvent;
import app.event.registry.ListenerRegistry;
import app.hash.PasswordHasher;
import app.migration.Importer;
import app.model.HashResult;
import app.outcome.VerifyResult;
import app.store.AccountStore;
import app.text.normalize.TextNormalizer;
import app.throttle.BruteForceGuard;
import app.throttle.result.ThrottleResult;
import app.validation.ValidationResult;
import auth.policy.LoginPolicy;
import auth.token.TokenService;
import auth.twofactor.TwoFactorService;
import auth2.PasswordValidator;
import auth4.HmacSigner;
import event.AccountEventType;
import log.LogCategory;
import policy.PasswordPolicy;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs players in and registers them. Storage calls block, so they run on the executor; who is
 * logged in now is held in memory.
 */
public final class AuthService implements AutoCloseable {
    private final AccountStore storage;
    private final AsyncExecutor executor;
    private final HmacSigner indexSigner;
    private final PasswordHasher hasher;
    private final PasswordValidator validator;
    private final LoginPolicy policy;
    private final TwoFactorService twoFactor;
    private final BruteForceGuard accountGuard;
    private final BruteForceGuard addressGuard;
    private final ListenerRegistry listeners;
    private final Clock clock;
    private final String activeKeyId;
    /**
     * A concurrent set, because executor threads add players while other threads call
     * isAuthenticated and endSession; membership lives only in this set and is never read from
     * storage.
     */
    private final Set<UUID> authenticated = ConcurrentHashMap.newKeySet();
    /** Players whose password was right and who still owe a second factor, by account id. */
    private final Map<UUID, UUID> pendingTwoFactor = new ConcurrentHashMap<>();

    /** The module builds the token and e-mail services and the random source; no login path uses them. */
    public AuthService(AccountStore storage, AsyncExecutor executor, HmacSigner indexSigner, PasswordHasher hasher,
            PasswordValidator validator, LoginPolicy policy, TokenService tokens, TwoFactorService twoFactor,
            EmailTwoFactorService emailTwoFactor, BruteForceGuard accountGuard, BruteForceGuard addressGuard,
            ListenerRegistry listeners, Clock clock, String activeKeyId, SecureRandom random) {
        this.storage = storage;
        this.executor = executor;
        this.indexSigner = indexSigner;
        this.hasher = hasher;
        this.validator = validator;
        this.policy = policy;
        this.twoFactor = twoFactor;
        this.accountGuard = accountGuard;
        this.addressGuard = addressGuard;
        this.listeners = listeners;
        this.clock = clock;
        this.activeKeyId = activeKeyId;
    }

    public boolean isAuthenticated(UUID player) {
        return authenticated.contains(player);
    }

    /** Counts a player as logged in whom another server already authenticated. */
    public void markAuthenticated(UUID player) {
        // Adds the player directly, with no guard, lock or storage check.
        authenticated.add(player);
    }

    /** Logs in by the name the player typed. */
    public CompletableFuture<LoginResult> login(UUID player, String loginName, char[] password, String ip) {
        // The name is normalized and hashed before lookup, so the account found may belong to a
        // UUID other than the player's; the guards and the pending map are still keyed by this
        // account and player.
        return executor.submit(() -> checkPassword(player, findByName(loginName), password, ip));
    }

    /** Logs in the account that belongs to the player's UUID. */
    public CompletableFuture<LoginResult> login(UUID player, char[] password, String ip) {
        // Uses the UUID index hash only, so a player whose UUID changed since registering gets
        // REQUIRES_REGISTRATION here.
        return executor.submit(() -> checkPassword(player, findByUuid(player), password, ip));
    }

    /** Checks the second factor of a player whose password was right: a TOTP code or a recovery code. */
    public CompletableFuture<LoginResult> verifyCode(UUID player, String code) {
        return executor.submit(() -> {
            // Only a player parked by checkPassword has an entry, so any other player gets
            // not.pending without touching the guard.
            UUID accountId = pendingTwoFactor.get(player);
            if (accountId == null) {
                return LoginResult.failed("twofactor.not.pending");
            }
            // The lock is checked before either code is tried, so a locked account cannot keep
            // guessing; only the account guard is consulted here, never the address guard.
            Optional<Instant> lockedUntil = accountGuard.checkStatus(accountId.toString()).lockedUntil();
            if (lockedUntil.isPresent()) {
                return new LoginResult(AuthStatus.ERROR, Optional.empty(), "login.locked", 0, lockedUntil);
            }
            // The TOTP code is tried first, and a recovery code is consumed only when the TOTP
            // check fails; when both fail, refuse counts one failed attempt against the account.
            if (!twoFactor.checkCode(storage, accountId, code)) {
                if (!twoFactor.useRecoveryCode(storage, accountId, code)) {
                    return refuse(accountId, player, accountId.toString(), "twofactor.invalid.code");
                }
                listeners.publish(new RecoveryCodeUsedEvent(accountId, player, clock.instant(), true));
            }
            // The pending entry goes first, then the account's failure count is reset, and only
            // then is the player marked logged in.
            pendingTwoFactor.remove(player);
            accountGuard.resetAttempts(accountId.toString());
            authenticated.add(player);
            // The record is read again from storage and is empty if the account or its credential
            // is gone, yet the status is still SUCCESS.
            Optional<AccountRecord> record = storage.findSessionById(accountId).flatMap(this::toRecord);
            return new LoginResult(AuthStatus.SUCCESS, record, "login.success", 0, Optional.empty());
        });
    }

    /** Validates the password, keeps to the per-IP limit, then stores the account and its credential. */
    public CompletableFuture<app.login.LoginResult> register(UUID player, String loginName, UUID accountId,
            AccountType type, char[] password, char[] confirmation, String ip) {
        // Validation runs on the caller's thread before any storage access, and a failure
        // completes the future at once.
        ValidationResult validation = validator.validate(loginName, password, confirmation);
        if (!validation.valid()) {
            return CompletableFuture.completedFuture(app.login.LoginResult.failure(validation.messageKey()));
        }
        return executor.submit(() -> {
            // The same normalization and index hashing as findByName, so a later login by this
            // name finds the row written here.
            String normalized = TextNormalizer.normalizeKey(loginName);
            byte[] usernameHash = Importer.usernameHash(indexSigner, normalized);
            byte[] uuidHash = Importer.uuidHash(indexSigner, player);
            // Registration is refused when either the name hash or the player's UUID hash is
            // already indexed.
            if (storage.findByUsernameHash(usernameHash).isPresent() || storage.findByUuidHash(uuidHash).isPresent()) {
                return app.login.LoginResult.failure("register.already.registered");
            }
            byte[] ipHash = Importer.ipHash(indexSigner, ip);
            // The count is of distinct accounts that have an event from this IP hash; with a limit
            // of 3 and three such accounts, a fourth registration is refused. The event stored
            // below makes the new account count for later registrations.
            if (storage.countSessionsByTokenHash(ipHash) >= policy.maximumRegistrationsPerIp()) {
                return app.login.LoginResult.failure("register.ip.limit");
            }
            Instant now = clock.instant();
            HashResult hashed = hasher.hash(password);
            // The active UUID is always the player; PREMIUM also fills premiumUuid, OFFLINE fills
            // offlineUuid, and BEDROCK fills neither. The row starts at version 1, with last login
            // set to now and no lock.
            AccountSnapshot snapshot = new AccountSnapshot(accountId, loginName, normalized, player,
                    type == AccountType.PREMIUM ? Optional.of(player) : Optional.empty(),
                    type == AccountType.OFFLINE ? Optional.of(player) : Optional.empty(),
                    type, now, Optional.of(now), Optional.empty(), activeKeyId, 1);
            PasswordPolicy credential = new PasswordPolicy(accountId, hashed.encodedHash(), hashed.algorithm(),
                    hashed.parameters(), now, false);
            // The account and credential are stored before the LOGIN event, so the event refers to
            // an existing account.
            storage.insertAccount(snapshot, credential, usernameHash, uuidHash);
            storage.recordEvent(accountId, ipHash, AccountEventType.LOGIN, true, now);
            // A new registrant is logged in at once, with no second factor, and the record says
            // two-factor is off.
            authenticated.add(player);
            return app.login.LoginResult.success(AccountRecordFactory.create(snapshot, credential, false));
        });
    }

    /** Finds the account of the player's UUID, else the one of his name. */
    public CompletableFuture<Optional<AccountRecord>> findAccount(UUID player, String username) {
        // A UUID match wins; the name is looked up only when the UUID finds nothing, and the
        // result is empty when the account has no credential row.
        return executor.submit(() -> findByUuid(player).or(() -> findByName(username)).flatMap(this::toRecord));
    }

    /** The player is no longer logged in. */
    public void endSession(UUID player, String reason) {
        // Both entries are cleared, so a second factor left pending cannot be completed after the
        // player leaves.
        authenticated.remove(player);
        pendingTwoFactor.remove(player);
    }

    /** Logs why a player's session ended. */
    public void recordEvent(UUID player, String reason) {
        // The write is queued and not awaited, and its actor is always "system".
        executor.submitRunnable(() -> storage.logEvent(player, LogCategory.SESSION, reason, "system", clock.instant()));
    }

    /** Stops the executor, then closes the storage. */
    @Override
    public void close() {
        // The executor stops first, so the storage stays open while the executor is being closed.
        executor.close();
        storage.close();
    }

    private LoginResult checkPassword(UUID player, Optional<AccountSnapshot> account, char[] password, String ip) {
        // An unknown account touches neither guard and counts no attempt.
        if (account.isEmpty()) {
            return new LoginResult(AuthStatus.REQUIRES_REGISTRATION, Optional.empty(), "login.not.registered", 0,
                    Optional.empty());
        }
        AccountSnapshot snapshot = account.get();
        UUID accountId = snapshot.accountId();
        String accountKey = accountId.toString();
        // The account guard is keyed by the account id text and the address guard by the raw IP
        // string.
        ThrottleResult accountStatus = accountGuard.checkStatus(accountKey);
        ThrottleResult addressStatus = addressGuard.checkStatus(ip);
        Instant now = clock.instant();
        // The first lock present wins: the account guard's, then the address guard's, then the
        // stored lock if it is still in the future. A stored lock until 10:00 is ignored at 10:05.
        Optional<Instant> lockedUntil = accountStatus.lockedUntil().or(addressStatus::lockedUntil)
                .or(() -> snapshot.lockedUntil().filter(now::isBefore));
        if (lockedUntil.isPresent()) {
            return new LoginResult(AuthStatus.ERROR, Optional.empty(), "login.locked", 0, lockedUntil);
        }
        // A missing credential row fails the login without counting an attempt.
        Optional<PasswordPolicy> stored = storage.findPlayerById(accountId);
        if (stored.isEmpty()) {
            return LoginResult.failed("login.no.credential");
        }
        PasswordPolicy credential = stored.get();
        VerifyResult verified = hasher.verify(password, credential.passwordHash(), credential.algorithm(),
                credential.hashParameters());
        if (!verified.verified()) {
            // A wrong password counts once against the IP here and once against the account inside
            // refuse.
            addressGuard.recordAttempt(ip);
            return refuse(accountId, player, accountKey, "login.wrong.password");
        }
        // Both guards are reset as soon as the password matches, before any second factor is asked
        // for.
        accountGuard.resetAttempts(accountKey);
        addressGuard.resetAttempts(ip);
        // The password is hashed again with the current settings; the creation time becomes now,
        // and the requires-password-change flag is carried over.
        if (verified.needsRehash()) {
            HashResult rehashed = hasher.hash(password);
            credential = new PasswordPolicy(accountId, rehashed.encodedHash(), rehashed.algorithm(), rehashed.parameters(),
                    now, credential.requiresPasswordChange());
            storage.savePlayer(credential);
        }
        // The last login is written even when a second factor is still owed.
        storage.setLastLogin(accountId, now);
        boolean twoFactorEnabled = twoFactor.isEnabled(storage, accountId);
        Optional<AccountRecord> record = Optional.of(AccountRecordFactory.create(snapshot, credential, twoFactorEnabled));
        if (twoFactorEnabled) {
            // The map is keyed by the player's UUID and holds the account id; the player is not
            // added to the authenticated set until verifyCode succeeds.
            pendingTwoFactor.put(player, accountId);
            return new LoginResult(AuthStatus.REQUIRES_TWO_FACTOR, record, "login.twofactor.required", 0, Optional.empty());
        }
        authenticated.add(player);
        // A player who must change the password is already counted as logged in; the status tells
        // the caller to ask for the change.
        if (credential.requiresPasswordChange()) {
            return new LoginResult(AuthStatus.REQUIRES_PASSWORD_CHANGE, record, "login.password.change", 0,
                    Optional.empty());
        }
        return new LoginResult(AuthStatus.SUCCESS, record, "login.success", 0, Optional.empty());
    }

    /** Counts a failed attempt against the account, publishes it, and locks the account at the limit. */
    private LoginResult refuse(UUID accountId, UUID player, String accountKey, String messageKey) {
        // recordAttempt returns the guard's counts after this attempt, including any lock it has
        // just set.
        ThrottleResult after = accountGuard.recordAttempt(accountKey);
        Instant now = clock.instant();
        // With a maximum of 5 and 3 attempts, 2 remain; at or past the maximum the result is
        // clamped to 0.
        int remaining = Math.max(0, after.maximumAttempts() - after.attempts());
        listeners.publish(new LoginFailedEvent(accountId, player, now, messageKey, remaining));
        if (after.lockedUntil().isPresent()) {
            // The lock is stored on the account row, so checkPassword's check of the stored lock
            // sees it too.
            storage.setLockedUntil(accountId, after.lockedUntil());
            listeners.publish(new AccountLockedEvent(accountId, player, now, after.lockedUntil().get(), messageKey));
            return new LoginResult(AuthStatus.ERROR, Optional.empty(), "login.locked", 0, after.lockedUntil());
        }
        // Below the limit, the caller gets the message key together with the remaining attempts.
        return new LoginResult(AuthStatus.ERROR, Optional.empty(), messageKey, remaining, Optional.empty());
    }

    private Optional<AccountSnapshot> findByName(String loginName) {
        // The same normalization and hash that register stores, so names that normalize alike find
        // the same row.
        return storage.findByUsernameHash(Importer.usernameHash(indexSigner, TextNormalizer.normalizeKey(loginName)));
    }

    private Optional<AccountSnapshot> findByUuid(UUID player) {
        return storage.findByUuidHash(Importer.uuidHash(indexSigner, player));
    }

    private Optional<AccountRecord> toRecord(AccountSnapshot snapshot) {
        // Empty when the account has no credential row; otherwise two-factor state is read from
        // storage for each call.
        return storage.findPlayerById(snapshot.accountId()).map(credential ->
                AccountRecordFactory.create(snapshot, credential, twoFactor.isEnabled(storage, snapshot.accountId())));
    }
}

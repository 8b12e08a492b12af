/*
 * Declares the persistence operations this store offers: account lookups by hashed bytes or by
 * UUID, account and credential writes, and per-user records. Lookups that can find nothing return
 * Optional, and queries over many rows return List.
 */
package app.store;

import account.AccountType;

import account.AccountSnapshot;

import event.AccountEventType;

import log.LogCategory;

import punishment.PunishmentType;

import policy.PasswordPolicy;

import server.ServerEntry;

import session2.Session;

import verification.VerificationCode;

import mfa.MfaSettings;

import contact.ContactInfo;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The interface extends AutoCloseable so a store can be opened in try-with-resources.
 */
public interface AccountStore extends AutoCloseable {
  void initialize();

  Optional<AccountSnapshot> findByUsernameHash(byte[] usernameHash);

  Optional<AccountSnapshot> findByUuidHash(byte[] uuidHash);

  Optional<AccountSnapshot> findSessionById(UUID userId);

  Optional<PasswordPolicy> findPlayerById(UUID userId);

  /**
   * The snapshot and credential are passed together with two separate hash arrays, so one call
   * covers both records and both lookup keys.
   */
  void insertAccount(
      AccountSnapshot snapshot, PasswordPolicy credential, byte[] usernameHash, byte[] uuidHash);

  void savePlayer(PasswordPolicy record);

  void setLastLogin(UUID userId, Instant lastLoginAt);

  void setLockedUntil(UUID userId, Optional<Instant> lockedUntil);

  void setMfaEnabled(UUID userId, boolean enabled);

  void setAccountType(UUID userId, AccountType type);

  void setAccountId(UUID sessionId, UUID userId);

  void rotateSessionSecret(AccountSnapshot snapshot, byte[] secretHash);

  void deletePlayer(UUID userId);

  void saveSecurityKey(Session key);

  Optional<Session> findSecurityKeyByHash(byte[] credentialId);

  List<Session> listSecurityKeys(UUID userId);

  int countSecurityKeys(UUID userId);

  int countSessionsByTokenHash(byte[] ipHash);

  void recordEvent(
      UUID userId,
      byte[] ipHash,
      AccountEventType type,
      boolean success,
      Instant createdAt);

  Optional<MfaSettings> findMfaSettings(UUID userId);

  void saveMfaSettings(MfaSettings settings);

  void deleteMfaSettings(UUID userId);

  Optional<ContactInfo> findDeviceBinding(UUID userId);

  void saveDeviceBinding(ContactInfo binding);

  void deleteDeviceBinding(UUID userId);

  Optional<VerificationCode> findTokenRecord(UUID userId);

  void saveTokenRecord(VerificationCode token);

  void deleteTokenRecords(UUID userId);

  void deleteExpiredTokens(Instant expiresAt);

  void replaceRecoveryCodes(UUID userId, List<byte[]> codeHashes, Instant createdAt);

  /**
   * A boolean is returned instead of void, so the caller learns whether a code matching the hash
   * was consumed.
   */
  boolean consumeRecoveryCode(UUID userId, byte[] codeHash, Instant usedAt);

  void logEvent(UUID userId, LogCategory type, String reason, String actor, Instant createdAt);

  List<ServerEntry> listRecentServers(int maximumNodes);

  Optional<ServerEntry> findServerByName(String name);

  void saveServer(ServerEntry node);

  void recordPunishment(UUID userId, PunishmentType type, String reason, Instant occurredAt);

  /**
   * The batch size lets removal of old rows run in bounded chunks rather than in one unbounded
   * delete.
   */
  void deleteOldLoginEvents(Instant createdBefore, int batchSize);

  List<AccountSnapshot> findSessionsByKeyHash(byte[] credentialHash);

  Optional<byte[]> findPlayerKey(UUID userId);

  int countLoginEventsSince(Instant since);

  /**
   * close is redeclared without Exception in its throws clause, so callers need not catch a
   * checked exception when closing.
   */
  @Override
  void close();
}

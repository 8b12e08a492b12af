/*
 * Checks PasswordHasher built from default hashing settings: a fresh hash verifies its own
 * password and refuses another, and a BCrypt hash made outside the hasher also verifies but is
 * flagged as needing a rehash.
 */
package app.hash;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.HashResult;
import at.favre.lib.crypto.bcrypt.BCrypt;
import hash.HashAlgorithm;
import hashing.HashingSettings;
import java.security.SecureRandom;
import org.junit.jupiter.api.Test;

class PasswordHasherTest {
  private final PasswordHasher hasher = new PasswordHasher(HashingSettings.defaults(), new SecureRandom());

  @Test
  void argon2idHashVerifiesItsPasswordAndRefusesAnother() {
    HashResult result = hasher.hash("correct horse".toCharArray());
    // Verification is given back the algorithm and parameters from the hash result.
    assertTrue(hasher.verify("correct horse".toCharArray(), result.encodedHash(), result.algorithm(),
        result.parameters()).verified());
    assertFalse(hasher.verify("wrong horse".toCharArray(), result.encodedHash(), result.algorithm(),
        result.parameters()).verified());
  }

  @Test
  void bcryptHashVerifiesAndAsksForRehash() {
    // Cost 4 is the lowest BCrypt work factor, which keeps the test fast; BCrypt hashes are
    // verified with empty parameters.
    String stored = BCrypt.withDefaults().hashToString(4, "legacy-pass".toCharArray());
    var ok = hasher.verify("legacy-pass".toCharArray(), stored, HashAlgorithm.BCRYPT, "");
    assertTrue(ok.verified());
    assertTrue(ok.needsRehash());
    assertFalse(hasher.verify("other".toCharArray(), stored, HashAlgorithm.BCRYPT, "").verified());
  }
}

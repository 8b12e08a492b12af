/*
 * Runs PasswordValidator under LoginPolicy.defaults() on one accepted password and three refused
 * ones.
 */
package auth2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import auth.policy.LoginPolicy;
import org.junit.jupiter.api.Test;

class PasswordValidatorTest {
  private final PasswordValidator validator = new PasswordValidator(LoginPolicy.defaults());

  /**
   * Turns both strings into the char arrays that validate takes and keeps only the verdict.
   */
  private boolean valid(String name, String password, String confirmation) {
    return validator.validate(name, password.toCharArray(), confirmation.toCharArray()).valid();
  }

  @Test
  void policyRefusesShortNameEqualAndMismatchedPasswords() {
    assertTrue(valid("steve", "long enough", "long enough"));
    assertFalse(valid("steve", "short", "short"));
    // This password differs from the name only in letter case and is expected to be refused.
    assertFalse(valid("SteveSteve", "stevesteve", "stevesteve"));
    // The confirmation differs only in the case of its last letter, so the match is
    // case-sensitive.
    assertFalse(valid("steve", "long enough", "long enougH"));
  }
}

/*
 * Checks that ReplayGuard refuses a nonce already reserved in the same scope. It still accepts
 * that nonce in another scope, or a different nonce in the first scope.
 */
package replay;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import error.AuthException;
import org.junit.jupiter.api.Test;

class ReplayGuardTest {

  @Test
  void reusedNonceIsRefusedPerScope() {
    ReplayGuard guard = new ReplayGuard(16);
    byte[] nonce = {1, 2, 3};
    guard.reserve("totp", nonce);
    assertThrows(AuthException.class, () -> guard.reserve("totp", nonce));
    // Scopes are independent: the same bytes pass under another scope name.
    assertDoesNotThrow(() -> guard.reserve("email", nonce));
    assertDoesNotThrow(() -> guard.reserve("totp", new byte[] {1, 2, 4}));
  }
}

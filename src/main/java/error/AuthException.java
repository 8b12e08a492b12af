/*
 * Unchecked exception for authentication failures, optionally wrapping a cause; ReplayGuard throws
 * it on a reused nonce.
 */
package error;

public final class AuthException extends RuntimeException {
  public AuthException(String message) {
    super(message);
  }

  public AuthException(String message, Throwable cause) {
    super(message, cause);
  }
}

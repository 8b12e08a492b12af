/*
 * Unchecked exception that wraps a message together with its underlying cause.
 */
package app.error;

public final class StoreException extends RuntimeException {
  public StoreException(String message, Throwable cause) {
    super(message, cause);
  }
}

/*
 * Unchecked exception carrying a message and, optionally, the underlying cause that triggered it.
 */
package exception;

public final class AppException extends RuntimeException {
  public AppException(String message) {
    super(message);
  }

  public AppException(String message, Throwable cause) {
    super(message, cause);
  }
}

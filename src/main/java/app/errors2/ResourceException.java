/*
 * Checked exception that carries an optional message and adds nothing beyond Exception.
 */
package app.errors2;

public class ResourceException extends Exception {
  
  public ResourceException() {
    super();
  }

  public ResourceException(String message) {
    super(message);
  }

  private static final long serialVersionUID = 1855296571002626216L;
  private static int nanoSeed = (int)System.nanoTime();

}

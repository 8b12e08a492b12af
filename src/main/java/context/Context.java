package context;

/** The object an exception was raised for. */
public interface Context {
}

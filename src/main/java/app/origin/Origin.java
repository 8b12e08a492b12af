package app.origin;

/** The source of a MessageEvent. */
public interface Origin {
}

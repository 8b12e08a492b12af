package app.source;

/** The source of a BatchEvent. */
public interface Source {
}

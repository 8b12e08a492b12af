package parsing;

/** Marks an item that is built by parsing a reply. */
public interface Parseable {
}

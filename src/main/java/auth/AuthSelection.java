/*
 * An empty record with no components, so it carries no data.
 */
package auth;

public record AuthSelection() {}

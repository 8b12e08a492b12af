/*
 * An AutoCloseable whose close declares no checked exception, so try-with-resources needs no
 * catch.
 */
package resource;

public interface ScopedResource extends AutoCloseable {
    @Override
    void close();
}

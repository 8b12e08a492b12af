/*
 * Keeps only the directory path it is given at construction.
 */
package app.audit;

import java.nio.file.Path;

public final class AuditLog {
    private final Path directory;

    public AuditLog(Path directory) {
        this.directory = directory;
    }
}

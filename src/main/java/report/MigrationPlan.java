package report;

import backend.AuthBackend;
import java.util.List;

/** What a source holds before an import: whether it can be read, its row count, and notes. */
public record MigrationPlan(
    AuthBackend backend, boolean available, long totalAccounts, List<String> notes) {}

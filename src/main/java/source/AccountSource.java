package source;

import backend.AuthBackend;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import legacy.AccountRecord;
import report.MigrationPlan;

/** A table of another login plug-in that accounts are imported from, read page by page. */
public interface AccountSource {
    /**
     * The login plug-in whose table is read; an import summary is labelled with this backend.
     */
    AuthBackend getBackend();

    /** Checks the table and counts its rows without writing anything. */
    MigrationPlan inspectMigration(Connection connection) throws SQLException;

    /** Up to {@code limit} rows after the first {@code offset}; empty once the rows run out. */
    List<AccountRecord> loadAccounts(Connection connection, long offset, int limit)
            throws SQLException;
}

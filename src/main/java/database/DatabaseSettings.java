package database;

import java.nio.file.Path;
import java.time.Duration;
import storage.DatabaseType;

/** Account store settings: a SQLite file, or the address and login of a MySQL-protocol server. */
public record DatabaseSettings(DatabaseType type,
                               Path sqliteFile,
                               boolean sqliteWal,
                               Duration sqliteBusyTimeout,
                               String host,
                               int port,
                               String database,
                               String username,
                               String password,
                               boolean tls,
                               boolean verifyServerCertificate,
                               int maximumPoolSize,
                               Duration connectionTimeout) {

    /** Defaults: a SQLite file in baseDirectory with WAL on; plain MySQL fields for localhost. */
    public static DatabaseSettings sqliteDefaults(Path baseDirectory) {
        // SQLite with WAL and a 5 s busy timeout. The MySQL fields point at localhost:3306,
        // database "accounts", user root, TLS off but certificate checks on, a pool of 10 and a 10
        // s connect timeout.
        return new DatabaseSettings(DatabaseType.SQLITE, baseDirectory.resolve("accounts.db"), true,
                Duration.ofSeconds(5), "localhost", 3306, "accounts", "root", "", false, true, 10,
                Duration.ofSeconds(10));
    }
}

package storage;

/** The account store: a local SQLite file or a MySQL-protocol server. */
public enum DatabaseType {
    SQLITE,
    /**
     * Also the type used to reach a MariaDB server.
     */
    MYSQL
}

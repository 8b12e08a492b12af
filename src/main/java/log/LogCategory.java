/*
 * An enum with exactly two constants, MIGRATION and SESSION.
 */
package log;

public enum LogCategory {
    MIGRATION,
    SESSION
}

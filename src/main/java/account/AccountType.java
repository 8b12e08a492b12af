/*
 * Kinds of account; the SQL store saves them by constant name.
 */
package account;

public enum AccountType {
    OFFLINE,
    PREMIUM,
    BEDROCK
}

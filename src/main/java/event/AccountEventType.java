/*
 * An enum with one constant, LOGIN, and no other members.
 */
package event;

public enum AccountEventType {
    LOGIN
}

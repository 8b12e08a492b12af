/*
 * Names two punishment kinds, BAN and LOCK, with no fields or behaviour.
 */
package punishment;

public enum PunishmentType {
    BAN,
    LOCK
}

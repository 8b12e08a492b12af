package protection;

/** What an unauthenticated player is kept from doing. */
public record ProtectionSettings(boolean blockMovement,
                                 boolean blockChat,
                                 boolean blockCommands,
                                 boolean blockInteractions,
                                 boolean blockDamage,
                                 boolean blockInventories,
                                 boolean hideOtherPlayers,
                                 boolean preventOtherLocation) {

    /** Defaults: everything blocked; other players stay visible. */
    public static ProtectionSettings defaults() {
        // The seventh argument, hideOtherPlayers, is the only false one; the eighth,
        // preventOtherLocation, is true.
        return new ProtectionSettings(true, true, true, true, true, true, false, true);
    }
}

package account;

import java.util.Optional;
import java.util.UUID;

/**
 * Outcome of a premium account lookup.
 *
 * @param premium     {@code true} if the account is premium
 * @param unavailable {@code true} if the status could not be determined
 * @param premiumUuid premium UUID, only present when {@code premium == true}
 */
public record PremiumStatus(boolean premium, boolean unavailable, Optional<UUID> premiumUuid) {

    /** Convenience factory for a confirmed premium result. */
    public static PremiumStatus ofPremium(final UUID mojangUuid) {
        // Only this factory sets a UUID; the other two always leave premiumUuid empty, so a
        // present UUID implies premium.
        return new PremiumStatus(true, false, Optional.of(mojangUuid));
    }

    /** Convenience factory for a confirmed offline result. */
    public static PremiumStatus offline() {
        return new PremiumStatus(false, false, Optional.empty());
    }

    /** Convenience factory for an unavailable result. */
    public static PremiumStatus unavailableResult() {
        // Unavailable is kept apart from offline so callers can tell a failed lookup from a
        // confirmed non-premium account.
        return new PremiumStatus(false, true, Optional.empty());
    }
}

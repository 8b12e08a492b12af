package profile;

import java.util.Optional;
import java.util.UUID;

/** A session profile fetched for a joining player, with its signed property when it carries one. */
public record ProfileRecord(UUID mojangUuid, String name, Optional<ProfileLink> link) {

    /** A signed profile property: its name, its Base64 value and the value's Base64 signature. */
    public record ProfileLink(String name, String value, String signature) {}
}

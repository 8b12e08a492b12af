/*
 * Authentication stages; fromName matches constant names while ignoring case.
 */
package auth;

import java.util.Locale;

public enum AuthStage {
    FIRST,
    REGISTER,
    LOGIN,
    LOBBY;

    public static AuthStage fromName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}

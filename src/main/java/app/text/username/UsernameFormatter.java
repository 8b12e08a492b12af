/*
 * Adds a configured prefix and suffix to a username and returns the result only when it differs
 * from the input and is at most 16 printable ASCII characters; null affixes count as empty.
 */
package app.text.username;

import java.util.Optional;

/** Formats usernames with prefix/suffix rules. */
public final class UsernameFormatter {

    public static final int MAX_USERNAME_LENGTH = 16;

    private UsernameFormatter() {
    }

    /**
     * Formats one username.
     *
     * @param username current username
     * @param prefix configured prefix
     * @param suffix configured suffix
     * @return formatted username or empty when unchanged/invalid
     */
    public static Optional<String> formatUsername(String username, String prefix, String suffix) {
        if (username == null || username.isBlank()) {
            return Optional.empty();
        }

        String safePrefix = prefix == null ? "" : prefix;
        String safeSuffix = suffix == null ? "" : suffix;

        String result = username;
        // Each affix is added only if it is missing, so a name that already carries it is not
        // doubled.
        if (!safePrefix.isEmpty() && !result.startsWith(safePrefix)) {
            result = safePrefix + result;
        }

        if (!safeSuffix.isEmpty() && !result.endsWith(safeSuffix)) {
            result = result + safeSuffix;
        }

        // If the name already had both affixes, nothing changed, and empty is returned rather than
        // the same name.
        if (result.equals(username)) {
            return Optional.empty();
        }

        // Length is checked after the affixes are added: a 16-character name plus the prefix "."
        // gives 17 characters and yields empty.
        if (result.length() > MAX_USERNAME_LENGTH || !isPrintableAscii(result)) {
            return Optional.empty();
        }

        return Optional.of(result);
    }

    private static boolean isPrintableAscii(String value) {
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Rejects space, control characters and everything from DEL upward, so only 0x21 to
            // 0x7E pass.
            if (ch <= 0x20 || ch >= 0x7F) {
                return false;
            }
        }
        return true;
    }
}

package header;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A header value of the form "base; name=value; name=\"quoted value\"". */
public final class HeaderValue {
    private final Map<String, String> parameters = new HashMap<>();

    public HeaderValue(String text) {
        // Part 0 is the base value, which is not stored.
        String[] parts = text.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 0) {
                // A parameter without '=' rejects the whole header.
                throw new IllegalArgumentException(parts[i]);
            }
            String value = parts[i].substring(eq + 1).trim();
            // Strips one pair of enclosing quotes; anything inside is kept as it is.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Names are stored in lower case; a repeated name keeps its last value.
            parameters.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), value);
        }
    }

    /** The parameter's value, names compared without case; null when absent. */
    public String parameter(String name) {
        return parameters.get(name.toLowerCase(Locale.ROOT));
    }
}

/*
 * Turns configuration text into a Duration. A bare number with an optional unit suffix is read
 * through the regex. Any other text goes to ISO-8601 parsing. Unreadable or overflowing input
 * yields the caller's fallback instead of an exception.
 */
package app.time;

import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads durations from configuration text. */
public final class DurationParser {
    /**
     * matches() must cover the whole text, so "1.5h" fails here and is handed to Duration.parse.
     * The "ms" alternative is listed before "m", so "500ms" is read as milliseconds, not minutes.
     */
    private static final Pattern SIMPLE = Pattern.compile("(\\d+)\\s*(ms|s|m|h|d)?");

    private DurationParser() {
    }

    /**
     * Reads "30" (seconds), "500ms", "30s", "5m", "1h", "2d" or ISO-8601 ("PT30S"). Returns fallback
     * for null or text it cannot read; never null.
     */
    public static Duration parseDuration(String value, Duration fallback) {
        if (value == null) {
            return fallback;
        }
        String text = value.trim().toLowerCase(Locale.ROOT);
        Matcher matcher = SIMPLE.matcher(text);
        try {
            if (matcher.matches()) {
                // Digits beyond the long range, such as "99999999999999999999", throw
                // NumberFormatException and produce the fallback.
                long amount = Long.parseLong(matcher.group(1));
                String unit = matcher.group(2) == null ? "s" : matcher.group(2);
                return switch (unit) {
                    case "ms" -> Duration.ofMillis(amount);
                    case "m" -> Duration.ofMinutes(amount);
                    case "h" -> Duration.ofHours(amount);
                    // Large amounts overflow when converted to seconds and throw
                    // ArithmeticException, which is caught below.
                    case "d" -> Duration.ofDays(amount);
                    default -> Duration.ofSeconds(amount);
                };
            }
            // "pt30s" parses because Duration.parse ignores letter case.
            return Duration.parse(text);
        } catch (ArithmeticException | NumberFormatException | DateTimeParseException e) {
            return fallback;
        }
    }
}

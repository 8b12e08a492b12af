package app.text.normalize;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Utility methods for text normalization.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    /**
     * Applies NFKC normalization, trimming and lower-casing to a key name.
     *
     * @param value input value
     * @return normalized key
     */
    public static String normalizeKey(String value) {
        // Null becomes empty, so a null key normalizes to "". NFKC runs before trim and
        // lower-casing, so compatibility characters such as full-width letters fold first.
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFKC);
        return normalized.trim().toLowerCase(Locale.ROOT);
    }
}

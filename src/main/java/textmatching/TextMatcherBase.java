/*
 * Decides whether a text contains a fixed pattern, ignoring case; subclasses choose which texts of
 * a DateSource matchesAny checks. Equality and hash code use only the pattern, so matchers of
 * different subclasses with the same pattern are equal.
 */
package textmatching;

import java.io.Serializable;
import java.util.Locale;
import source.DateSource;

/** Matches DateSources having a text that contains a pattern, compared without case. */
public abstract class TextMatcherBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String pattern;

    protected TextMatcherBase(String pattern) {
        this.pattern = pattern;
    }

    public abstract boolean matchesAny(DateSource source);

    protected boolean matches(String text) {
        // A null text never matches; both sides are lowered with Locale.ROOT, so the default
        // locale cannot change the result.
        return text != null && text.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextMatcherBase m && m.pattern.equals(pattern);
    }

    @Override
    public int hashCode() {
        return pattern.hashCode();
    }
}

package matching;

import java.io.Serializable;
import java.util.Locale;
import model.Element;
import source.DateSource;

/** Matches DateSources whose elements contain a text, compared without case. */
public abstract class ElementMatcherBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String pattern;

    protected ElementMatcherBase(String pattern) {
        this.pattern = pattern;
    }

    public abstract boolean matchesAny(DateSource source);

    /** True when the element's text form contains the pattern, ignoring case. */
    protected boolean matches(Element element) {
        // Lower-casing both sides with ROOT keeps the match independent of the default locale; a
        // null element never matches.
        return element != null
                && element.toString().toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object o) {
        // Equal by pattern alone, with case kept; subclasses with the same pattern are equal.
        return o instanceof ElementMatcherBase m && m.pattern.equals(pattern);
    }

    @Override
    public int hashCode() {
        return pattern.hashCode();
    }
}

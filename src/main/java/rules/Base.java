/*
 * Subclasses implement accepts, and acceptsValue tests a number against the fixed value using the
 * stored comparison code.
 */
package rules;

import source.DateSource;

/** A filter that compares a number taken from each DateSource with a fixed value. */
public abstract class Base {
    private final int comparison;
    private final int value;

    /** comparison: 1 <=, 2 <, 3 ==, 4 !=, 5 >, 6 >=. */
    protected Base(int comparison, int value) {
        this.comparison = comparison;
        this.value = value;
    }

    public abstract boolean accepts(DateSource source);

    protected boolean acceptsValue(int v) {
        // For example, with comparison 5 and value 10, v = 11 passes and v = 10 fails.
        return switch (comparison) {
            case 1 -> v <= value;
            case 2 -> v < value;
            case 3 -> v == value;
            case 4 -> v != value;
            case 5 -> v > value;
            case 6 -> v >= value;
            // Any code outside 1–6 rejects every value.
            default -> false;
        };
    }

    @Override
    public boolean equals(Object o) {
        // Only the code and the value are compared, so two different subclasses with the same pair
        // count as equal.
        return o instanceof Base b && b.comparison == comparison && b.value == value;
    }

    @Override
    public int hashCode() {
        return value * 31 + comparison;
    }
}

package longranges;

/** A run of consecutive long keys, both ends included. */
public class LongRange {
    /**
     * start and end are both inclusive, so start == end is one key.
     */
    public long start;
    public long end;

    public LongRange() {
    }
}

package tracks;

import longranges.LongRange;

/** Something that lists its runs of long keys. */
public interface Track {
    LongRange[] longRanges();
}

package entries;

import java.util.Date;
import source.DateSource;

/** A filter on a time window: from a date, for a number of seconds. */
public abstract class DatedEntry {
    private final int seconds;
    private final Date start;

    protected DatedEntry(int seconds, Date start) {
        this.seconds = seconds;
        // Copies start so a caller changing its Date cannot move the window.
        this.start = new Date(start.getTime());
    }

    public abstract boolean accepts(DateSource source);

    /** True when date lies in [start, start + seconds]. */
    protected boolean contains(Date date) {
        long t = date.getTime();
        // Both ends are included. seconds * 1000L is computed as a long, so 3600 gives 3,600,000
        // ms.
        return t >= start.getTime() && t <= start.getTime() + seconds * 1000L;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatedEntry d && d.seconds == seconds && d.start.equals(start);
    }

    @Override
    public int hashCode() {
        return start.hashCode() + seconds;
    }
}

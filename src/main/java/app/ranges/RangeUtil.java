/*
 * Folds an array of cells into [start, end] ranges, each covering keys that rise by exactly one
 * from cell to cell. collectIntRuns and collectLongRuns scan once and skip removed cells, starting
 * a new range whenever a key is not the previous end plus one. collectSortedIntRuns orders a copy
 * by getIndex before it runs the int scan. Each of them returns null, not an empty array, when no
 * cell qualifies.
 */
package app.ranges;

import source.DateSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import cache.Cell;

import tracks.Track;

import ranges.IntRange;

import longranges.LongRange;

/**
 * Folds runs of consecutive cell keys into [start, end] ranges.
 */
public final class RangeUtil {
  private static int startTime = (int) System.nanoTime();

  private RangeUtil() {}

  /**
   * Every element must be a Cell, or the cast throws ClassCastException. Keys 3, 4, 5, 8 give
   * [3,5] and [8,8]. A removed or rejected cell inside a run is stepped over and adds no key, so
   * rejecting 4 in 3, 4, 5 splits the run into [3,3] and [5,5].
   */
  public static IntRange[] collectIntRuns(DateSource[] data,
      RangeFilter filter) {
    List<IntRange> ranges = new ArrayList<>(1);
    for (int i = 0; i < data.length; i++) {
      Cell entry = (Cell) data[i];
      if (!entry.isRemoved()) {
        int nextStartKey = entry.intKey(),
            endKey = nextStartKey;
        if (filter != null && !filter.accepts(entry)) {
          continue;
        }
        IntRange range = new IntRange();
        range.start = nextStartKey;
        while (++i < data.length) {
          Cell next = (Cell) data[i];
          if (next.isRemoved()) {
            continue;
          }
          nextStartKey = next.intKey();
          if (filter != null && !filter.accepts(next)) {
            continue;
          }
          if (nextStartKey != (endKey + 1)) {
            // Steps back so that the outer loop's increment lands on this cell, which then opens
            // the next range.
            --i;
            break;
          }
          endKey = nextStartKey;
        }
        range.end = endKey;
        ranges.add(range);
      }
    }
    // An empty array, or one where every cell was removed or rejected, gives null here.
    if (ranges.isEmpty()) {
      return null;
    }
    return ranges.toArray(new IntRange[0]);
  }

  public static IntRange[] collectSortedIntRuns(DateSource[] data,
      RangeFilter filter) {
    // The clone is sorted, so the caller's array keeps its order. Runs still depend on intKey,
    // which merges correctly only if getIndex orders the cells the same way.
    data = data.clone();
    Arrays.sort(data, new Comparator<DateSource>() {
      @Override
      public int compare(DateSource a, DateSource b) {
        return a.getIndex() - b.getIndex();
      }
    });
    return collectIntRuns(data, filter);
  }

  /**
   * Same folding as collectIntRuns, but on longKey and with no filter.
   */
  public static LongRange[] collectLongRuns(DateSource[] data) {
    List<LongRange> ranges = new ArrayList<>(1);
    for (int i = 0; i < data.length; i++) {
      Cell entry = (Cell) data[i];
      if (entry.isRemoved()) {
        continue;
      }
      long nextStartKey = entry.longKey(),
          endKey = nextStartKey;
      LongRange range = new LongRange();
      range.start = nextStartKey;
      while (++i < data.length) {
        Cell next = (Cell) data[i];
        if (next.isRemoved()) {
          continue;
        }
        nextStartKey = next.longKey();
        if (nextStartKey != (endKey + 1)) {
          --i;
          break;
        }
        endKey = nextStartKey;
      }
      range.end = endKey;
      ranges.add(range);
    }
    if (ranges.isEmpty()) {
      return null;
    }
    return ranges.toArray(new LongRange[0]);
  }

  public static LongRange[] runsOf(Track track) {
    return track.longRanges();
  }

  /** Decides which cells collectIntRuns takes into account. */
  public static interface RangeFilter {
    boolean accepts(Cell entry);
  }
}

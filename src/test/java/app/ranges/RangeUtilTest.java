/*
 * Checks how RangeUtil folds the keys of DateSource cells into runs of consecutive values, where
 * an Item is built from its index and then its key.
 */
package app.ranges;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cache2.Item;
import java.util.Arrays;
import longranges.LongRange;
import org.junit.jupiter.api.Test;
import ranges.IntRange;
import source.DateSource;

class RangeUtilTest {

  private static String[] text(IntRange[] ranges) {
    // Shows each run as "start-end", so whole arrays of runs compare as strings.
    return Arrays.stream(ranges).map(r -> r.start + "-" + r.end).toArray(String[]::new);
  }

  @Test
  void foldsConsecutiveKeysSkippingRemovedAndFilteredCells() {
    DateSource[] cells = {
        new Item(1, 3), new Item(2, 4), new Item(3, 5).removed(), new Item(4, 6), new Item(5, 8)};
    // Keys 3, 4, 6 and 8 remain once key 5 is removed, giving the runs 3-4, 6-6 and 8-8.
    assertArrayEquals(new String[] {"3-4", "6-6", "8-8"}, text(RangeUtil.collectIntRuns(cells, null)));
    assertArrayEquals(new String[] {"3-3", "8-8"},
        text(RangeUtil.collectIntRuns(cells, c -> c.intKey() != 4 && c.intKey() != 6)));
    // When no cell is left, the result is null rather than an empty array.
    assertNull(RangeUtil.collectIntRuns(new DateSource[] {new Item(1, 1).removed()}, null));
  }

  @Test
  void sortedRunsOrderByIndexAndLongRunsUseLongKeys() {
    DateSource[] cells = {new Item(3, 12), new Item(1, 10), new Item(2, 11)};
    // Given out of order, the cells sorted by index have keys 10, 11 and 12, which form one run.
    assertArrayEquals(new String[] {"10-12"}, text(RangeUtil.collectSortedIntRuns(cells, null)));
    LongRange[] runs = RangeUtil.collectLongRuns(new DateSource[] {new Item(1, 1), new Item(2, 2)});
    // The long keys of the two cells are 10,000,000,001 and 10,000,000,002, consecutive, so they
    // make one run.
    assertArrayEquals(new long[] {10_000_000_001L, 10_000_000_002L}, new long[] {runs[0].start, runs[0].end});
  }
}

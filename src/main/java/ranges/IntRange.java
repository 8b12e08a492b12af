package ranges;

import java.util.ArrayList;
import java.util.List;

/** Represents a Range of int. */
public class IntRange {
	public int start;
	public int end;
	private static int seed = (int) System.nanoTime();

	public IntRange() {
	}

	public IntRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/** Size of the range. */
	public int size() {
		return end - start + 1;
	}

	/** Groups runs of consecutive values of the given array into ranges. */
	public static IntRange[] rangesOf(int[] ints) {
		List<IntRange> list = new ArrayList<>();
		for (int i = 0; i < ints.length; ++i) {
			IntRange r = new IntRange();
			r.start = ints[i];
			int j;
			for (j = i + 1; j < ints.length; ++j) {
				if (ints[j] != ints[j - 1] + 1)
					break;
			}
			r.end = ints[j - 1];
			i = j - 1;
			list.add(r);
		}
		return list.toArray(new IntRange[0]);
	}

	/**
	 * Formats a list of ranges as a comma separated string, each range as
	 * start:end or as a single value.
	 */
	public static String format(IntRange[] ranges) {
		if (ranges == null || ranges.length == 0)
			return null;

		StringBuilder sb = new StringBuilder();
		for (int i = 0, n = ranges.length;; ++i) {
			int start = ranges[i].start;
			int end = ranges[i].end;
			if (end > start)
				sb.append(start).append(':').append(end);
			else
				sb.append(start);

			if (i + 1 >= n)
				break;
			sb.append(',');
		}
		return sb.toString();
	}

	/** Total size of all ranges. */
	public static int totalSize(IntRange[] ranges) {
		if (ranges == null)
			return 0;
		int total = 0;
		for (int i = 0; i < ranges.length; ++i)
			total += ranges[i].size();
		return total;
	}
}

/*
 * Keeps a growable array of page cells addressed by 1-based slot, loading each cell from the
 * Dispatcher the first time getPage reaches an empty slot. Releasing a page builds or updates an
 * int remapping from slot to page index, where 0 marks a released slot and later slots shift down
 * by one, so findPage and releasePage resolve indices through findSlot once any release has
 * happened. removeDiscarded and removeRefs compact the arrays, renumber moved cells through
 * setIndex and hand the vacated tail to truncate, which clears or shrinks storage; the
 * constructors and extend grow storage through resize. Log and error texts come from private
 * static helpers that each build one string through the bootstrap method a on first use and cache
 * it in a Linkage cell.
 */
package app.pagecache;

import source.DateSource;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Level;

import app.session.Dispatcher;

import cache.Cell;

import app.events.CheckerBase;

import app.log.LogWrapper;

/**
 * Table of pages indexed from 1. Pages are loaded on demand from the source.
 * Once pages are released, page indices are translated through a remapping
 * until the released pages are removed from the table.
 */
public class PageTable {

	/**
	 * Slot i lives at pages[i-1]; the array length is capacity, usually count plus spare room, and
	 * a null entry means the cell was never loaded or has been cleared.
	 */
	private Cell[] pages; // index starts with 1
	/**
	 * remap[i-1] is the page index slot i currently answers to: 0 for a released slot, -1 for a
	 * slot dropped by an in-place shrink, otherwise a positive index; null means every slot
	 * answers to its own number.
	 */
	private int[] remap; // not-null only if some pages were removed
	/**
	 * Number of slots in use, including released slots that are still held until a removal pass
	 * compacts them.
	 */
	private int count;
	
	/**
	 * Supplies cells to getPage through loadPage; the standalone constructor leaves it null.
	 */
	private Dispatcher source;

    private LogWrapper log;
	
	/**
	 * Spare slots added whenever an array is allocated, and also the size below which truncate
	 * clears in place instead of reallocating.
	 */
	private static final int CHUNK = 64;

    private static int startTime;

    // hash of the class name the string constants were encoded under
    private static int key = 31925 + 12443 ^ 0xaea12e1f ^ 105239914;

    static {
        startTime = (int) System.nanoTime();
    }
	
	/*
     * Constructs a new page table with a child log of the source's log.
     * The size argument is the number of pages the table starts with.
     */
	public PageTable(Dispatcher source, CheckerBase cnf, int size) {
        // The source is stored before the log is derived from its log, and before resize, which
        // logs through this.log.
        this.source = source;
        // The child log is named by loggerIdText and loggerFlagText, with the suffix flag taken
        // from the checker configuration.
        this.log = source.log.createChildWithSuffixFlag(loggerIdText(), loggerFlagText(), cnf.logSuffixFlag());
        if (log.isEnabled(Level.CONFIG))
            log.config(sizeText() + size);
        // pages is still null here, so resize allocates size + CHUNK slots and sets count to size;
        // remap stays null.
        resize(size, 1);
	}
	
	/**
	 * Constructs a table without a source, logging to standard output.
	 */
	public PageTable(int size, boolean debug) {
        this.source = null;
        // Logs to System.out under fixed test names, with the debug flag passed straight to
        // LogWrapper.
        this.log = new LogWrapper(this.getClass(), testLoggerIdText(), testLoggerFlagText(), debug, System.out);
        if (log.isEnabled(Level.CONFIG))
            log.config(testSizeText() + size);
        // Same first allocation as the other constructor: size + CHUNK slots, no remapping.
        resize(size, 1);
    }
	
	/**
	 * Released slots are counted until removeDiscarded or removeRefs drops them.
	 */
	public int size() {
		return count;
	}
	
	// loads the page from the source if it is not in the table yet
	public Cell getPage(int index) {
		// The bounds are on slots 1..count, not on remapped page indices; spare capacity past
		// count is not reachable through this method.
		if (index < 1 || index > count)
			throw new ArrayIndexOutOfBoundsException(indexErrorPrefix() +
					index + indexErrorMiddle() + count + indexErrorSuffix());
		
		Cell page = pages[index - 1];
		
		// Only an empty slot triggers a load, so a cell loaded once is returned as it is on every
		// later call until truncate or resize clears it.
		if (page == null) {
            if (log.isEnabled(Level.FINE))
                log.fine(loadingText() + index);
			// The source is asked for the slot number, not the remapped index.
			page = source.loadPage(index);
            pages[index - 1] = page;
            // A slot whose remap is 0 (released) or -1 (dropped by a shrink) gets its freshly
            // loaded cell marked released at once, so it matches the state it would have had if it
            // had been loaded before the release.
            if (mapIndex(index) <= 0) { // page is no longer mapped, mark it released
                log.fine(releasedOnLoadText());
                page.setReleased(true);
            }
		}
		
		return page;
	}
	
	/**
	 * Looks up the page through the remapping and returns null
	 * if no slot holds the page with such index.
	 */
	public Cell findPage(int index) {
        // Without a remapping findSlot returns the index unchanged, so getPage does the range
        // check and may throw; with a remapping an index no slot answers to yields null instead.
        int i = findSlot(index);
		if (i < 0) {
			if (log.isEnabled(Level.FINE))
                log.fine(findMissingText() + index);
			return null;
		}
		else
			return getPage(i);
	}
	
	/**
	 * Marks the page with such index as released, if it is loaded,
	 * and removes the index from the remapping.
	 */
	public void releasePage(int index) {
        // A miss only happens once a remapping exists or for an index below 1 with one; then
        // nothing is changed.
        int i = findSlot(index);
        if (i < 0) {
            if (log.isEnabled(Level.FINE))
                log.fine(releaseMissingText() + index);
            return;
        }
        // With no remapping i is the index unchecked, so an index below 1 throws
        // ArrayIndexOutOfBoundsException here, and one past count but within capacity just finds
        // null.
        Cell page = pages[i - 1];
		// An unloaded slot needs no flag now: getPage marks it released when it is loaded, because
		// its remap will be 0.
		if (page != null) {
            if (log.isEnabled(Level.FINE))
                log.fine(releasingText() + i);
            page.setReleased(true);
		}
		
		if (remap == null) {
			// OK, there was no removal before
            log.fine(remapCreateText());
			// The remapping is sized to the whole array, not count, so spare capacity gets values
			// too. Example: five slots, releasing 3 gives 1,2,0,3,4, and slots past count continue
			// the k-1 sequence.
			remap = new int[pages.length];
			for (int k = 1; k < i; k++) remap[k - 1] =
				k;
			// not exists
			remap[i - 1] = 0;
			for (int k = i+1; k <= remap.length; k++)
				remap[k - 1] = k - 1;
		}
		else {
			// Only later slots with a positive value move down by one; 0 and -1 markers stay.
			// Example: from 1,2,0,3,4, releasing index 3 finds slot 4 and gives 1,2,0,0,3.
			remap[i - 1] = 0;
			for (int k = i+1; k <= remap.length; k++) {
				// A later slot still mapped to 1 would fall to 0 and read as released; the
				// assertion, checked only when assertions are enabled, rules that state out.
				assert(remap[k - 1] != 1);
				if (remap[k - 1] > 0)
					remap[k - 1]--;
			}
		}
	}
	
	/**
	 * Compacts in one pass: i reads every slot, k is the next slot to write, and each slot whose
	 * mapIndex is 0 or below is collected instead of copied down.
	 */
	public Cell[] removeDiscarded() {
        log.fine(removeDiscardedText());
		List<Cell> discarded = new ArrayList<Cell>();
        int i = 1;
        int k = i;
        for (; i <= count; i++) {
			// getPage loads an unloaded released slot from the source so that a cell can be
			// returned for it; that cell is marked released as it loads.
			if (mapIndex(i) <= 0) discarded.add(getPage(i));
			else {
				if (k != i) { // no need to do anything if indices are equal
					// Moving a cell changes its slot, so setIndex keeps the cell's own index equal
					// to its new position; remap entries are not moved because the remapping is
					// dropped after the loop.
					pages[k - 1] = pages[i - 1];
					if (pages[k - 1] != null)
					    pages[k - 1].setIndex(k);
				}
				k++;
			}
		}
		
		// k is now next index to write after last
		remap = null; // resetting remapping
		// Example: five slots with slot 3 released end the loop with k = 5 and i = 6, so truncate
		// sets count to 4 and clears slot 5.
		truncate(k, i);
		// toArray fills the presized array in list order, which is ascending old slot order.
		Cell[] discardedArray = new Cell[discarded.size()];
		if (log.isEnabled(Level.FINE))
            log.fine(discardedCountText() + discardedArray.length);
		discarded.toArray(discardedArray);
		return discardedArray;
	}
	
	/**
	 * Removes only slots that are both named by some ref's getIndex and mapped to 0 or below;
	 * every other slot, including released ones that no ref names, is kept and compacted.
	 */
	public Cell[] removeRefs(DateSource[] refs) {
        log.fine(removeRefsText());
		List<Cell> removed = new ArrayList<Cell>();
		int[] refsArray = new int[refs.length];
		for (int i = 0; i < refs.length; i++) refsArray[i] = refs[i].getIndex();
		// Sorting lets one forward cursor, nextIndex, match refs against slots in ascending order;
		// refs below 1 or above count never match.
		Arrays.sort(refsArray);
		
		int fromIndex = 1;
		int toIndex = fromIndex;
		int nextIndex = 0;
		boolean remap_created = false;
		for (; fromIndex <= count; fromIndex++) {
			while (nextIndex < refsArray.length && refsArray[nextIndex] < fromIndex) nextIndex++;
			// A slot named by a ref but still mapped to a positive index is kept.
			if (nextIndex < refsArray.length && fromIndex == refsArray[nextIndex] &&
					mapIndex(fromIndex) <= 0) {
				removed.add(getPage(fromIndex));
				// Skips duplicate refs for this slot so the next comparison starts at a larger
				// value.
				while (nextIndex < refsArray.length && 
						refsArray[nextIndex] <= fromIndex) nextIndex++;
			}
			else {
				if (toIndex != fromIndex) { // no need to do anything if indices are equal
					pages[toIndex - 1] =
						pages[fromIndex - 1];
					if (pages[toIndex - 1] != null)
					    pages[toIndex - 1].setIndex(toIndex);
					// Unlike removeDiscarded, the remapping survives this pass, so each entry
					// moves with its slot.
					if (remap != null)
						remap[toIndex - 1] =
							remap[fromIndex - 1];
				}
				// remap_created records whether any kept slot maps to something other than its new
				// position. Example: ref 3 on 1,2,0,3,4 removes slot 3 and leaves 1,2,3,4 at slots
				// 1..4, so the flag stays false and the remapping is dropped as identity.
				if ((remap != null && remap[toIndex - 1] != toIndex)) {
					remap_created = true;
				}
				toIndex++;
			}
		}
		
		// The flag also stays false when no remapping existed, so remap is simply left null.
		if (!remap_created) {
			// all pages up to now have been stored in the corresponding
			// indices
			remap = null;
		}
		
		// fromIndex is now one past the old count
		truncate(toIndex, fromIndex);
		// The result is presized and filled in ascending old slot order.
		Cell[] removedArray = new Cell[removed.size()];
		if (log.isEnabled(Level.FINE))
			log.fine(removedCountText() + removedArray.length);
		removed.toArray(removedArray);
		return removedArray;
	}
	
	// "old count" - amount of elements before removal
	// "new count" - current count, not only the number
	// of removed elements
	private void truncate(int newCount, int oldCount) {
		// newCount is one past the last kept slot, so count becomes the number of kept slots;
		// oldCount is one past the last old slot.
		count = newCount - 1;
		if (log.isEnabled(Level.FINE))
			log.fine(newSizeText() + count);
		// cases: 
		// 1) if new count == 0 - ("old count" can't be zero)
		// then set pages and remap to null;
		// 2) if new count <= chunk size or new count >=
		// pages.length / 2 then simply set refs at "indices"
		// in range [new count, old count) to null;
		// 3) else create new arrays to fit the chunk size.
		if (count == 0) {
			// A later resize sees pages as null and allocates afresh with no remapping.
			pages = null;
			remap = null;
		}
		else if (count <= CHUNK || count >= pages.length / 2) {
			if (log.isEnabled(Level.FINE))
				log.fine(clearFromText() + newCount + clearToText() + oldCount);
			// Clears the vacated slots newCount..oldCount-1 so they no longer hold cells, and
			// zeroes their remap entries.
			for (int i = newCount; i < oldCount; i++) {
				pages[i - 1] = null;
				if (remap != null)
					remap[i - 1] = 0;
			}
		}
		else {
			log.fine(shrinkText());
			// Reallocates to count + CHUNK. Example: 80 kept slots in an array of 200 exceed CHUNK
			// and fall under half, so both arrays become 144 long.
			Cell[] new_pages = new Cell[count + CHUNK];
			// Only the kept prefix is copied, so the vacated tail does not carry over.
			System.arraycopy(pages, 0, new_pages, 0, count);
			pages = new_pages;
			if (remap != null) {
				int[] new_remap = new int[new_pages.length];
				System.arraycopy(remap, 0, new_remap, 0, count);
				remap = new_remap;
			}
		}
	}
	
	// extends the page table from current count + extension length
	// and initializes remapping if it was done before
	public void extend(int extension, int firstNewPage) {
		if (log.isEnabled(Level.FINE))
			log.fine(extendPrefixText() + extension + extendSuffixText());
		// firstNewPage is the page index the first added slot maps to when a remapping exists;
		// without one it is not used.
		resize(this.count + extension, firstNewPage);
	}
	
	// "old count" here is the count before extension of
	// resize method; "new count" here is the number of elements
	// that the resulting array will be able to hold
	private void resize(int newCount, int firstNewPage) {
		// First allocation, from a constructor or after truncate emptied the table, reserves CHUNK
		// spare slots: a size of 10 gives an array of 74.
		if (pages == null)
			pages = new Cell[newCount + CHUNK];
		else if (pages.length < newCount) {
			// we should create new arrays if previous arrays could not hold
			if (log.isEnabled(Level.FINE))
				log.fine(growText() + newCount);
			// Growth past capacity reallocates to newCount + CHUNK and copies the whole old array,
			// spare slots included.
			Cell[] new_pages = new Cell[
			                           newCount + CHUNK];
			System.arraycopy(pages, 0, new_pages, 0, pages.length);
			pages = new_pages;
			if (remap != null) {
				int[] new_remap = new int[
				                         newCount + CHUNK];
				System.arraycopy(remap, 0, new_remap, 0, remap.length);
				// map the new elements to consecutive indices starting at firstNewPage
				int next_new_page = firstNewPage;
				// Fills from the old count to the end of the new array, covering spare capacity
				// too. Example: count 10, newCount 100, firstNewPage 9 gives slot 11 index 9, slot
				// 12 index 10 and so on.
				for (int i = count; i < new_remap.length; i++) {
					new_remap[i] = next_new_page++;
				}
				remap = new_remap;
				// remap[newCount - 1] is the index the last slot in use now answers to.
				if (log.isEnabled(Level.FINE))
					log.fine(remapGrowPrefixText() + newCount + remapGrowMiddleText() + remap[newCount - 1]);
			}
		}
		else if (newCount < count) {
			// otherwise just clear this extra pages
			if (log.isEnabled(Level.FINE))
				log.fine(clearTailText() + newCount);
			// When the table shrinks in place, the dropped slots get remap -1. They are given
			// fresh indices from firstNewPage if the table grows back.
			for (int i = newCount + 1; i <= this.count; i++) {
				// Dropped slots lose their cells; with a remapping they get -1, which mapIndex
				// callers treat like a released slot.
				pages[i - 1] = null;
				if (remap != null)
					remap[i - 1] = -1;
			}
		}
		else if (remap != null) {
			// map the new elements to consecutive indices starting at firstNewPage
			int next_new_page = firstNewPage;
			// In-place growth fills only slots count+1..newCount; entries past newCount keep what
			// they held.
			for (int i = count; i < newCount; i++)
				remap[i] = next_new_page++;
		}
		// count is set last because each branch above reads the old count.
		this.count = newCount;
	}
	
	// maps a page index through the remapping and returns the same
	// index if remapping was not done before
	public int mapIndex(int index) {
        // Without a remapping the slot number is its own index, with no range check.
        if (remap == null)
            return index;
        if (log.isEnabled(Level.FINE))
            log.fine(mapPrefixText() + index + mapMiddleText() + remap[index - 1]);
        // Returns 0 for a released slot and -1 for one dropped by an in-place shrink, so callers
        // test for 0 or below; a slot outside the array throws ArrayIndexOutOfBoundsException.
        return remap[index - 1];
	}
	
    /*
     * Returns the slot whose remapped index equals the given index,
     * or -1 if there is no such slot.
     */
	private int findSlot(int index) { // returns -1 if not-found
		// The index is returned unchecked here, so callers range-check later (getPage) or index
		// the array directly (releasePage).
		if (remap == null) // no removal, slots equal indices
			return index;
		if (index < 1) { // incorrect or zero index
            if (log.isEnabled(Level.FINE))
				log.fine(badIndexText() + index);
			return -1;
		}
        // The scan starts at the slot equal to index because the values releasePage writes never
        // exceed their slot, and it stops at the first larger value. Example: on 1,2,0,0,3, index
        // 3 passes slots 3 and 4 and is found at slot 5.
        for (int i = index; i <= count; i++) {
			if (remap[i - 1] == index)
				return i;
			if (remap[i - 1] > index)
				break;
		}
		return -1;
	}

    // looked up by name as the bootstrap method of the string constants
    private static CallSite a(MethodHandles.Lookup lookup, String dynamicMethodName, MethodType mt, String text, int position, int shift, int difficulty) {
        // Bootstrap method: each character is XORed with key, i times position, i shifted right by
        // shift, and a salt of length times difficulty; the operators bind as multiplication and
        // shift first, then XOR.
        char[] chars = text.toCharArray();
        int len = chars.length;
        int salt = len * difficulty;
        for (int i = 0; i < len; i++) {
            chars[i] ^= key ^ i * position ^ i >> shift ^ salt;
        }
        String text0 = new String(chars);
        // A ConstantCallSite fixes the target, so every invocation returns the same String built
        // here.
        return new ConstantCallSite(MethodHandles.constant(String.class, text0));
    }

    /**
     * Supplies the logger id that the first constructor passes to createChildWithSuffixFlag.
     */
    private static String loggerIdText() {
        // Cell 0 caches the call site; on first use it is built by invoking a through
        // bootstrapHandle with the literal and its three int arguments.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u56d8\u56d7\u56c8\u56d3\u56c8\u56f1\u56fa\u56e7\u56ed\u56e8\u569a\u569c", 7, 3, 12), null);
            } catch (LinkageError error) {
                // A LinkageError is cached too, so every later call rethrows that same error
                // instead of trying again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's type to match exactly; the String cast and the empty
            // argument list match stringType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the Throwable unchanged, checked or not, and its return type lets this
            // be written as a throw.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to a shared by every text helper, so a failure here surfaces from
     * each of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup must name a with exactly bootstrapType; any divergence makes
                // findStatic fail with NoSuchMethodException.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PageTable.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so they can be
                // cached like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a cached error rather than returning null.
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name and MethodType first, as a bootstrap method needs, followed by the literal and
     * three ints of a.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every string call site must have; site rejects a built target of any other type.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; flag text passed with loggerIdText when the first constructor derives its child log.
     */
    private static String loggerFlagText() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u56c8\u56c1\u56df\u56c0\u56e9\u5686\u56f6\u56fa\u5689\u5690\u56f9\u569c\u56a9", 8, 1, 13),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; prefix for the starting size logged at CONFIG by the first constructor.
     */
    private static String sizeText() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u577d\u5761\u5761\u5758\u575e\u573a\u5770\u5726\u5717\u5708\u57f4\u57f4\u57a2\u57d8\u57ce\u57fd\u57bd\u57aa\u578e\u578c\u563a",
                        13, 6, 15), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; logger id for the LogWrapper of the standalone constructor.
     */
    private static String testLoggerIdText() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5768\u5765\u577c\u5779\u5770\u577b\u577e\u5745\u574c\u574b\u575f\u5757", 5, 5, 24), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; flag text for the LogWrapper of the standalone constructor.
     */
    private static String testLoggerFlagText() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u568b\u5686\u5694\u56bf\u56ba\u56d1\u56cd\u56d5\u56ea\u56f7\u5692\u5603\u561a", 12, 1, 18),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; prefix for the starting size logged by the standalone constructor.
     */
    private static String testSizeText() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5702\u5711\u5700\u5706\u571d\u570e\u574d\u572b\u5734\u5731\u5720\u5730\u5759\u5718\u571c\u571c\u5729\u5726\u5765\u5728\u572f\u576b\u573e\u5726\u572b\u5736\u5775",
                        2, 5, 12), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; prefix for the slot number getPage logs before loading from the source.
     */
    private static String loadingText() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5460\u547c\u547c\u5445\u5443\u5427\u546d\u5435\u540e\u5405\u54f2\u54ed\u54f8\u54cf\u5495\u54ae\u54a7\u54b2\u548a\u5490\u5574\u5533",
                        13, 4, 25), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; message logged when a freshly loaded cell is marked released.
     */
    private static String releasedOnLoadText() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u56fa\u56ec\u56a3\u56c0\u569d\u56c3\u56aa\u56ad\u56ba\u569a\u569f\u568a\u5675\u563b", 11, 1,
                        13), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; first piece of getPage's out-of-range message, followed by the index.
     */
    private static String indexErrorPrefix() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u57d8\u57dd\u57dc\u57e1\u57e1\u5792\u579f\u57cf\u57b1\u57b7\u5758\u575a\u574f\u576d\u5720\u575d",
                        13, 2, 25), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; sits between the index and count in getPage's out-of-range message.
     */
    private static String indexErrorMiddle() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u56c0\u56c8\u5684\u569f\u5699\u56cc\u5680\u5688\u56c1\u5682\u568c\u5697\u568b\u5680\u5694\u56c6\u56d0",
                        1, 4, 12), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; one-character tail that closes getPage's out-of-range message.
     */
    private static String indexErrorSuffix() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u5603", 6, 6, 15), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; prefix for the index findPage logs when no slot answers to it.
     */
    private static String findMissingText() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u57fb\u57fc\u57b9\u57ea\u57e8\u57f8\u57c2\u57de\u57c2\u57c6\u5789\u57a4\u57b8\u57aa\u57af\u57ba\u5798\u57d3",
                        6, 5, 24), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; prefix for the index releasePage logs when no slot answers to it.
     */
    private static String releaseMissingText() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5608\u5610\u5617\u5617\u5617\u5613\u5616\u566e\u562a\u562e\u567e\u5628\u5635\u565c\u5644\u5652\u5652\u561a",
                        5, 3, 4), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; prefix for the slot whose loaded cell releasePage marks released.
     */
    private static String releasingText() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u56ea\u56fd\u56eb\u56e4\u56c9\u56da\u56d6\u56e9\u56ba\u56ad\u5682\u5692\u5683\u5664\u566d\u567e\u560f",
                        10, 5, 10), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; message logged when releasePage creates the first remapping.
     */
    private static String remapCreateText() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u541e\u5408\u5417\u5408\u5417\u5439\u5474\u543c\u5424\u5437\u5450\u5440\u5442\u5453\u5438\u5472\u5477\u5470\u546b\u5488",
                        7, 1, 30), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; message logged at the start of removeDiscarded.
     */
    private static String removeDiscardedText() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5447\u5454\u5450\u5456\u5453\u5444\u540d\u544c\u546d\u5461\u5468\u5477\u5462\u5464\u5469\u5429\u5418\u5414\u540e\u540a\u5404\u5406\u5408\u541a",
                        4, 6, 22), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; prefix for the number of cells removeDiscarded returns.
     */
    private static String discardedCountText() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5611\u560e\u5607\u560e\u5630\u5624\u5672", 8, 2, 10), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; message logged at the start of removeRefs.
     */
    private static String removeRefsText() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5427\u543e\u5425\u5411\u5419\u5474\u5422\u5451\u5459\u545f\u54a9\u54a4\u549c\u5480\u54f2\u54a0\u54d0\u54d6\u54d3\u5525\u5526\u551e\u550f\u556f",
                        14, 1, 26), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; prefix for the number of cells removeRefs returns.
     */
    private static String removedCountText() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u561a\u5601\u5604\u5639\u562a\u563a\u5600", 12, 4, 11), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; prefix for the count truncate sets.
     */
    private static String newSizeText() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5660\u5671\u567f\u5657\u561f\u564a\u563e\u5629\u566b", 11, 4, 6), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; message logged when truncate reallocates smaller arrays.
     */
    private static String shrinkText() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u57e7\u57f6\u57f8\u57eb\u57e1\u57e4\u57d2\u57de\u57d1\u57c6\u5789\u57b6\u57af\u57a9\u57a0\u57b6",
                        6, 6, 27), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; precedes newCount in truncate's in-place clearing message.
     */
    private static String clearFromText() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u56e4\u56ee\u56e9\u56e8\u56ff\u56bc", 5, 1, 27), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; precedes oldCount in truncate's in-place clearing message.
     */
    private static String clearToText() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u5639\u566c\u5674\u563a", 1,
                        6, 15), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24; precedes the extension amount logged by extend.
     */
    private static String extendPrefixText() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\u5668\u566a\u5663\u563c", 7,
                        4, 11), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25; follows the extension amount logged by extend.
     */
    private static String extendSuffixText() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5628\u5669\u5675\u565f\u564b\u5655\u5627\u5639\u561b", 12, 6, 5), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26; prefix for the new count when resize grows past capacity.
     */
    private static String growText() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5441\u545e\u5450\u5443\u5442\u544a\u5408\u5449\u5455\u5446\u5451\u5451\u5455\u544a\u5441\u541a\u5470\u5469\u5420",
                        2, 6, 27), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27; precedes newCount in resize's message after the remapping grows.
     */
    private static String remapGrowPrefixText() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5680\u5689\u569c\u569d\u5688\u568f\u568e\u56ca", 1, 4, 25), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28; precedes the index the last slot in use maps to after the remapping grows.
     */
    private static String remapGrowMiddleText() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5760\u572c\u5728\u573e\u5772\u5725\u573e\u572e\u5711\u5705\u5703\u570a\u5713\u5752\u5711\u570e\u5765\u576e\u5764\u5777\u573a",
                        4, 1, 17), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29; prefix for the new count when resize shrinks in place.
     */
    private static String clearTailText() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5766\u5778\u576d\u5773\u576f\u5767\u572b\u5755\u575c\u5748\u5746\u5741\u5740\u5720\u572a\u577e\u5731\u572f\u576f",
                        5, 6, 16), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30; precedes the slot in mapIndex's trace.
     */
    private static String mapPrefixText() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5670\u5667\u5668\u5668\u564c\u565d\u560b", 9, 6, 8), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31; precedes the mapped value in mapIndex's trace.
     */
    private static String mapMiddleText() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u5647\u5607\u5606\u565c\u5630\u562f\u5620\u5636\u565a\u565b\u561d", 9, 6, 6), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32; prefix for an index below 1 rejected by findSlot.
     */
    private static String badIndexText() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u56dd\u56d7\u56c9\u5684\u56e9\u56f6\u56f9\u56ef\u5680\u5681\u56c7", 9, 2, 14), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // cached call sites and handles, or the linkage error that occurred while creating them
    private static final class Linkage {
        /**
         * One cell for each cached value, indices 0 to 32 as used by the helpers above; a null
         * cell means not built yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(33);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell, so when threads race the first stored
            // Linkage wins and every caller gets that one back, whichever it built itself.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cell holding an error rethrows it on every read, so a failed link keeps failing
            // the same way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are passed to the bootstrap in order: lookup, name, type, then the extra
         * values; arguments[2] is the MethodType the built target must have.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap returning anything but a CallSite is turned into ClassCastException,
                // which the catch below wraps.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through as they are; any other Throwable becomes a
                // BootstrapMethodError, which is a LinkageError, so the helpers' catch clauses
                // cache it.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is rather than wrapped again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to the
            // matching Error; any other reflective failure falls back to
            // IncompatibleClassChangeError.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the Throwable is thrown as it is, even a
            // checked one; the RuntimeException return type exists only so callers can write throw
            // Linkage.pass(...) and satisfy the compiler.
            throw (T) thrown;
        }
    }

}

/*
 * Builds an expiring dated entry whose validity check asks a DateSource for the current date and
 * defers to DatedEntry.contains, and whose equality defers to DatedEntry.equals. Around these
 * calls, the constructor, accepts and equals call private static helpers that each link a CallSite
 * on first use through a bootstrap MethodHandle and then invoke its target. CallSiteLinkage caches
 * every linked site, handle or linkage failure in its own slot of an 18-cell array, so each helper
 * links at most once per class load. The static seed is shared, unsynchronized state that equals
 * rewrites.
 */
package expiry;

import app.runtime.CallSiteFactory;

import source.DateSource;

import entries.DatedEntry;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ExpiringValue extends DatedEntry {
	/**
	 * Fixed stream identifier for Java serialization of this class.
	 */
	private static final long serialVersionUID = -2756695246195503170L;

	/**
	 * Starts from System.nanoTime() truncated to an int. Every instance reads it, and equals
	 * overwrites it without locking.
	 */
	private static int seed = (int) System.nanoTime();

	/**
	 * The first construction links cells 0 to 5 through threadHash, threadMix, currentThread and
	 * scramble, so linkage errors can surface from this constructor.
	 */
	public ExpiringValue(int secondsValid, Date savedOn) {
		super(secondsValid, savedOn);

		// Both helpers take the current thread, one obtained directly and one through a linked
		// call site. scramble runs only when their results differ.
		if( (threadHash(Thread.currentThread()) ^ threadMix(currentThread())) != 0
		) {
			// The returned int is discarded, so only its side effects or exceptions matter here.
			scramble(secondsValid);
		}
	}

	@Override
	public boolean accepts(DateSource dateSource) {
		// Linking cell 6 happens here on the first call, before the date source is consulted.
		int seedS = nextSeed();
		int seedC = seed;
		Date jsdNow;
		try {
			// A plain Object never implements Cloneable, so this test depends only on what combine
			// returns. Integer.compare of a value with itself is 0.
			if( ((new Object() instanceof Cloneable ? 1 : 0) | combine(seedS, seedS)) != 0
			) {
				seedS = Integer.compare(seedS, seedS);
			}
			// Any Exception from the date source makes the entry reject, as does an Exception from
			// combine, since both calls sit in this try.
			jsdNow = dateSource.currentDate();
		} catch (Exception e1) {
			return false;
		}
		// With seedS & ~seedS equal to 0, check receives the current seed unchanged.
		if (jsdNow == null) {
			check(seed ^ (seedS & ~seedS));
			return false;
		}
		// The validity result is fixed here. If record throws afterwards, the caller gets that
		// exception instead of the result.
		boolean valid = super.contains(jsdNow);
		// seedS - seedS is 0, so record receives exactly what currentSeed returns.
		record(currentSeed() ^ (seedS - seedS));
		return valid;
	}

	@Override
	public boolean equals(Object that) {
		int seedS;
		int seedC;
		try {
			seedS = seed;
			seedC = seed;
			// Reversing the bits twice restores seedS, so the difference is 0 for every int.
			if( (Integer.reverse(Integer.reverse(seedS)) - seedS) != 0
			) {
				throw new AssertionError(failureMessage());
			}
			// XORing seedS with itself gives 0, so seed keeps its value on this path.
			if (!(that instanceof ExpiringValue)) {
				seed ^= seedS ^ seedS;
				return false;
			}
			boolean equals = super.equals(that);
			// Integer.compare(seedS, seedS) is 0, so seed becomes whatever nextSeedValue returns.
			// This write happens on every equals call between two ExpiringValue instances.
			seed = nextSeedValue() ^ Integer.compare(seedS, seedS);
			return equals;
		} catch (ExceptionInInitializerError eie) {
			store(Integer.reverse(Integer.reverse(load())));
			throw eie;
		}
	}

	/**
	 * Part of the key comes from the class's fully qualified name, so renaming or moving the class
	 * changes every string bootstrap decodes.
	 */
	private static int key = (3656 + 14341) ^ 0x6030419d ^ ExpiringValue.class.getName().hashCode();

	// Decodes an XOR-encoded text into a constant string call site.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String memberName, MethodType type, String str,
			int xor1, int xor2, int xor3) {
		// Each char is XORed with key, two terms from its index, and one term that depends on the
		// text length. Applying the same arguments to the output again restores the input.
		char[] arg2Xored = str.toCharArray();
		// This term is the same for every position. For example, a 3-char text with xor3 = 4 gets
		// 12 at each index.
		int arg1XoredWithArg2Length = arg2Xored.length * xor3;
		for (int i = 0; i < arg2Xored.length; i++) {
			// With xor1 = 4 and xor2 = 5, index 2 adds 8 from i * xor1 and 0 from i >> 5.
			arg2Xored[i] = (char) (arg2Xored[i] ^ key ^ (i * xor1) ^ (i >> xor2) ^ arg1XoredWithArg2Length);
		}
		String decodedStr = new String(arg2Xored);
		// The site's target always returns this one decoded String, matching the ()String type the
		// caller asks for.
		return new ConstantCallSite(MethodHandles.constant(String.class, decodedStr));
	}

	// Caches linked call sites and handles per slot, remembering linkage failures.
	private static final class CallSiteLinkage {
		/**
		 * Slots 0 to 17 are each owned by exactly one helper method below. A null cell means that
		 * helper has not linked yet.
		 */
		static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells =
			new java.util.concurrent.atomic.AtomicReferenceArray<>(18);

		/**
		 * Holds a CallSite or MethodHandle. It is null when error is set.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only fills an empty cell, so when threads race, the first stored outcome
		 * wins and every caller gets the cell's actual contents.
		 */
		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}

		/**
		 * A stored failure is rethrown as the same LinkageError object on every later call, so
		 * linking is never retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments[2] is the MethodType the caller expects. The linked target must have exactly
		 * that type, or invokeExact at the call site would fail later.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite site)) {
					throw new ClassCastException();
				}
				if (!site.getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error error) {
				throw error;
			} catch (Throwable failure) {
				throw new BootstrapMethodError(failure);
			}
		}

		/**
		 * Rejects bootstraps that take fewer than two parameters or whose first is not Lookup.
		 * Otherwise it returns the bootstrap result cast through identity of the class in
		 * arguments[2].
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable failure) {
				throw new BootstrapMethodError(failure);
			}
		}

		/**
		 * Converts a reflective lookup failure into the LinkageError a JVM link failure would
		 * raise.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			// A LinkageError already wrapped as the cause is returned as is.
			if (cause.getCause() instanceof LinkageError linkageError) {
				return linkageError;
			}
			LinkageError error =
				new IncompatibleClassChangeError(cause.getMessage());
			// Checks run in order over the default IncompatibleClassChangeError. A matching type
			// replaces it with the specific error, such as NoSuchMethodError for
			// NoSuchMethodException.
			if (cause instanceof IllegalAccessException) {
				error = new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(cause.getMessage());
			}
			// The new error carries the deepest cause available, falling back to the reflective
			// exception itself.
			error.initCause(cause.getCause() == null ? cause : cause.getCause());
			return error;
		}

		/**
		 * T is inferred as RuntimeException at each "throw pass(...)" site, so checked throwables
		 * escape without wrapping or a throws clause. The method never actually returns.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

	/**
	 * Slot 0 holds a (Thread)int site bootstrapped by the handle from mixHandle.
	 */
	private static int threadHash(Thread thread) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				// If mixHandle throws its own cached LinkageError, the catch below also records
				// that error in slot 0.
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(mixHandle(),
					MethodHandles.lookup(),
					"",
					threadIntType(),
					5,
					1,
					"",
					"",
					"",
					353443728,
					1213982332,
					-750334151,
					-1529995907),
				null);
			} catch (LinkageError error) {
				// Only LinkageErrors are cached. Any other Error escapes and leaves the slot
				// empty, so the next call tries linking again.
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// The (int) cast and the Thread argument must match threadIntType exactly, or
			// invokeExact throws WrongMethodTypeException.
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(thread);
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * Looks up a static CallSiteFactory method of linkageType and caches it in slot 1.
	 * mixerHandle, checkHandle and linkerHandle repeat this lookup in separate slots.
	 */
	private static MethodHandle mixHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1,
					MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkageType()),
					null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Its twelve parameters match, in order, the arguments every site call passes: lookup, name,
	 * MethodType, two ints, three Strings and four ints.
	 */
	private static MethodType linkageType() {
		Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
				String.class, String.class, String.class, int.class, int.class, int.class, int.class };
		return MethodType.methodType(CallSite.class, ptypes);
	}

	/**
	 * Target type for threadHash and threadMix.
	 */
	private static MethodType threadIntType() {
		Class<?>[] ptypes = { Thread.class };
		return MethodType.methodType(int.class, ptypes);
	}

	/**
	 * Same as threadHash but in slot 2 with different bootstrap ints. A failure linking slot 0
	 * does not affect this slot.
	 */
	private static int threadMix(Thread thread) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(mixHandle(),
					MethodHandles.lookup(),
					"",
					threadIntType(),
					5,
					1,
					"",
					"",
					"",
					507828979,
					1214147986,
					-151098914,
					-650608405),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(thread);
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * A no-argument site whose target returns a Thread, linked through mixerHandle into slot 3.
	 */
	private static Thread currentThread() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(mixerHandle(),
					MethodHandles.lookup(),
					"",
					threadType(),
					6,
					0,
					"",
					"",
					"",
					739909310,
					391389018,
					563016781,
					1340479284),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (Thread) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * Same lookup as mixHandle, cached separately in slot 4.
	 */
	private static MethodHandle mixerHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4,
					MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkageType()),
					null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Target type for currentThread.
	 */
	private static MethodType threadType() {
		Class<?>[] ptypes = {};
		return MethodType.methodType(Thread.class, ptypes);
	}

	/**
	 * Slot 5 holds an (int)int site, linked through mixHandle.
	 */
	private static int scramble(int seedStart) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(mixHandle(),
					MethodHandles.lookup(),
					"",
					intToIntType(),
					6,
					1,
					"",
					"",
					"",
					1563764425,
					1216428422,
					-1902024027,
					81305217),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(seedStart);
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	private static MethodType intToIntType() {
		Class<?>[] ptypes = { int.class };
		return MethodType.methodType(int.class, ptypes);
	}

	/**
	 * Slot 6 holds a ()int site linked through mixerHandle. accepts calls it on each check.
	 */
	private static int nextSeed() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(mixerHandle(),
					MethodHandles.lookup(),
					"",
					noArgIntType(),
					2,
					0,
					"",
					"",
					"",
					-527146816,
					2088368571,
					-1744373592,
					420795949),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	private static MethodType noArgIntType() {
		Class<?>[] ptypes = {};
		return MethodType.methodType(int.class, ptypes);
	}

	/**
	 * Slot 7 holds an (int,int)int site. Both arguments go to invokeExact unchanged.
	 */
	private static int combine(int a, int b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(mixHandle(),
					MethodHandles.lookup(),
					"",
					twoIntType(),
					6,
					1,
					"",
					"",
					"",
					-152711097,
					2032343197,
					1336933454,
					-880750123),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	private static MethodType twoIntType() {
		Class<?>[] ptypes = { int.class, int.class };
		return MethodType.methodType(int.class, ptypes);
	}

	/**
	 * Uses slot 9 while check uses slot 8, so each slot keeps a single owner.
	 */
	private static MethodHandle checkHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(9,
					MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkageType()),
					null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(9, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(9, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Void target, so invokeExact is called without a cast and any return value is dropped.
	 */
	private static void check(int expected) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(checkHandle(),
					MethodHandles.lookup(),
					"",
					intVoidType(),
					4,
					3,
					"",
					"",
					"",
					225667306,
					-252987466,
					618177764,
					-192971984),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(expected);
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	private static MethodType intVoidType() {
		Class<?>[] ptypes = { int.class };
		return MethodType.methodType(void.class, ptypes);
	}

	/**
	 * Linked through linkerHandle into slot 10. accepts runs it after computing validity.
	 */
	private static void record(int expected) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(linkerHandle(),
					MethodHandles.lookup(),
					"",
					intVoidType(),
					4,
					2,
					"",
					"",
					"",
					984688172,
					966798686,
					-1722167314,
					1153829486),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(expected);
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * Shared by record, nextSeedValue, store and load, each of which links its own site in its own
	 * slot.
	 */
	private static MethodHandle linkerHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(11,
					MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkageType()),
					null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(11, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(11, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Slot 12 holds a ()int site linked through mixHandle. It supplies the value that accepts
	 * passes to record.
	 */
	private static int currentSeed() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(mixHandle(),
					MethodHandles.lookup(),
					"",
					noArgIntType(),
					2,
					1,
					"",
					"",
					"",
					-157395958,
					1781500101,
					-251546968,
					2106688693),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(12, null, error);
			}
		}
		try {
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * Matches bootstrap's parameters exactly, so findStatic in selfHandle resolves that method.
	 */
	private static MethodType selfType() {
		Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class };
		return MethodType.methodType(CallSite.class, ptypes);
	}

	private static MethodType noArgStringType() {
		Class<?>[] ptypes = {};
		return MethodType.methodType(String.class, ptypes);
	}

	/**
	 * Slot 14 caches the handle to this class's own bootstrap.
	 */
	private static MethodHandle selfHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(14, MethodHandles.lookup().findStatic(ExpiringValue.class, "bootstrap", selfType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(14, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(14, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Produces the AssertionError text used in equals. The string is built only the first time
	 * this runs and then served by the constant site in slot 13.
	 */
	private static String failureMessage() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null) {
			try {
				// These arguments follow selfType rather than linkageType: one String, then xor1,
				// xor2 and xor3.
				linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(selfHandle(),
					MethodHandles.lookup(),
					"",
					noArgStringType(),
					"",
					4,
					5,
					4),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * Slot 15 holds a ()int site whose result becomes the new seed in equals.
	 */
	private static int nextSeedValue() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(linkerHandle(),
					MethodHandles.lookup(),
					"",
					noArgIntType(),
					2,
					2,
					"",
					"",
					"",
					1943009936,
					1257037581,
					155167080,
					921166158),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(15, null, error);
			}
		}
		try {
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * Slot 16 holds an (int)void site. equals calls it only while handling
	 * ExceptionInInitializerError.
	 */
	private static void store(int expected) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(linkerHandle(),
					MethodHandles.lookup(),
					"",
					intVoidType(),
					4,
					2,
					"",
					"",
					"",
					-1095966394,
					2060216812,
					933824412,
					686981626),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(16, null, error);
			}
		}
		try {
			((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(expected);
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}

	/**
	 * Slot 17 holds a ()int site. Its result reaches store unchanged, because reversing the bits
	 * twice restores any int.
	 */
	private static int load() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(linkerHandle(),
					MethodHandles.lookup(),
					"",
					noArgIntType(),
					2,
					2,
					"",
					"",
					"",
					-823126865,
					-717979271,
					-1674167356,
					1653703299),
				null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(17, null, error);
			}
		}
		try {
			return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable failure) {
			throw CallSiteLinkage.pass(failure);
		}
	}
}

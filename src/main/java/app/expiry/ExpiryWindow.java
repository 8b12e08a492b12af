/*
 * Represents a date window that accepts a date source when the supplied date lies inside the
 * window held by the superclass, and equals only other instances that the superclass also finds
 * equal. Guard values and exception messages come from call sites linked lazily through a shared
 * table of fourteen slots. Each helper links its slot once, caches either the call site or the
 * linkage error, and then invokes the cached target. Handle lookups and string call sites go
 * through the same caching, and the first result stored in a slot is kept for all callers.
 */
package app.expiry;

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

public final class ExpiryWindow extends DatedEntry {
	private static final long serialVersionUID = 5647755030530907263L;

	/**
	 * Set once when the class is initialised; every later write in this class stores back the same
	 * value.
	 */
	private static int startNanos;

	static {
		// The cast keeps only the low 32 bits of the nanosecond reading.
		startNanos = (int) System.nanoTime();
	}

	public ExpiryWindow(int span, Date start) {
		super(span, start);
		// span + ~span is -1 for every int, so the sum is 0 and the constructor returns with the
		// superclass holding span and start; for example, span 5 gives 5 + (-6) + 1 = 0.
		if (span + ~span + 1 == 0) {
			return;
		}
		throw new IllegalArgumentException(ctorMessage());
	}

	@Override
	public boolean accepts(DateSource source) {
		// The token only appears below in expressions that cancel, such as token ^ token, so its
		// value does not change the result.
		int token = readCounter();
		Date date;
		try {
			int stable = startNanos;
			try {
				// The shift difference is 0 and String is not assignable from Integer, so boxValue
				// runs only when mixValue(0) returns a nonzero value.
				if (((token >> Integer.SIZE - 1) - (token >> Integer.SIZE - 1) | (String.class.isAssignableFrom(Integer.class)
						? 1
						: 0) | mixValue(token ^ token)) != 0) {
					boxValue(token);
				}
				int cleared = stable & ~stable;
				// Any Exception from this call, or from the linked calls above it in this block,
				// makes accepts return false instead of propagating.
				date = source.getDate();
			} catch (Exception e) {
				return false;
			}
		} catch (ExceptionInInitializerError e) {
			int current = startNanos;
			// & binds tighter than |, so this is 0 | startNanos and the field is left unchanged
			// before the error is rethrown.
			startNanos = current & ~current | startNanos;
			throw e;
		}
		// A non-null date is judged by the superclass range test; a null date reaches consume and
		// is rejected.
		if (date != null) {
			return super.contains(date);
		}
		// token ^ token is 0, so consume receives readMask() unchanged.
		consume(readMask() ^ (token ^ token));
		return false;
	}

	@Override
	public boolean equals(Object probe) {
		try {
			int epoch = startNanos;
			int boundary = startNanos;
			boolean same = probe instanceof ExpiryWindow;
			// Integer.compare of a value with itself is 0 and a new Object is never a String, so
			// the IllegalStateException is thrown only when filterValue(-1) returns nonzero.
			if ((filterValue(~0) | Integer.compare(epoch, epoch) | (new Object() instanceof String
					? 1
					: 0)) != 0) {
				throw new IllegalStateException(equalsMessage());
			}
			if (!same) {
				// epoch & ~epoch is 0, so this XOR leaves the field as it was.
				startNanos ^= epoch & ~epoch;
				return false;
			}
			return super.equals(probe);
		} catch (ClassCircularityError e) {
			int seed = startNanos;
			// seed ^ seed is 0, so mixOther receives 0 before the error is rethrown.
			mixOther(seed ^ seed);
			throw e;
		}
	}

	// Decodes an encoded string constant and binds it to a constant call site.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int seed) {
		char[] buffer = encoded.toCharArray();
		int x = buffer.length;
		int y = x * seed;
		for (int i = 0; i < x; i++) {
			// Shifts and multiplication bind tighter than ^, so the mask is key ^ (i * multiplier)
			// ^ (i >> shift) ^ (length * seed); for example i = 3, multiplier 2, shift 1 gives key
			// ^ 6 ^ 1 ^ y.
			buffer[i] ^= key ^ i * multiplier ^ i >> shift ^ y;
		}
		String text = new String(buffer);
		// The no-argument target returning String matches textType(), so the type check in
		// CallSiteLinkage.site accepts it.
		return new ConstantCallSite(MethodHandles.constant(String.class, text));
	}

	/**
	 * Holds the outcome of linking one slot: either the linked value or the LinkageError raised
	 * while linking it.
	 */
	private static final class CallSiteLinkage {
		/**
		 * Slots 0 to 13 each belong to one helper method below.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);

		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
			// compareAndSet only fills an empty slot, so when two threads race, both return
			// whichever result was stored first.
			cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
			return cells.get(slot);
		}

		Object get() {
			// A cached failure is rethrown on every later call, so linking is not retried.
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * parts follows the bootstrap parameter order (lookup, name, type, ...), so parts[2] is
		 * the requested MethodType.
		 */
		static Object site(MethodHandle bootstrap, Object... parts) {
			try {
				Object result = bootstrap.invokeWithArguments(parts);
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				// The linked target must have exactly the requested type, because callers invoke
				// it with invokeExact.
				if (!((CallSite) result).getTarget().type().equals(parts[2]))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				// Errors pass through unchanged; any other throwable from the bootstrap is wrapped
				// in BootstrapMethodError.
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... parts) {
			try {
				// Requires at least two parameters with a Lookup first; parts[2] is treated as the
				// Class to which the identity handle casts the bootstrap result.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) parts[2]).invoke(bootstrap.invokeWithArguments(parts));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * A LinkageError cause is returned as it is; otherwise IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException map to their matching errors, and
		 * anything else becomes IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError converted = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				converted = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				converted = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				converted = new NoSuchFieldError(e.getMessage());
			// The new error's cause is the original exception's cause when it has one, otherwise
			// the exception itself.
			converted.initCause(e.getCause() == null ? e : e.getCause());
			return converted;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}

	/**
	 * + binds tighter than ^, and the class name hash is part of the key, so renaming or moving
	 * the class changes every string that bootstrap decodes.
	 */
	private static int key = 1687 + 30670 ^ 0x235ecb6f ^ ExpiryWindow.class.getName().hashCode();

	private static String ctorMessage() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				// Arguments follow bootstrapType(): lookup, name, type, encoded text, multiplier
				// 2, shift 1, seed 23.
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 2, 1, 23),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// The String cast makes the invokeExact signature ()String, matching the site linked
			// with textType().
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				// A reflective lookup failure is stored as a LinkageError through failure, so
				// later calls rethrow that error instead of repeating the lookup.
				linked = CallSiteLinkage.keep(1,
						MethodHandles.lookup().findStatic(ExpiryWindow.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class,
				int.class, int.class, int.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType textType() {
		Class<?>[] parameters = new Class<?>[] {};
		return MethodType.methodType(String.class, parameters);
	}

	private static int readCounter() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				// The eleven arguments after the bootstrap handle follow callSiteType(): lookup,
				// name, type, two ints, three strings and four ints.
				linked = CallSiteLinkage.keep(2,
						CallSiteLinkage.site(counterHandle(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "",
								1673652025, 673518086, -336953522, 1643048833),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			// The int cast gives an invokeExact signature of ()int, matching intType().
			return (int) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static MethodHandle counterHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				// Slots 3, 5, 7 and 11 each look up the same CallSiteFactory method with
				// callSiteType(), but each caches its own handle.
				linked = CallSiteLinkage.keep(3,
						MethodHandles.lookup().findStatic(CallSiteFactory.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType callSiteType() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, int.class,
				int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType intType() {
		Class<?>[] parameters = new Class<?>[] {};
		return MethodType.methodType(int.class, parameters);
	}

	private static int mixValue(int value) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				// Slot 4 is an int-to-int site linked with its own set of integer arguments.
				linked = CallSiteLinkage.keep(4,
						CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "",
								98980422, 1069964811, 1286382201, -229794507),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static MethodHandle mixerHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5,
						MethodHandles.lookup().findStatic(CallSiteFactory.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType intToIntType() {
		Class<?>[] parameters = new Class<?>[] { int.class };
		return MethodType.methodType(int.class, parameters);
	}

	private static Integer boxValue(int value) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				// Links through linkerHandle (slot 7); the Integer cast on the call matches
				// intToIntegerType().
				linked = CallSiteLinkage.keep(6,
						CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", intToIntegerType(), 6, 2, "",
								"", "", -411402190, 1095351338, -542773625, 1845914527),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static MethodHandle linkerHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(7,
						MethodHandles.lookup().findStatic(CallSiteFactory.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType intToIntegerType() {
		Class<?>[] parameters = new Class<?>[] { int.class };
		return MethodType.methodType(Integer.class, parameters);
	}

	private static void consume(int value) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				// Reuses the handle cached in slot 5 but links a separate call site of type
				// (int)void in slot 8.
				linked = CallSiteLinkage.keep(8,
						CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 0, "", "", "",
								1417057785, 2144233868, -1181167106, -11473604),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(8, null, error);
			}
		}
		// No cast or assignment here, so the invokeExact call site has a void return type,
		// matching intToVoidType().
		try {
			((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static MethodType intToVoidType() {
		Class<?>[] parameters = new Class<?>[] { int.class };
		return MethodType.methodType(void.class, parameters);
	}

	private static int readMask() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				// Reuses the handle from slot 3 with different integer arguments, so slot 9 holds
				// a call site separate from readCounter's.
				linked = CallSiteLinkage.keep(9,
						CallSiteLinkage.site(counterHandle(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "",
								-512573748, -42815088, -887627221, -1682628476),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static int filterValue(int value) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				// Links through factoryHandle (slot 11), and the call site is stored in slot 10.
				linked = CallSiteLinkage.keep(10,
						CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "",
								-489993083, -508668070, 391457203, -245556516),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static MethodHandle factoryHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(11,
						MethodHandles.lookup().findStatic(CallSiteFactory.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(11, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(11, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static String equalsMessage() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null) {
			try {
				// Decoded through the same bootstrap as ctorMessage, but with multiplier 14, shift
				// 1 and seed 27.
				linked = CallSiteLinkage.keep(12,
						CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 14, 1, 27),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	private static int mixOther(int value) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null) {
			try {
				// Shares mixerHandle with mixValue and consume; its call site has its own slot,
				// 13.
				linked = CallSiteLinkage.keep(13,
						CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "",
								-2026815688, -1817388489, -1069756900, 1117654558),
						null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(13, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

}

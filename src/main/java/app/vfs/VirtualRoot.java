/*
 * Represents a nameless root directory entry with exactly one child, which it gets by asking the
 * provider to resolve a fixed name each time it is requested. The four setters and two of the
 * date-source accessors throw UnsupportedOperation. The name used for matching, the child's name
 * and each exception message are not literals. Each accessor reads its own slot in a shared cache,
 * and on first use it builds a constant call site by passing a character array and three integers
 * through a, which XORs every character with a mask that depends on its position. Later calls
 * reuse the cached call site, or rethrow the cached linkage error if building it failed.
 */
package app.vfs;

import app.core.Provider;

import flags.Flags;

import app.status.Status;

import source.DateSource;

import errors.StreamException;

import operations.UnsupportedOperation;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Virtual root entry with a single child, resolved through the provider.
 * Modifying operations are not supported and throw.
 */
public class VirtualRoot extends Status {

	/**
	 * Hands the provider to the superclass; getChildEntry reads it back through getProvider.
	 */
	public VirtualRoot(Provider provider) {
		super(provider);
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getPath() {
		return "";
	}

	@Override
	public Status getParent() {
		return null;
	}

	@Override
	public boolean isDirectory() {
		return true;
	}

	/**
	 * The filter is ignored and the result holds exactly one element, so an exception from
	 * resolving the child propagates instead of producing an empty array.
	 */
	@Override
	public Status[] list(final String pathFilter) throws StreamException {
		return new Status[] { getChildEntry() };
	}

	@Override
	public char getSeparator() {
		return '/';
	}

	@Override
	public int getType() {
		return 2;
	}

	/**
	 * Reports no access for every mode value, even though the entry claims to be a directory.
	 */
	@Override
	public boolean isAccessible(final int mode) throws StreamException {
		return false;
	}

	@Override
	public boolean isHidden() throws StreamException {
		return false;
	}

	/**
	 * Matching ignores case and compares against rootName, which is a different cached string from
	 * the childName that is actually resolved; a null name fails with NullPointerException before
	 * any lookup.
	 */
	@Override
	public Status findChild(final String name) throws StreamException {
		if (!name.equalsIgnoreCase(rootName()))
			throw new StreamException(nameMismatchMessage());
		return getChildEntry();
	}

	/**
	 * Nothing is cached here, so each call goes back to the provider and returns whatever it
	 * resolves at that moment.
	 */
	public Status getChildEntry() throws StreamException {
		return getProvider().resolve(childName());
	}

	@Override
	public boolean setWritable(final boolean writable) throws StreamException {
		throw new UnsupportedOperation(writeFlagMessage());
	}

	@Override
	public boolean setParent(final Status parent) throws StreamException {
		throw new UnsupportedOperation(setParentMessage());
	}

	@Override
	public void setIndex(final int index) throws StreamException {
		throw new UnsupportedOperation(setIndexMessage());
	}

	@Override
	public void setFlag(final boolean flag) throws StreamException {
		throw new UnsupportedOperation(setFlagMessage());
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public Flags getFlags() {
		// A fresh Flags is made per call, so a caller changing the returned object does not affect
		// later calls.
		return new Flags();
	}

	@Override
	public int getDateSourceCount() throws StreamException {
		// The count is zero while getDateSource and getDateSources throw, so a caller that loops
		// up to the count never reaches those accessors.
		return 0;
	}

	@Override
	public DateSource getDateSource(final int index) throws StreamException {
		throw new UnsupportedOperation(getChildMessage());
	}

	@Override
	public void setDateSources(final DateSource[] sources) throws StreamException {
		throw new UnsupportedOperation(setChildrenMessage());
	}

	@Override
	public DateSource[] getDateSources() throws StreamException {
		throw new UnsupportedOperation(childrenMessage());
	}

	// 0x65d048f is the hashCode() of the class name the encoded strings were made with
	private static int xorKey = 9595 + 13745 ^ 0xc29a7552 ^ 0x65d048f;
	private static int startNanos = (int) System.nanoTime();

	// Bootstrap that decodes an XOR-encoded string into a constant call site; looked up by name.
	private static CallSite a(MethodHandles.Lookup callerClass, final String methodName, final MethodType methodType, final String encoded, final int moduloMult, final int rightShift, final int xorSeed) {
		final char[] chars = encoded.toCharArray();
		final int len = chars.length;
		// Mixing in len * xorSeed gives strings of different lengths different masks even when
		// they share the other parameters.
		int secret = xorKey;
		secret ^= len * xorSeed;
		for (int i = 0; i < len; i++) {
			// Here * and >> bind tighter than ^. For rootName (len 5, moduloMult 14, rightShift 4,
			// xorSeed 9), index 3 is XORed with secret ^ 42 ^ 0, where secret is xorKey ^ 45; the
			// char cast keeps the low 16 bits.
			chars[i] ^= (char) (secret ^ i * moduloMult ^ i >> rightShift);
		}

		final String s = new String(chars);
		// The target takes no arguments and returns this same String on every call, matching the
		// ()String type that LinkageCell.site checks.
		final MethodHandle target = MethodHandles.constant(String.class, s);
		return new ConstantCallSite(target);
	}

	/**
	 * Caches one linked value or one linkage failure per slot. Its 11 slots, indices 0 to 10, are
	 * each owned by one accessor below, and bootstrapHandle owns slot 1.
	 */
	private static final class LinkageCell {
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(11);

		final Object value;
		final LinkageError error;

		LinkageCell(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(final int index, final Object value, final LinkageError error) {
			// The cell is installed only into an empty slot, so when threads race the first stored
			// cell wins and every caller gets that cell back. A stored failure is never replaced,
			// so it is rethrown from then on.
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return cells.get(index);
		}

		Object get() {
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		/**
		 * args[2] must be the expected MethodType. If the bootstrap returns something other than a
		 * CallSite, or a site of another type, the RuntimeException is wrapped in
		 * BootstrapMethodError, and Errors pass through unchanged, so callers only need to catch
		 * LinkageError.
		 */
		static Object site(final MethodHandle bootstrap, final Object... args) {
			try {
				final Object made = bootstrap.invokeWithArguments(args);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				final CallSite callSite = (CallSite) made;
				if (callSite.getTarget().type().equals(args[2]))
					return callSite;
				throw new WrongMethodTypeException();
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(final MethodHandle bootstrap, final Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				final Object getter = bootstrap.invokeWithArguments(args);
				return MethodHandles.identity((Class) args[2]).invoke(getter);
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * A LinkageError cause is returned as it is. Otherwise the last matching instanceof check
		 * picks the subclass, defaulting to IncompatibleClassChangeError, and the cause is set to
		 * e's cause when present, else to e.
		 */
		static LinkageError failure(final ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError out = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				out = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				out = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				out = new NoSuchFieldError(e.getMessage());
			out.initCause(e.getCause() == null ? e : e.getCause());
			return out;
		}

		/**
		 * The unchecked cast lets any Throwable, including a checked one, escape without being
		 * declared. The RuntimeException return type lets callers write throw pass(t), so the
		 * compiler treats that branch as ending.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Slot 0. Every string accessor below follows this pattern: read the slot, build and keep the
	 * call site on a miss (caching any LinkageError), then invoke its target. invokeExact needs
	 * the exact ()String signature, which the String cast provides.
	 */
	private static String rootName() {
		LinkageCell cell = LinkageCell.cells.get(0);
		if (cell == null)
			try {
				// The arguments follow bootstrapType's order: lookup, name "_", call type,
				// character array, moduloMult 14, rightShift 4, xorSeed 9.
				cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2a95\u2a9c\u2a82\u2ab9\u2abc", 14, 4, 9), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(0, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 1 holds the handle to a, found by name and exact type. Each string accessor calls this
	 * first, so a cached lookup failure here resurfaces in all of them.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null)
			try {
				cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(app.vfs.VirtualRoot.class, "a", bootstrapType()), null);
			} catch (ReflectiveOperationException ex) {
				// Reflective exceptions are converted through failure so that the cell only ever
				// stores a LinkageError.
				cell = LinkageCell.keep(1, null, LinkageCell.failure(ex));
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(1, null, ex);
			}
		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType() {
		// This must match a's parameter list exactly, or findStatic throws NoSuchMethodException,
		// which failure turns into NoSuchMethodError.
		final Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * This no-argument String type is the args[2] that site compares against the built call site.
	 */
	private static MethodType stringNoArgsType() {
		final Class<?>[] parameters = new Class<?>[] {};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 2 holds the message that findChild uses when a name does not match.
	 */
	private static String nameMismatchMessage() {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null)
			try {
				cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2a2a\u2a2c\u2a27\u2a29\u2a79\u2a2f\u2a21\u2a36\u2a32\u2a22\u2a23\u2a7b\u2a64\u2a6e\u2a57\u2a43\u2a47\u2a46\u2a5e\u2aa4", 7, 6, 9), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(2, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 3 holds the name that getChildEntry passes to the provider.
	 */
	private static String childName() {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null)
			try {
				cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2af3\u2af6\u2afc\u2af3\u2aea", 2, 4, 15), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(3, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 4 holds the message thrown by setWritable.
	 */
	private static String writeFlagMessage() {
		LinkageCell cell = LinkageCell.cells.get(4);
		if (cell == null)
			try {
				cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2ab1\u2abc\u2aa1\u2a94\u2a91\u2a8c", 12, 6, 6), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(4, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 5 holds the message thrown by setParent.
	 */
	private static String setParentMessage() {
		LinkageCell cell = LinkageCell.cells.get(5);
		if (cell == null)
			try {
				cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2aeb\u2afa\u2afa\u2aeb\u2aee\u2ae0\u2aea\u2adf", 6, 1, 13), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(5, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 6 holds the message thrown by setIndex.
	 */
	private static String setIndexMessage() {
		LinkageCell cell = LinkageCell.cells.get(6);
		if (cell == null)
			try {
				cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2aaa\u2ab2\u2aae\u2abe", 7, 2, 13), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(6, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 7 holds the message thrown by setFlag.
	 */
	private static String setFlagMessage() {
		LinkageCell cell = LinkageCell.cells.get(7);
		if (cell == null)
			try {
				cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2a97\u2a9e\u2a96\u2a94\u2a8b", 6, 1, 1), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(7, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 8 holds the message thrown by getDateSource for any index.
	 */
	private static String getChildMessage() {
		LinkageCell cell = LinkageCell.cells.get(8);
		if (cell == null)
			try {
				cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2a82\u2a81\u2a92\u2aaa\u2a86\u2a91\u2a93\u2a80\u2a8e\u2a8d", 1, 1, 2), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(8, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 9 holds the message thrown by setDateSources, whose argument is never read.
	 */
	private static String setChildrenMessage() {
		LinkageCell cell = LinkageCell.cells.get(9);
		if (cell == null)
			try {
				cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2b20\u2b18\u2b03\u2b1f\u2b2a\u2b29\u2b76\u2b31\u2b44\u2b46\u2b19\u2b73\u2b7b\u2b67\u2b6c\u2b8a\u2b87\u2b88\u2ba2\u2baa", 9, 2, 20), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(9, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 10 is the last index the 11-slot cache allows, and holds the message thrown by
	 * getDateSources.
	 */
	private static String childrenMessage() {
		LinkageCell cell = LinkageCell.cells.get(10);
		if (cell == null)
			try {
				cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringNoArgsType(), "\u2afd\u2ae5\u2ae2\u2ae2\u2ae3\u2ae7\u2ae2", 5, 2, 15), null);
			} catch (LinkageError ex) {
				cell = LinkageCell.keep(10, null, ex);
			}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

}

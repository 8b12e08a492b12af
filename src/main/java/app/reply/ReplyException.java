/*
 * Builds an exception message from a FaultInfo's label, position, offset and optional message, and
 * keeps the first three for the getters. The joining text pieces come from text0 to text3. Each of
 * them links once through the bootstrap handle cached in slot 1, stores its constant call site in
 * its own slot, and on later calls only invokes that site. A failure while linking is cached as
 * well and rethrown on later calls instead of being retried.
 */
package app.reply;

import errors.DetailedException;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import fault.FaultInfo;

public class ReplyException extends DetailedException {

	private String label;
	private int position;
	private int offset;

	private static final long serialVersionUID = -3818807731125317729L;

	public ReplyException(FaultInfo fi) {
		// Label, position and offset are always included; text3 and the message are appended only
		// for a non-null message. The first use of each textN may throw a LinkageError here.
		super(
				(ReplyException.text0()) + fi.getLabel() + (ReplyException.text1()) + fi.getPosition() + (ReplyException.text2()) + fi.getOffset()
						+ (fi.getMessage() != null ? (ReplyException.text3()) + fi.getMessage() : ""));
		label = fi.getLabel();
		position = fi.getPosition();
		offset = fi.getOffset();
		this.setDetail(fi.getDetail());
	}

	public String getLabel() {
		return label;
	}

	public int getPosition() {
		return position;
	}

	public int getOffset() {
		return offset;
	}

	private static int seed;
	/**
	 * Because + binds tighter than ^, this is 25460 XOR the hex constant XOR the class-name hash,
	 * so renaming the class changes every decoded piece.
	 */
	private static int key = 19873 + 5587 ^ 0x3bdff131 ^ ReplyException.class.getName().hashCode();

	static {
		seed = (int) System.nanoTime();
	}

	// Decodes an encoded string constant and binds it to a constant call site
	private static CallSite bootstrap(final MethodHandles.Lookup l, final String name, final MethodType mt,
			final String encryptedValue, final int k1, final int k2, final int k3) {
		// Each char is XORed with key, i * k1, i >> k2 and length * k3; with k1 = 1 and k2 = 6,
		// index 3 adds 3 and 0. XOR undoes itself, so the same formula also encodes.
		final char[] decryptedChars = encryptedValue.toCharArray();
		final int kz = decryptedChars.length * k3;
		for (int i = 0; i < decryptedChars.length; i++) {
			decryptedChars[i] = (char) (decryptedChars[i] ^ key ^ (i * k1) ^ (i >> k2) ^ kz);
		}
		String returnValue = new String(decryptedChars);
		// The constant target returns this same String on every call and has the ()String type
		// that site checks.
		return new ConstantCallSite(MethodHandles.constant(String.class, returnValue));
	}

	private static final String text0() {
		LinkCell cell;
		// A null slot means not linked yet; keep settles threads that race here.
		if ((cell = LinkCell.cells.get(0)) == null) {
			try {
				// Arguments follow bootstrapType, and the type must sit at index 2 because site
				// compares the target's type with args[2].
				cell = LinkCell.keep(0, LinkCell.site(handle(), MethodHandles.lookup(), "",
						textType(), "", 1, 6, 23), null);
			} catch (LinkageError err) {
				// Cached, so linking this slot is never retried.
				cell = LinkCell.keep(0, null, err);
			}
		}
		try {
			// The (String) cast must match ()String for invokeExact, and get() first rethrows any
			// cached error.
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable caught) {
			// pass never returns; the throw only satisfies the compiler.
			throw LinkCell.pass(caught);
		}
	}

	private static final MethodHandle handle() {
		LinkCell cell;
		// Slot 1 is shared by all four text methods, so the lookup happens once.
		if ((cell = LinkCell.cells.get(1)) == null) {
			try {
				cell = LinkCell.keep(1,
						MethodHandles.lookup().findStatic(ReplyException.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException caught) {
				cell = LinkCell.keep(1, null, LinkCell.failure(caught));
			} catch (LinkageError caught) {
				cell = LinkCell.keep(1, null, caught);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * Must match bootstrap's parameters exactly, or slot 1 caches a NoSuchMethodError.
	 */
	private static final MethodType bootstrapType() {
		Class<?>[] params = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
				int.class, int.class };
		return MethodType.methodType(CallSite.class, params);
	}

	private static final MethodType textType() {
		Class<?>[] params = new Class<?>[] {};
		return MethodType.methodType(String.class, params);
	}

	private static final String text1() {
		LinkCell cell;
		// Slot 2, keys 11, 6, 24.
		if ((cell = LinkCell.cells.get(2)) == null) {
			try {
				cell = LinkCell.keep(2, LinkCell.site(handle(), MethodHandles.lookup(), "",
						textType(), "", 11, 6, 24), null);
			} catch (LinkageError err) {
				cell = LinkCell.keep(2, null, err);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable caught) {
			throw LinkCell.pass(caught);
		}
	}

	private static final String text2() {
		LinkCell cell;
		// Slot 3, keys 7, 4, 23.
		if ((cell = LinkCell.cells.get(3)) == null) {
			try {
				cell = LinkCell.keep(3, LinkCell.site(handle(), MethodHandles.lookup(), "",
						textType(), "", 7, 4, 23), null);
			} catch (LinkageError err) {
				cell = LinkCell.keep(3, null, err);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable caught) {
			throw LinkCell.pass(caught);
		}
	}

	private static final String text3() {
		LinkCell cell;
		// Slot 4, keys 12, 5, 17.
		if ((cell = LinkCell.cells.get(4)) == null) {
			try {
				cell = LinkCell.keep(4, LinkCell.site(handle(), MethodHandles.lookup(), "",
						textType(), "", 12, 5, 17), null);
			} catch (LinkageError err) {
				cell = LinkCell.keep(4, null, err);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable caught) {
			throw LinkCell.pass(caught);
		}
	}

	// Caches each linked call site or handle, or the error raised while linking it
	private static final class LinkCell {
		/**
		 * Slot 1 holds the bootstrap handle; slots 0 and 2 to 4 hold the text call sites.
		 */
		static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<LinkCell>(5);

		/**
		 * Each cell holds either a value or an error, never both.
		 */
		final Object value;
		final LinkageError error;

		LinkCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkCell keep(int slot, Object value, LinkageError error) {
			// The first writer wins; a racing caller drops its own cell and returns the winner's,
			// so every thread sees one result per slot.
			cells.compareAndSet(slot, null, new LinkCell(value, error));
			return cells.get(slot);
		}

		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Rejects a non-CallSite result or a target type unequal to args[2]; Errors pass
		 * unchanged, and every other failure becomes a BootstrapMethodError.
		 */
		static Object site(MethodHandle bsm, Object... args) {
			try {
				Object result = bsm.invokeWithArguments(args);
				if (!(result instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) result).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error caught) {
				throw caught;
			} catch (Throwable caught) {
				throw new BootstrapMethodError(caught);
			}
		}

		static Object constant(MethodHandle bsm, Object... args) {
			try {
				if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
						throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
			} catch (Error caught) {
				throw caught;
			} catch (Throwable caught) {
				throw new BootstrapMethodError(caught);
			}
		}

		/**
		 * Keeps a LinkageError cause as it is. Otherwise it picks the error by exception type,
		 * defaulting to IncompatibleClassChangeError; for example, a NoSuchMethodException without
		 * a cause becomes a NoSuchMethodError caused by that exception.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError)
				return (LinkageError) ex.getCause();
			LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException)
				err = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException)
				err = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException)
				err = new NoSuchFieldError(ex.getMessage());
			err.initCause(ex.getCause() == null ? ex : ex.getCause());
			return err;
		}

		/**
		 * T is inferred as RuntimeException and the erased cast does nothing at runtime, so any
		 * Throwable escapes unwrapped without a throws clause.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable caught) throws T {
			throw (T) caught;
		}
	}

}

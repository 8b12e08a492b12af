/*
 * An IOException whose constructor passes the message on and then runs lazily linked call sites. A
 * nonzero result from intSite(27, 27) makes the constructor throw IllegalArgumentException with
 * text from messageSite. intSite, boolIntSite and boolSite link through handles looked up in
 * CallSiteFactory (slots 1 and 3), while messageSite uses the local bootstrap in slot 6. Each site
 * is cached in its own LinkCell slot after its first call, and a failed link is cached and
 * rethrown on every later construction.
 */
package io;

import app.runtime.CallSiteFactory;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class StreamException extends IOException {

	private static final long serialVersionUID = -6913647794421459390L;


	public StreamException(String message) {
		super((message));
		// The value comes from the call site that the CallSiteFactory bootstrap returns.
		int status = StreamException.intSite(27, 27);
		if ((StreamException.boolIntSite(StreamException.boolSite(), Boolean.FALSE) | Integer.bitCount(0)) != 0) {
		}
		// Zero lets construction finish; any other value aborts it, so no instance is returned.
		if (status != 0)
			throw new IllegalArgumentException((StreamException.messageSite()));
	}

	private static int seed;
	/**
	 * (14161 + 25896) = 40057 XOR the hex constant XOR the class-name hash; only the local
	 * bootstrap uses it, so it affects only messageSite's text.
	 */
	private static int key = 14161 + 25896 ^ 0x3df781ee ^ StreamException.class.getName().hashCode();

	static {
		seed = (int) System.nanoTime();
	}

	// Decodes an encoded string constant and binds it to a constant call site
	private static CallSite bootstrap(final MethodHandles.Lookup l, final String name, final MethodType mt,
			final String encryptedValue, final int k1, final int k2, final int k3) {
		// Same per-char XOR of key, i * k1, i >> k2 and length * k3; with messageSite's keys 14,
		// 1, 27, index 5 adds 70 and 2.
		final char[] decryptedChars = encryptedValue.toCharArray();
		final int kz = decryptedChars.length * k3;
		for (int i = 0; i < decryptedChars.length; i++) {
			decryptedChars[i] = (char) (decryptedChars[i] ^ key ^ (i * k1) ^ (i >> k2) ^ kz);
		}
		String returnValue = new String(decryptedChars);
		return new ConstantCallSite(MethodHandles.constant(String.class, returnValue));
	}

	private static final int intSite(int first, int second) {
		LinkCell cell;
		// Twelve arguments in bootstrapType order: lookup, name, type (index 2, checked by site),
		// two ints, three strings and four ints.
		if ((cell = LinkCell.cells.get(0)) == null) {
			try {
				cell = LinkCell.keep(0, LinkCell.site(intHandle(), MethodHandles.lookup(), "",
						intSiteType(), 6, 1, "",
						"", "", 1389631764, -632368552, -1284627867, -1668313196), null);
			} catch (LinkageError err) {
				cell = LinkCell.keep(0, null, err);
			}
		}
		try {
			// Both ints and the (int) cast must match intSiteType's (int,int)int for invokeExact.
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(first, second);
		} catch (Throwable caught) {
			throw LinkCell.pass(caught);
		}
	}

	/**
	 * Slot 1 caches the factory bootstrap handle, which intSite and boolSite reuse.
	 */
	private static final MethodHandle intHandle() {
		LinkCell cell;
		if ((cell = LinkCell.cells.get(1)) == null) {
			try {
				cell = LinkCell.keep(1,
						MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException caught) {
				// Lookup failures become LinkageErrors; for example, NoSuchMethodException becomes
				// NoSuchMethodError.
				cell = LinkCell.keep(1, null, LinkCell.failure(caught));
			} catch (LinkageError caught) {
				cell = LinkCell.keep(1, null, caught);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * The CallSiteFactory method must declare exactly these twelve parameters for findStatic to
	 * succeed.
	 */
	private static final MethodType bootstrapType() {
		Class<?>[] params = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
				String.class, String.class, String.class, int.class, int.class, int.class, int.class };
		return MethodType.methodType(CallSite.class, params);
	}

	private static final MethodType intSiteType() {
		Class<?>[] params = new Class<?>[] { int.class, int.class };
		return MethodType.methodType(int.class, params);
	}

	private static final int boolIntSite(Boolean first, Boolean second) {
		LinkCell cell;
		// Slot 2 is linked through the separate handle in slot 3 with type (Boolean,Boolean)int.
		if ((cell = LinkCell.cells.get(2)) == null) {
			try {
				cell = LinkCell.keep(2, LinkCell.site(boolIntHandle(), MethodHandles.lookup(), "",
						boolIntSiteType(), 5, 2, "",
						"", "", 1388170167, -20065526, 1962582796, -118660422), null);
			} catch (LinkageError err) {
				cell = LinkCell.keep(2, null, err);
			}
		}
		try {
			// The boxed Boolean arguments and the (int) cast must match exactly.
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(first, second);
		} catch (Throwable caught) {
			throw LinkCell.pass(caught);
		}
	}

	private static final MethodHandle boolIntHandle() {
		LinkCell cell;
		// Slot 3 looks up the same factory method as slot 1 but is cached separately.
		if ((cell = LinkCell.cells.get(3)) == null) {
			try {
				cell = LinkCell.keep(3,
						MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException caught) {
				cell = LinkCell.keep(3, null, LinkCell.failure(caught));
			} catch (LinkageError caught) {
				cell = LinkCell.keep(3, null, caught);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static final MethodType boolIntSiteType() {
		Class<?>[] params = new Class<?>[] { Boolean.class, Boolean.class };
		return MethodType.methodType(int.class, params);
	}

	private static final Boolean boolSite() {
		LinkCell cell;
		// Slot 4 is linked through the slot-1 handle shared with intSite, with type ()Boolean.
		if ((cell = LinkCell.cells.get(4)) == null) {
			try {
				cell = LinkCell.keep(4, LinkCell.site(intHandle(), MethodHandles.lookup(), "",
						boolSiteType(), 2, 1, "",
						"", "", 307472108, -254483179, -659560288, 1175894979), null);
			} catch (LinkageError err) {
				cell = LinkCell.keep(4, null, err);
			}
		}
		try {
			return (Boolean) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable caught) {
			throw LinkCell.pass(caught);
		}
	}

	private static final MethodType boolSiteType() {
		Class<?>[] params = new Class<?>[] {};
		return MethodType.methodType(Boolean.class, params);
	}

	private static final String messageSite() {
		LinkCell cell;
		// Slot 5 is linked only when status is nonzero, through the local bootstrap in slot 6 with
		// keys 14, 1, 27.
		if ((cell = LinkCell.cells.get(5)) == null) {
			try {
				cell = LinkCell.keep(5, LinkCell.site(messageHandle(), MethodHandles.lookup(), "",
						messageSiteType(), "", 14, 1, 27), null);
			} catch (LinkageError err) {
				cell = LinkCell.keep(5, null, err);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable caught) {
			throw LinkCell.pass(caught);
		}
	}

	private static final MethodHandle messageHandle() {
		LinkCell cell;
		// Slot 6 holds the local bootstrap handle, kept apart from the factory handles.
		if ((cell = LinkCell.cells.get(6)) == null) {
			try {
				cell = LinkCell.keep(6,
						MethodHandles.lookup().findStatic(StreamException.class, "bootstrap",
								messageBootstrapType()),
						null);
			} catch (ReflectiveOperationException caught) {
				cell = LinkCell.keep(6, null, LinkCell.failure(caught));
			} catch (LinkageError caught) {
				cell = LinkCell.keep(6, null, caught);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * Seven parameters matching the local bootstrap, unlike the twelve of bootstrapType.
	 */
	private static final MethodType messageBootstrapType() {
		Class<?>[] params = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
				int.class, int.class };
		return MethodType.methodType(CallSite.class, params);
	}

	private static final MethodType messageSiteType() {
		Class<?>[] params = new Class<?>[] {};
		return MethodType.methodType(String.class, params);
	}

	// Caches each linked call site or handle, or the error raised while linking it
	private static final class LinkCell {
		/**
		 * Seven slots: 0, 2, 4 and 5 hold call sites, while 1, 3 and 6 hold bootstrap handles.
		 */
		static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<LinkCell>(7);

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
			// The first writer wins; racing callers get the stored winner, so each slot settles on
			// one result.
			cells.compareAndSet(slot, null, new LinkCell(value, error));
			return cells.get(slot);
		}

		/**
		 * Rethrows a stored error on every call.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Rejects a non-CallSite result or a target type unequal to args[2]; Errors pass as they
		 * are, and other failures become BootstrapMethodError.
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
		 * Keeps a LinkageError cause; otherwise it maps the exception type to the matching error,
		 * defaulting to IncompatibleClassChangeError, with the original cause or the exception
		 * itself attached.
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
		 * Rethrows any Throwable unchecked; since T erases, the cast does nothing at runtime, and
		 * the return type exists only so call sites can write throw.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable caught) throws T {
			throw (T) caught;
		}
	}

}

/*
 * Checks whether any text that a DateSource returns for a lazily built key string passes the
 * inherited matches test. The key comes from linkedString. On first use it looks up the static
 * method a through bootstrapHandle and calls it the way an invokedynamic bootstrap would be
 * called. It caches the resulting constant call site in slot 0 of CallSiteLinkage.cells, and slot
 * 1 caches the bootstrap handle. Failures while linking are cached as well and are rethrown on
 * every later call.
 */
package filter.text;

import source.DateSource;

import textmatching.TextMatcherBase;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class TextMatcher extends TextMatcherBase {

	private static final long serialVersionUID = -2121096296454691963L;

	private static int startTime = (int) System.nanoTime();

	public TextMatcher(String elementName) {
		super(elementName);
	}

	@Override
	public boolean matchesAny(final DateSource elementFeed) {
		final String[] texts;
		try {
			// A LinkageError from linkedString is an Error, so it escapes this catch and reaches
			// the caller; only Exceptions turn into false.
			texts = elementFeed.getTexts(linkedString());
		} catch (final Exception e) {
			return false;
		}
		if (texts == null) {
			return false;
		}
		for (int i = 0; i < texts.length; i++) {
			if (super.matches(texts[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TextMatcher)) {
			return false;
		}
		return super.equals(o);
	}

	/**
	 * Because + binds tighter than ^, this is (27156 + 16999) ^ 0x25323ccb ^ the class name's
	 * hash, so the key changes if the class is renamed or moved.
	 */
	private static final int callsiteKey = 27156 + 16999 ^ 0x25323ccb ^ (TextMatcher.class).getName().hashCode();

	// Bootstrap method: decodes the encoded string argument into a constant call site.
	private static CallSite a(java.lang.invoke.MethodHandles.Lookup l, String n, java.lang.invoke.MethodType t, String args0, int args1, int args2, int args3) {
		char[] chars = args0.toCharArray();
		int len = chars.length;
		// With the ten-char argument and args3 = 11 from linkedString, n4 is 110.
		int n4 = len * args3;
		for (int n5 = 0; n5 < len; n5++) {
			// XORs each char with a mask built from the key, the index times args1, the index
			// shifted right by args2, and n4; for index 3 with args1 = 10 and args2 = 6, those
			// index terms are 30 and 0.
			chars[n5] = (char) ((chars[n5]) ^ (callsiteKey ^ (n5 * args1) ^ (n5 >> args2) ^ n4));
		}
		String text = new String(chars);
		// The target always returns this same String.
		ConstantCallSite callsite = new ConstantCallSite(MethodHandles.constant(String.class, text));
		return callsite;
	}

	private static String linkedString() {
		// Concurrent first callers may each run the bootstrap, but keep's compareAndSet makes them
		// all use the first stored result.
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);

		if (linkage == null) {
			try {
				// Arguments follow a's parameter order; site checks that the target type equals
				// args[2], the stringType() value.
				Object value = CallSiteLinkage.site(
					bootstrapHandle(),
					MethodHandles.lookup(),
					"_",
					stringType(),
					"\u7998\u79ba\u79b2\u79b8\u799c\u7980\u798c\u79be\u79cc\u79cb",
					10,
					6,
					11
				);
				linkage = CallSiteLinkage.keep(0, value, null);
			} catch (LinkageError error) {
				// A failed link is stored too, so later calls rethrow that error instead of
				// retrying.
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}

		try {
			// The String cast gives invokeExact the exact ()String type that the target has.
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);

		if (linkage == null) {
			try {
				// Reflective failures are turned into the matching LinkageError by failure.
				Object value = MethodHandles.lookup().findStatic(TextMatcher.class, "a", bootstrapType());
				linkage = CallSiteLinkage.keep(1, value, null);
			} catch (ReflectiveOperationException error) {
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	private static final class CallSiteLinkage {
		/**
		 * Slot 0 holds the text call site and slot 1 the bootstrap handle; null means not yet
		 * attempted.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);

		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first store per index wins, and the returned entry may come from another
		 * thread.
		 */
		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bsm, Object... args) {
			try {
				Object result = bsm.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				CallSite site = (CallSite) result;
				if (!site.getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Rejects handles whose first parameter is not a Lookup, then casts the bootstrap result
		 * to the class at args[2] through an identity handle.
		 */
		static Object constant(MethodHandle bsm, Object... args) {
			try {
				if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				Class<?> type = (Class<?>) args[2];
				Object result = bsm.invokeWithArguments(args);
				return MethodHandles.identity(type).invoke(result);
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Reuses a LinkageError cause if present; otherwise maps the exception to the
		 * corresponding Error, defaulting to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return (LinkageError) error.getCause();
			}
			LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				linkage = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				linkage = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				linkage = new NoSuchFieldError(error.getMessage());
			}
			linkage.initCause(error.getCause() == null ? error : error.getCause());
			return linkage;
		}

		/**
		 * Never returns; the unchecked cast lets callers write throw pass(t) and rethrow checked
		 * throwables unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

}

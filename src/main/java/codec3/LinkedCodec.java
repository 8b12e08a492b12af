/*
 * Serialises and deserialises DateSource values for the dispatcher: read wraps an input stream and
 * a loader context into a DecodedResult, and write hands a DateSource to its own writeTo. The
 * descriptor texts and error messages are stored as encoded char strings and turned into readable
 * text on first use by the bootstrap method a, whose resulting CallSite is cached in a fixed slot
 * of CallSiteLinkage.cells. Static field order matters: key must be set before the static block
 * runs, because decoding reads it.
 */
package codec3;

import model.Descriptor;

import source.DateSource;

import context.ContextualInputSource;

import errors.StreamException;

import loader.LoaderContext;

import result.DecodedResult;

import input.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import linkage.LinkedDispatcher;

/**
 * Wrapper class for single format serialiser/deserialiser
 */
public class LinkedCodec extends LinkedDispatcher {

	/**
	 * Addition binds tighter than XOR, so this is (21523 + 18684) = 40207, XORed with the hex
	 * constant and then with the class name's hash; renaming or moving the class changes key and
	 * therefore every decoded text.
	 */
	private static int key = 21523 + 18684 ^ 0xc8238927 ^ LinkedCodec.class.getName().hashCode();
	/**
	 * Built once in the static block below, which runs after key is assigned because static
	 * initialisers run in textual order.
	 */
	private static Descriptor[] descriptors;
	private static int seed = (int) System.nanoTime();

	static {
		// The single candidate pairs DateSource with two decoded texts; decodeText0 and
		// decodeText1 trigger linkage of cache slots 0, 1 and 2 during class initialisation.
		descriptors = new Descriptor[] {
			new Descriptor (
				DateSource.class,
				decodeText0(),
				decodeText1()
			)
		};
	}

	@Override
	public Descriptor[] createCandidates () {
		// Returns the shared static array itself, so a caller that changes an element changes it
		// for every later call.
		return descriptors;
	}

	@Override
	public Object read (final InputSource source) throws IOException {
		try {
			LoaderContext loaderContext;

			// A contextual source reuses its owner's loader context; any other source gets a fresh
			// context built from empty Properties and a null second argument.
			if (source instanceof ContextualInputSource) {
				loaderContext = ((ContextualInputSource)source).getOwner().getLoaderContext();
			} else {
				loaderContext = LoaderContext.create(new Properties(), null);
			}

			// The stream is opened here and passed straight to DecodedResult, so any
			// StreamException it raises is caught below.
			return new DecodedResult(loaderContext, source.openStream());
		} catch (StreamException ex) {
			// Wraps the StreamException as the cause so callers only have to handle IOException.
			final IOException exception = new IOException (decodeText2());
			exception.initCause(ex);
			throw exception;
		}
	}

	@Override
	public void write (final Object value, final String forType, final OutputStream stream) throws IOException {
		// The instanceof test fails not only for other types but also when the value's DateSource
		// class came from a different class loader, which is why the error message below prints
		// both loaders.
		if (value instanceof DateSource) {
			final DateSource ds = (DateSource)value;

			seed ^= seed << 13 ^ seed >>> 17;
			
			try {
				// Serialisation is delegated entirely to the value; this class adds no framing of
				// its own.
				ds.writeTo(stream);
			} catch (StreamException ex) {
				seed ^= (int)System.nanoTime();
				final IOException exception = new IOException (decodeText7());

				if (exception != null) {
					exception.initCause(ex);
					if (exception != null) {
						throw exception;
					}
				}

				throw new RuntimeException();
			}
		} else {
			// The message is assembled from decoded fragments around the candidate's name, the
			// value's class, the value's class loader and DateSource's class loader.
			throw new IOException (
				decodeText3()
				+ createCandidates() [0].name()
				+ decodeText4()
				+ value.getClass().toString()
				+ decodeText5()
				+ value.getClass().getClassLoader()
				+ decodeText6()
				+ DateSource.class.getClassLoader()
			);
		}
	}
	
	// Bootstrap that XOR-decodes an obfuscated string into a constant call site; looked up by name "a".
	private static CallSite a (final MethodHandles.Lookup l, final String method, final MethodType type, final String string, final int seed_1, final int seed_2, final int seed_3) {
		final char[] chars = string.toCharArray();
		// The mask scales with length, for example a one-char string with seed_3 = 16 gives
		// xorMask = 16.
		final int xorMask = chars.length * seed_3;

		for (int i = 0; i < chars.length; i++) {
			// Shifts and multiplication bind tighter than XOR, so each char is XORed with key, i *
			// seed_1, i >> seed_2 and xorMask, and the compound assignment narrows the result to
			// the low 16 bits; at i = 0 the middle two terms are 0, leaving key ^ xorMask.
			chars [i] ^= key ^ i * seed_1 ^ i >> seed_2 ^ xorMask;
		}

		final String decrypted = new String (chars);

		// A constant handle of type ()String matches the noArgStringType the caller expects, so
		// CallSiteLinkage.site accepts it.
		return new ConstantCallSite (MethodHandles.constant (String.class, decrypted));
	}

	/**
	 * Links cache slot 0 on the first call and afterwards reuses the stored CallSite; a
	 * LinkageError from linking is stored in the slot as well, so every later call rethrows that
	 * same error instead of retrying.
	 */
	private static String decodeText0 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					0,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\ua958\ua95a\ua952\ua958\ua97c\ua960\ua96c\ua95c\ua917\ua909\ua932\ua963\ua97f\ua985",
						10,
						5,
						11
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(0, null, e);
			}
		}
		try {
			// invokeExact needs the call's static type to be exactly ()String, which the (String)
			// cast supplies; linkage.get() throws first if an error was cached.
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			// Rethrows the original Throwable unchanged, without wrapping it.
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Slot 1 holds the handle to method a; renaming a or changing its parameters makes findStatic
	 * fail, and that failure is cached for every later decode.
	 */
	private static MethodHandle bootstrapHandle () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic (LinkedCodec.class, "a", bootstrapType()), null);
			} catch(ReflectiveOperationException e) {
				// Reflective exceptions are converted into the matching LinkageError so that the
				// slot can store them.
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(1, null, e);
			}
		}
		return (MethodHandle)linkage.get();
	}

	/**
	 * Must match a's parameter list in order: lookup, name, type, encoded string and three ints.
	 */
	private static MethodType bootstrapType () {
		java.lang.Class<?>[] parameters = {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class,
			String.class,
			int.class,
			int.class,
			int.class
		};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType noArgStringType () {
		java.lang.Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as decodeText0, using slot 2 and its own string and ints.
	 */
	private static String decodeText1 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					2,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\ua9c1\ua9e0\ua9ed\ua9e4\ua9c9\ua9c6\ua9df",
						9,
						5,
						5
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Slot 3 holds the message used when read fails.
	 */
	private static String decodeText2 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					3,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\uaf24\uaf1c\uaf08\uaf0b\uaf05\uaf0c\uaf16\uaf2d\uaf27\uaf6c\uaf30\uaf24\uaf38\uaf41\uaf53\uaf43\uaf5f\uaf53\uaf1b\uaf73\uaf6c\uaf65\uaf6a\uaf5f\uaf7c\uaf6f\uaf90\uaf87\uaf8a\uaf95\uafd7\uaf93\uafaf\uafe4\uafa6\uafab\uafa6\uafab\uafbe\uafc5\uafcc\uaf83\uafc1\uafd0\uafde\uafb8\uafb5\uafb8\uafb1\uafd0\uaffa\uafea\uae04\uae2b\uae00\uae1c\uae0d\uae19\uae2d\uae32\uae05\uae31\uae39\uae3e\uae4c\uae40\uae58",
						5,
						6,
						26
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Slots 4 to 7 hold the fragments of the type-mismatch message that write builds.
	 */
	private static String decodeText3 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					4,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\ua99d",
						1,
						2,
						16
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	private static String decodeText4 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					5,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\uada4\uadae\uadd2\uadff\uadd2\uadcf\uadf5\uadd1\uada9\uadbb\uadb2\uadb1\uad93\uada7\uad96\uad91\uad60\uad60\uad71\uad6e\uad04\uad5e\uad51\uad4d\uad30\uad24\uad27\uad38\uad16\uad4d\uad38\uad18\uacf1\uacf9\uacf3\uacfd\uacc7\uac8a\uacdd\uacd8\uaca9\uacae\uacb0\uacaf\uaccf\uaccb\uac84\uac9a\uac73\uac28\uac77\uac71\uac56\uac4d\uac5e\uac18\uac2e\uac2b\uac3b\uac3c\uac02\uac1d\uac51\uac16\uafe8\uafa6\uafea\uafef\uafde\uafc3\uaf9e",
						8,
						3,
						15
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(5, null, e);
			}
		}
		try {
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	private static String decodeText5 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					6,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\ua975\ua963\ua93b\ua90b\ua910\ua921\ua963\ua979\ua907",
						13,
						3,
						25
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(6, null, e);
			}
		}
		try {
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	private static String decodeText6 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					7,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\ua98e\ua989\ua9f8\ua9e7\ua9ff\ua9e4\ua982\ua98b\ua99b\ua9eb\ua9aa\ua9b2\ua900",
						11,
						1,
						1
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(7, null, e);
			}
		}
		try {
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	/**
	 * Slot 8 holds the message used when writeTo fails.
	 */
	private static String decodeText7 () {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
		if(linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(
					8,
					CallSiteLinkage.site (
						bootstrapHandle(),
						MethodHandles.lookup(),
						"_",
						noArgStringType(),
						"\uabd5\uabe1\uabe1\uabee\uabc4\uabc9\uabcf\uabc0\uabb6\uabe1\uabbd\uab81\uab95\uab91\uab87\uab79\uab66\uab28\uab5e\uab5f\uab56\uab5f\uab36\uab39\uab2c",
						9,
						4,
						23
					),
					null
				);
			} catch(LinkageError e) {
				linkage = CallSiteLinkage.keep(8, null, e);
			}
		}
		try {
			return (String) ((CallSite)linkage.get()).getTarget().invokeExact();
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
	}

	private static final class CallSiteLinkage {
		/**
		 * Nine slots: 0 and 2 to 8 hold decoded-text call sites, and 1 holds the bootstrap handle.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			// compareAndSet lets only the first writer fill a slot; a thread that loses the race
			// gets the winner's entry from the get that follows.
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}

		Object get() {
			// A stored error is thrown on every access, so a failed slot stays failed for the life
			// of the class.
			if(error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				// Arguments are passed in order as lookup, name, type, string and ints, so args[2]
				// is the expected MethodType.
				Object result = bootstrap.invokeWithArguments(args);
				if(!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				// Rejects a call site whose target type differs from the requested type, as
				// invokedynamic linkage does.
				if(!((CallSite)result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch(Error e) {
				throw e;
			} catch(Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				// Accepts only bootstraps that take a Lookup first and have at least two
				// parameters; the result is then passed through an identity handle of the class in
				// args[2], which acts as a cast to that class.
				if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					MethodHandle constant = MethodHandles.identity((Class<?>)args[2]);
					return constant.invoke(bootstrap.invokeWithArguments(args));
				}
				throw new BootstrapMethodError();
			} catch(Error e) {
				throw e;
			} catch(Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			// A LinkageError cause is returned directly; otherwise the default
			// IncompatibleClassChangeError is replaced by the error type that matches the
			// reflective exception.
			if(e.getCause() instanceof LinkageError) {
				return (LinkageError)e.getCause();
			}
			LinkageError out = new IncompatibleClassChangeError(e.getMessage());
			if(e instanceof IllegalAccessException) {
				out = new IllegalAccessError(e.getMessage());
			}
			if(e instanceof NoSuchMethodException) {
				out = new NoSuchMethodError(e.getMessage());
			}
			if(e instanceof NoSuchFieldException) {
				out = new NoSuchFieldError(e.getMessage());
			}
			out.initCause(e.getCause() == null ? e : e.getCause());
			return out;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T)e;
		}
	}
}

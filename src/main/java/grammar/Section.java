/*
 * Parses one section of three item groups from a TokenReader, in the fixed order primary,
 * secondary, tertiary. Each group is either a parenthesized run of Item entries or a single
 * keyword that leaves the group null. Each Item reads a token and decodes it unless the reader
 * reports raw input, then takes a quoted character or a keyword, and tolerates one extra token
 * before its closing parenthesis. Error messages and accepted keywords come from textN helpers
 * that build their string on first use through a method-handle bootstrap and cache it, or the
 * linkage error, in a shared array of LinkageCell slots.
 */
package grammar;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import errors.ParseException;

import lexer.TokenReader;

import encoding.Decoder;

/**
 * Three groups of items read from a token stream. Each group is either a
 * parenthesized list of items or a single word standing in for the list, in
 * which case the group is null.
 */
public class Section {
	/**
	 * Null when the group was given as the keyword, otherwise at least one item in input order;
	 * the same holds for secondary and tertiary.
	 */
	public Item[] primary;
	public Item[] secondary;
	public Item[] tertiary;

	public Section(TokenReader tr) throws ParseException {
		primary = readGroup(tr);
		secondary = readGroup(tr);
		tertiary = readGroup(tr);
	}

	/**
	 * The do-while reads one Item before looking for ')', so an empty group "()" fails: Item's
	 * constructor finds ')' where it requires '(' and throws. Without '(' the group must be one
	 * word equal to text1() ignoring case; a missing word, or any other word, raises
	 * ParseException, the latter with the word appended.
	 */
	private Item[] readGroup(TokenReader tr) throws ParseException {
		if (tr.accept('(')) {
			List<Item> items = new ArrayList<>();
			do {
				Item item = new Item(tr);
				items.add(item);
			} while (!tr.accept(')'));
			return items.toArray(new Item[0]);
		} else {
			String def = tr.readWord();
			if (def == null)
				throw new ParseException(text0());
			if (!def.equalsIgnoreCase(text1()))
				throw new ParseException(text2() + def);
			return null;
		}
	}

	public static class Item {
		public String text;
		/**
		 * Character given between double quotes (a backslash escapes it), or 0
		 * when a word is given instead.
		 */
		public char quote;

		private static int seed = (int) System.nanoTime();

		/**
		 * + binds tighter than ^, so the two constants are summed first; the class name hash is
		 * folded in, so renaming or moving Item changes key and every string its decryptConstant
		 * yields.
		 */
		private static int key = 24130 + 477 ^ 0x6adbc5fe
				^ Item.class.getName().hashCode();

		/**
		 * Each missing or wrong piece raises a ParseException with its own message: no opening
		 * '(', no closing quote, no word, a word other than text6(), or no final ')'.
		 */
		public Item(TokenReader tr) throws ParseException {
			if (!tr.accept('('))
				throw new ParseException(text3());
			text = tr.readToken();
			if (!tr.isRaw())
				text = Decoder.decode(text);

			tr.skipSpaces();

			// either a quoted character or a bare word
			if (tr.peek() == '\"') {
				tr.read();
				quote = (char) tr.read();
				// A backslash makes the next character literal, so "\"" yields a double quote;
				// exactly one character must sit before the closing quote.
				if (quote == '\\')
					quote = (char) tr.read();
				if (tr.read() != '\"')
					throw new ParseException(text4());
			} else {
				String def = tr.readWord();
				if (def == null)
					throw new ParseException(text5());
				if (!def.equalsIgnoreCase(text6()))
					throw new ParseException(text7() + def);
				quote = 0;
			}
			// The short form ends here; otherwise the extra-token path below must still end in
			// ')'.
			if (tr.accept(')'))
				return;

			// skip what follows before the closing parenthesis
			tr.readToken();
			tr.skipSpaces();
			tr.skipRest();
			if (!tr.accept(')'))
				throw new ParseException(text8());
		}

		// bootstrap that decodes an obfuscated string constant
		private static CallSite decryptConstant(MethodHandles.Lookup lookup,
				String s, MethodType type, String enc, int m, int shift,
				int mask) {
			// Each char is XORed with key, the index times m, the index shifted right by shift,
			// and the length times mask; * and >> bind tighter than ^, and ^= narrows the result
			// to char. Applying the same formula again restores the input, since XOR undoes itself
			// per index.
			char[] content = enc.toCharArray();
			int lc = content.length;
			int lcm = lc * mask;
			for (int i = 0; i < lc; i++)
				content[i] ^= key ^ i * m ^ (i >> shift) ^ lcm;

			String dec = new String(content);
			// The ConstantCallSite target never changes and has type ()String, the type
			// LinkageCell.site checks against.
			CallSite callSite = new ConstantCallSite(
					MethodHandles.constant(String.class, dec));
			return callSite;
		}

		/**
		 * Links on first call by passing the encoded text and the values 2, 6 and 19 to site(),
		 * storing the call site in slot 4, or storing the LinkageError so every later call
		 * rethrows it. invokeExact needs call type ()String exactly; the String cast supplies it.
		 */
		private static String text3() {
			LinkageCell slot = LinkageCell.cells.get(4);
			if (slot == null) {
				try {
					slot = LinkageCell.keep(4,
							LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
									stringType(),
									"",
									2, 6, 19),
							null);
				} catch (LinkageError e) {
					slot = LinkageCell.keep(4, null, e);
				}
			}
			try {
				return (String) ((CallSite) slot.get()).getTarget().invokeExact();
			} catch (Throwable t) {
				// pass rethrows the original throwable unwrapped, including a cached linkage
				// error.
				throw LinkageCell.pass(t);
			}
		}

		/**
		 * Uses slot 5, apart from Section's slot 1, because this handle targets Item's own
		 * decryptConstant and key. A lookup failure goes through failure() and is cached, so
		 * findStatic runs again only while the slot is empty.
		 */
		private static MethodHandle bootstrapHandle() {
			LinkageCell cell = LinkageCell.cells.get(5);
			if (cell == null) {
				try {
					MethodHandle h = MethodHandles.lookup().findStatic(Item.class,
							"decryptConstant", bootstrapType());
					cell = LinkageCell.keep(5, h, null);
				} catch (ReflectiveOperationException e) {
					cell = LinkageCell.keep(5, null, LinkageCell.failure(e));
				} catch (LinkageError e) {
					cell = LinkageCell.keep(5, null, e);
				}
			}
			return (MethodHandle) cell.get();
		}

		/**
		 * Must match decryptConstant's parameters exactly; any difference makes findStatic throw
		 * NoSuchMethodException, cached as a NoSuchMethodError.
		 */
		private static MethodType bootstrapType() {
			Class<?>[] types = { MethodHandles.Lookup.class, String.class,
					MethodType.class, String.class, int.class, int.class,
					int.class };
			MethodType type = MethodType.methodType(CallSite.class, types);
			return type;
		}

		private static MethodType stringType() {
			Class<?>[] types = {};
			MethodType type = MethodType.methodType(String.class, types);
			return type;
		}

		/**
		 * Same pattern as text3 with slot 6 and values 3, 3, 7; the message when no closing quote
		 * follows the character.
		 */
		private static String text4() {
			LinkageCell slot = LinkageCell.cells.get(6);
			if (slot == null) {
				try {
					slot = LinkageCell.keep(6,
							LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
									stringType(),
									"",
									3, 3, 7),
							null);
				} catch (LinkageError e) {
					slot = LinkageCell.keep(6, null, e);
				}
			}
			try {
				return (String) ((CallSite) slot.get()).getTarget().invokeExact();
			} catch (Throwable t) {
				throw LinkageCell.pass(t);
			}
		}

		/**
		 * Slot 7, values 10, 2, 10; the message when neither a quote nor a word follows the token.
		 */
		private static String text5() {
			LinkageCell slot = LinkageCell.cells.get(7);
			if (slot == null) {
				try {
					slot = LinkageCell.keep(7,
							LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
									stringType(),
									"",
									10, 2, 10),
							null);
				} catch (LinkageError e) {
					slot = LinkageCell.keep(7, null, e);
				}
			}
			try {
				return (String) ((CallSite) slot.get()).getTarget().invokeExact();
			} catch (Throwable t) {
				throw LinkageCell.pass(t);
			}
		}

		/**
		 * Slot 8, values 7, 6, 9; the keyword accepted instead of a quoted character.
		 */
		private static String text6() {
			LinkageCell slot = LinkageCell.cells.get(8);
			if (slot == null) {
				try {
					slot = LinkageCell.keep(8,
							LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
									stringType(),
									"",
									7, 6, 9),
							null);
				} catch (LinkageError e) {
					slot = LinkageCell.keep(8, null, e);
				}
			}
			try {
				return (String) ((CallSite) slot.get()).getTarget().invokeExact();
			} catch (Throwable t) {
				throw LinkageCell.pass(t);
			}
		}

		/**
		 * Slot 9, values 7, 6, 11; prefix to which the unexpected word is appended.
		 */
		private static String text7() {
			LinkageCell slot = LinkageCell.cells.get(9);
			if (slot == null) {
				try {
					slot = LinkageCell.keep(9,
							LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
									stringType(),
									"",
									7, 6, 11),
							null);
				} catch (LinkageError e) {
					slot = LinkageCell.keep(9, null, e);
				}
			}
			try {
				return (String) ((CallSite) slot.get()).getTarget().invokeExact();
			} catch (Throwable t) {
				throw LinkageCell.pass(t);
			}
		}

		/**
		 * Slot 10, values 1, 4, 8; the message when the item lacks its closing parenthesis.
		 */
		private static String text8() {
			LinkageCell slot = LinkageCell.cells.get(10);
			if (slot == null) {
				try {
					slot = LinkageCell.keep(10,
							LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
									stringType(),
									"",
									1, 4, 8),
							null);
				} catch (LinkageError e) {
					slot = LinkageCell.keep(10, null, e);
				}
			}
			try {
				return (String) ((CallSite) slot.get()).getTarget().invokeExact();
			} catch (Throwable t) {
				throw LinkageCell.pass(t);
			}
		}
	}

	private static int seed = (int) System.nanoTime();

	/**
	 * Section's own key, folded with Section's class name hash and independent of Item.key.
	 */
	private static int key = 24059 + 13998 ^ 0x73346683
			^ Section.class.getName().hashCode();

	// bootstrap that decodes an obfuscated string constant
	private static CallSite decryptConstant(MethodHandles.Lookup lookup, String s,
			MethodType type, String enc, int m, int shift, int mask) {
		char[] content = enc.toCharArray();
		int lc = content.length;
		int lcm = lc * mask;
		for (int i = 0; i < lc; i++)
			content[i] ^= key ^ i * m ^ (i >> shift) ^ lcm;

		String dec = new String(content);
		CallSite callSite = new ConstantCallSite(
				MethodHandles.constant(String.class, dec));
		return callSite;
	}

	/**
	 * Slot 0, values 8, 3, 25; the message when readGroup finds neither '(' nor a word.
	 */
	private static String text0() {
		LinkageCell slot = LinkageCell.cells.get(0);
		if (slot == null) {
			try {
				slot = LinkageCell.keep(0,
						LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
								stringType(),
								"",
								8, 3, 25),
						null);
			} catch (LinkageError e) {
				slot = LinkageCell.keep(0, null, e);
			}
		}
		try {
			return (String) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/** Lazily linked call sites and method handles, one cell each. */
	private static final class LinkageCell {
		/**
		 * Eleven slots, 0 to 10, each owned by one method: 0 to 3 by Section (1 for its bootstrap
		 * handle), 4 to 10 by Item (5 for its handle). A new text method needs an unused index and
		 * a larger array.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(
				11);
		final Object value;
		final LinkageError error;

		LinkageCell(Object e, LinkageError u) {
			value = e;
			error = u;
		}

		/**
		 * compareAndSet keeps only the first cell stored for n; a thread that loses the race drops
		 * its own result and returns the winner, so all callers see one value or one error.
		 */
		static LinkageCell keep(int n, Object e, LinkageError u) {
			cells.compareAndSet(n, null, new LinkageCell(e, u));
			return cells.get(n);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * args follow the bootstrap signature, so args[2] is the requested type and the target
		 * must have exactly that type. Errors pass through, and any other throwable is wrapped in
		 * BootstrapMethodError, which the text methods then cache.
		 */
		static Object site(MethodHandle bsmh, Object... args) {
			try {
				Object e = bsmh.invokeWithArguments(args);
				if (!(e instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) e).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return e;
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bsmh, Object... args) {
			try {
				if (bsmh.type().parameterCount() < 2
						|| bsmh.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2])
						.invoke(bsmh.invokeWithArguments(args));
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the last matching check picks the
		 * error type, defaulting to IncompatibleClassChangeError, with e's cause, or e itself,
		 * attached.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError u = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				u = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				u = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				u = new NoSuchFieldError(e.getMessage());
			}
			u.initCause(e.getCause() == null ? e : e.getCause());
			return u;
		}

		/**
		 * The unchecked cast lets a checked throwable escape without a throws clause; the
		 * RuntimeException return type lets callers write throw pass(t) so the compiler sees the
		 * branch end.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}

	/**
	 * Section's counterpart in slot 1, resolving Section.decryptConstant with Section.key.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) {
			try {
				MethodHandle h = MethodHandles.lookup().findStatic(
						Section.class, "decryptConstant", bootstrapType());
				cell = LinkageCell.keep(1, h, null);
			} catch (ReflectiveOperationException e) {
				cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
			} catch (LinkageError e) {
				cell = LinkageCell.keep(1, null, e);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] types = { MethodHandles.Lookup.class, String.class,
				MethodType.class, String.class, int.class, int.class,
				int.class };
		MethodType type = MethodType.methodType(CallSite.class, types);
		return type;
	}

	private static MethodType stringType() {
		Class<?>[] types = {};
		MethodType type = MethodType.methodType(String.class, types);
		return type;
	}

	/**
	 * Slot 2, values 13, 4, 23; the keyword readGroup accepts in place of a parenthesized group.
	 */
	private static String text1() {
		LinkageCell slot = LinkageCell.cells.get(2);
		if (slot == null) {
			try {
				slot = LinkageCell.keep(2,
						LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
								stringType(),
								"",
								13, 4, 23),
						null);
			} catch (LinkageError e) {
				slot = LinkageCell.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 3, values 11, 2, 19; prefix to which readGroup appends the unexpected word.
	 */
	private static String text2() {
		LinkageCell slot = LinkageCell.cells.get(3);
		if (slot == null) {
			try {
				slot = LinkageCell.keep(3,
						LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "",
								stringType(),
								"",
								11, 2, 19),
						null);
			} catch (LinkageError e) {
				slot = LinkageCell.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) slot.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}
}

/*
 * Decodes a byte stream in which '=' followed by two hex digits stands for one byte and '=' before
 * a line end marks a break that is removed; spaces directly before a line end or the end of input
 * are also dropped. read() does the decoding. It pulls bytes through a PushbackInputStream of
 * capacity two, pushes back bytes that turn out not to belong to the current token, and keeps the
 * number of spaces still owed to the caller in pendingSpaces. read(byte[], int, int) loops over
 * read(), and skip() counts bytes fetched through a linked call. Many steps go through private
 * static invokeN helpers, each of which lazily links a CallSite through a bootstrap handle, caches
 * the site or its LinkageError in a fixed slot of LinkageCell.cells, and then calls the site's
 * target with invokeExact. The static flowState is shared by every instance and mixed with the
 * results of those calls, and exception messages come from decodeCallSite, whose key depends on
 * the class name.
 */
package codec5;

import app.runtime.CallSiteFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import text.HexParser;

/**
 * A filter {@link InputStream} that decodes {@code '='} followed by two hex
 * digits into one byte. The source stream is wrapped in a
 * {@link PushbackInputStream} so bytes that do not form a hex pair can be
 * pushed back. Spaces directly before a line end or the end of the stream
 * are dropped.
 */
public class HexInputStream extends FilterInputStream {
	/** Two-byte buffer for the hex digits that follow an {@code '='}. */
	public byte[] hexBuffer = new byte[2];
	/** Number of spaces still to be returned by {@link #read()}. */
	public int pendingSpaces = 0;
	/**
	 * Static, so one value is shared by every instance. read(), skip() and markSupported() replace
	 * it or XOR it with results of linked calls, and read() copies it into state and savedState at
	 * entry. It feeds the checks made before read() returns, never the decoded byte itself.
	 */
	private static int flowState;
	/**
	 * Java binds + tighter than ^, so this is 34219 ^ 0xf6ca7ce7 ^ the class-name hash.
	 * decodeCallSite XORs every char with it, so renaming the class or moving it to another
	 * package changes the key and with it every decoded message.
	 */
	private static int decodeKey = 18051 + 16168 ^ 0xf6ca7ce7 ^ HexInputStream.class.getName().hashCode();

	static {
		// Seeded from System.nanoTime() when the class initializes, so its starting value differs
		// from run to run.
		flowState = (int) System.nanoTime();
	}

	/**
	 * @param in the source stream
	 */
	public HexInputStream(InputStream in) {
		// read() pushes back up to two bytes in one call, namely the pair after an '=' that fails
		// to parse. PushbackInputStream.unread throws IOException when it has no room, so a
		// smaller capacity would break that path. Every later access to the source goes through
		// the inherited in field.
		super(new PushbackInputStream(in, 2));
		// new Object() instanceof Runnable is false, so the test reduces to whether invoke0(42,
		// 42) returns non-zero. In that case construction fails with an IllegalArgumentException
		// whose message comes from invoke1.
		if (((new Object() instanceof Runnable ? 1 : 0) | invoke0(42, 42)) != 0) {
			throw new IllegalArgumentException(invoke1());
		}
	}

	/**
	 * Reads the next decoded byte. An {@code '='} followed by two hex digits
	 * yields their value; an {@code '='} followed by a line feed is skipped.
	 * A run of spaces is returned one space per call unless it ends in a
	 * line end or the end of the stream, in which case the spaces are dropped
	 * and the line end (or {@code -1}) is returned.
	 *
	 * @return the next decoded byte, or {@code -1} on EOF
	 * @throws IOException if propagated from the underlying stream
	 */
	@Override
	public int read() throws IOException {
		// The labeled blocks act as exits. break plain returns ch unchanged, break spaces returns
		// a single space, break done returns result (a line end or -1), and break failed rethrows
		// a caught IllegalStateException after a call to invoke29. The local state is mixed by the
		// side checks but never reaches a returned value.
		int state = flowState;
		IllegalStateException failure;
		failed: {
			int savedState;
			int result;
			done: {
				spaces: {
					int ch;
					plain: {
						int next;
						try {
							// savedState is the value tested at the end, with invoke27 and
							// bitCount, before result is returned.
							savedState = flowState;
							Integer.compare(17, 17);
							// A space owed from an earlier run is handed out before any new byte
							// is read. Spaces therefore reach the caller one per call and stay
							// ahead of the byte that was pushed back after the run.
							if (pendingSpaces > 0) {
								// The new count is invoke2's result minus one, and it is set
								// before the space is returned. Once the count reaches zero, the
								// next call reads from the stream again.
								pendingSpaces = invoke2(this) - 1;
								// Because + and - bind tighter than ^, this is invoke3() XOR
								// (invoke4(state) + invoke5(~state) - 32). If both linked calls
								// returned the bit count of their argument, the bracket would be 0
								// and flowState would simply become invoke3().
								flowState = invoke3() ^ invoke4(state) + invoke5(~state) - 32;
								return 32;
							}
							// ch is the first byte of the next token, read from the stream that
							// invoke6 returns for this instance; a -1 here falls through to the
							// plain exit and ends the stream for the caller.
							ch = invoke6(this).read();
							// 32 is a space. The loop swallows the rest of the run, bumping
							// pendingSpaces through invoke7 for each extra space, and leaves the
							// first byte after the run in result.
							if (ch == 32) {
								while ((result = in.read()) == 32) {
									pendingSpaces = invoke7(this) + 1;
								}
								// last always equals result at this point. The test below
								// therefore treats a run ending in CR, LF or the end of input
								// alike.
								int last = result;
								// int.class.isArray() is false and state ^ state is zero, so only
								// the priority comparison of the two linked Thread results decides
								// this test. The body assigns local copies and does not affect the
								// returned byte.
								if (((int.class.isArray() ? 1 : 0) | invoke8().getPriority() ^ invoke9().getPriority()
										| state ^ state) != 0) {
									int copy = state;
									int offset = 33 - 5;
									int again = state;
								}
								// Spaces followed by more text are kept, spaces before a line end are dropped.
								if (last != 13 && result != 10 && result != -1) {
									((PushbackInputStream) in).unread(result);
									// Worked case: 'a', three spaces, then 'b'. The first space is
									// ch and the loop reads two more spaces and then 'b'. 'b' is
									// pushed back and this call returns 32. If invoke7 yields the
									// current count, pendingSpaces is 2, so the next two calls
									// return 32 before 'b' is read again.
									break spaces;
								}
								// A run that ends at CR, LF or the end of input is discarded: the
								// count built in the loop is cleared, so no queued space is
								// emitted, and the line end or -1 becomes the result. For 'x', two
								// spaces, CR, LF, the call after 'x' returns 13 and the two spaces
								// never appear.
								pendingSpaces = 0;
								break done;
							}
							// This test only decides whether the local state is remixed through
							// invoke12. Integer.numberOfTrailingZeros(-1) is 0, so the outcome
							// comes down to the lookup modes XOR invoke10's result.
							if ((MethodHandles.lookup().lookupModes() ^ invoke10(invoke11())
									| Integer.numberOfTrailingZeros(-1)) != 0) {
								state = invoke12(state);
							}
							// 61 is '='. Any other byte, including CR, LF or -1, is returned
							// unchanged through the plain exit.
							if (ch != 61) {
								break plain;
							}
							// The byte after '=' chooses the case: LF, CR, end of input, or
							// otherwise the first of a candidate hex pair.
							next = invoke13(this).read();
							// 42 + ~42 + 1 is zero, so only invoke14(Integer.class) decides
							// whether state is bit-reversed.
							if ((42 + ~42 + 1 | (invoke14(Integer.class) ? 1 : 0)) != 0) {
								state = Integer.reverse(state);
							}
						} catch (IllegalStateException caught) {
							// Only IllegalStateException is intercepted by these handlers.
							// IOException and other runtime exceptions from the reads propagate
							// directly, without the invoke29 step at the end.
							failure = caught;
							break failed;
						}
						// '=' followed by LF is a soft line break: both bytes vanish and the call
						// recurses to deliver the byte that follows. Each consecutive soft break
						// adds one stack frame.
						if (next == 10) {
							return read();
						}
						// '=' followed by CR: one more byte is read through invoke15. If that byte
						// is LF, the CR LF pair is consumed along with the '='. Otherwise the byte
						// is handed, together with the pushback stream, to invoke17, and the byte
						// to return is fetched through invoke21.
						if (next == 13) {
							int after = invoke15(in);
							try {
								if (String.class.equals(Integer.class)) {
									state = invoke16(state ^ state);
								}
								if (after != 10) {
									invoke17((PushbackInputStream) invoke18(this), after);
								}
								// 127 - 128 + 1 is zero, so the RuntimeException below never runs
								// on this path.
								int zero = 127 - 128 + 1;
								if (invoke19(-1) != 0) {
									int copy = state;
									int mask = ~(124 - -127);
									int again = state;
									int spare = state;
								}
								if (zero != 0) {
									throw new RuntimeException(invoke20());
								}
								// On this path the returned byte comes from invoke21, not from a
								// direct recursive read().
								return invoke21(this);
							} catch (IllegalStateException caught) {
								failure = caught;
								break failed;
							}
						}
						try {
							// An '=' at the very end of input is dropped and -1 is returned, so a
							// trailing '=' never reaches the caller.
							if (next == -1) {
								return -1;
							}
							// The first candidate digit is stored as read, and the second comes
							// from invoke22 on in. hexBuffer thus holds the pair in stream order,
							// both for parsing and, on failure, for unread, which restores the two
							// bytes so that the next reads see them again.
							hexBuffer[0] = (byte) next;
							hexBuffer[1] = (byte) invoke22(in);
							int decoded;
							try {
								// Radix argument 16 over the two buffered bytes. Only
								// NumberFormatException is treated as "not a hex pair"; any other
								// exception propagates. Per the class description, '=4A' yields
								// 0x4A, which is 74.
								decoded = HexParser.parseInt(hexBuffer, 0, 2, 16);
							} catch (NumberFormatException notHex) {
								// Not a hex pair: push both bytes back and pass the '=' through.
								((PushbackInputStream) in).unread(hexBuffer);
								// ch is '=' here. For '=zz', this call returns 61 and both 'z'
								// bytes are left in the pushback buffer for the following reads.
								return ch;
							}
							// flowState ^ (state ^ state) is just flowState, which is passed to
							// invoke23 before the decoded value is returned.
							invoke23(flowState ^ (state ^ state));
							return decoded;
						} catch (IllegalStateException caught) {
							failure = caught;
							break failed;
						}
					}
					// state & ~state is zero, so invoke24 receives invoke25()'s result unchanged
					// before ch is returned.
					invoke24(invoke25() ^ state & ~state);
					return ch;
				}
				// Reached from break spaces: the first space of a run followed by other text
				// becomes the result, while the rest of the run waits in pendingSpaces.
				int none = new int[1].length - 1;
				try {
					result = 32;
				} catch (IllegalStateException caught) {
					failure = caught;
					break failed;
				}
			}
			try {
				// new byte[0].length and Integer.max(state, state) - state are both zero, so this
				// AssertionError never fires.
				if ((new byte[0].length | Integer.max(state, state) - state) != 0) {
					throw new AssertionError(invoke26());
				}
				// Integer.bitCount(~savedState) equals 32 minus bitCount(savedState). The call
				// therefore throws unless invoke27 returns exactly bitCount(savedState), the value
				// that makes the sum 32.
				if (invoke27(savedState) + Integer.bitCount(~savedState) - 32 != 0) {
					throw new IllegalArgumentException(invoke28());
				}
				return result;
			} catch (IllegalStateException caught) {
				failure = caught;
			}
		}
		// mixed & ~mixed is zero, so flowState keeps its value. invoke29 is still called before
		// the IllegalStateException caught above is rethrown unchanged.
		int mixed = invoke29();
		flowState = mixed & ~mixed | flowState;
		throw failure;
	}

	/**
	 * Reads bytes in bulk by looping over {@link #read()}. A {@code len <= 0}
	 * call returns 0. The method returns {@code -1} only when no byte was
	 * read before EOF; otherwise it returns the number of bytes filled.
	 *
	 * @param b   the destination buffer
	 * @param off offset into {@code b} of the first written byte
	 * @param len maximum number of bytes to read
	 * @return number of bytes actually read, or {@code -1} on
	 *         EOF before any byte was written
	 * @throws IOException if propagated from {@link #read()}
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// seed & ~seed is zero and the XOR chain cancels itself out, so invoke31 is not reached
		// for any off, len or seed.
		int seed = invoke30();
		if ((seed & ~seed | off ^ len ^ seed ^ (seed ^ len ^ off)) != 0) {
			seed = invoke31(seed);
		}
		// invoke32 runs once per bulk call, before any byte is read, and its result is discarded.
		invoke32();
		// count is the number of bytes stored so far and also the offset from off of the next
		// store.
		int count = 0;
		while (true) {
			Integer.numberOfLeadingZeros(-1);
			// Checked before each read. len <= 0 returns 0 without touching the stream, and a full
			// buffer returns without consuming the byte after it.
			if (count >= len) {
				return count;
			}
			int ch;
			// Every byte goes through read(), so '=' decoding, soft breaks and space dropping
			// apply exactly as they do for single reads.
			int value = ch = read();
			// len - len and the offset sum are both zero, so this AssertionError depends only on
			// invoke33(Integer.class) returning true.
			if ((len - len | off + len + seed - seed - len - off | (invoke33(Integer.class) ? 1 : 0)) != 0) {
				throw new AssertionError(invoke34());
			}
			// End of input stops the loop, and bytes already stored are kept and counted. With len
			// 8 and 3 bytes left, the call returns 3 and the next call returns -1.
			if (value == -1) {
				break;
			}
			// Only the low eight bits of the int are stored; -1 never gets here because it ends
			// the loop first.
			b[off + count] = (byte) ch;
			count++;
		}
		// No byte was read before the end of input, so -1 is reported per the InputStream
		// convention. The side checks below reduce to zero and to Objects.hashCode(null), which is
		// 0, so they do not throw.
		if (count == 0) {
			count = -1;
			if ((off + len + seed - seed - len - off | off ^ len ^ (len ^ seed) ^ (off ^ seed)) != 0) {
				throw new IllegalStateException(invoke35());
			}
			int hash = Objects.hashCode(null);
			if ((invoke36(invoke37(invoke38())) - invoke39(invoke40(MethodHandles.lookup())) | off ^ len ^ seed
					^ (seed ^ len ^ off)) != 0) {
				int copy = seed;
				int three = 3;
			}
			if (hash != 0) {
				throw new IllegalArgumentException(invoke41());
			}
		}
		return count;
	}

	/**
	 * Skips decoded bytes by reading them one at a time through the linked
	 * call sites and counting them.
	 *
	 * @throws IOException if propagated from the underlying stream
	 */
	@Override
	public long skip(long n) throws IOException {
		// A count is returned only from the loop further down. That loop reads through invoke60
		// and counts each non-negative result while n stays positive; any other route leads into
		// the step machine.
		int state = flowState;
		ArithmeticException failure;
		failed: {
			mixed: {
				remix: {
					try {
						// All three outcomes of this switch reach the step-selection block. One
						// replaces flowState from invoke43 and invoke44, one calls invoke42(42),
						// and one goes straight on.
						switch ("".length()) {
							case 721642201:
								break mixed;
							case 2051018128:
								break;
							default:
								break remix;
						}
					} catch (ArithmeticException caught) {
						failure = caught;
						break failed;
					}
					invoke42(42);
					break mixed;
				}
				flowState = invoke43() ^ Integer.reverse(invoke44());
			}
			int step;
			chosen: {
				fallback: {
					int savedState;
					probe: {
						try {
							savedState = flowState;
							// Math.abs(0) is 0, so the default branch runs. It passes invoke45 a
							// value derived from flowState with int overflow wrapping, and, since
							// 42 + ~42 + 1 is zero, it leaves through break probe and passes over
							// the invoke47 switch.
							switch (Math.abs(0)) {
								case 1777021435:
									break fallback;
								case 1997050402:
									step = 1;
									break chosen;
								default:
									invoke45(flowState * 1812433253 + 1);
									if (42 + ~42 + 1 != 0) {
										state = invoke46(state);
										break;
									}
									break probe;
							}
						} catch (ArithmeticException caught) {
							failure = caught;
							break failed;
						}
						switch (invoke47(null)) {
							case 817997610:
								try {
									invoke48(42);
								} catch (ArithmeticException caught) {
									failure = caught;
									break failed;
								}
								step = 4;
								break chosen;
							case 2057095917:
								{
									invoke49("");
									step = 5;
									break chosen;
								}
							default:
								flowState = invoke50() ^ (int) System.nanoTime();
								break;
						}
					}
					// Both hash codes come from the same class name and cancel out, so this block
					// is entered. current | ~current is -1 for any int, so the throw below never
					// runs.
					if ((MethodHandles.lookup().lookupClass().getName().hashCode()
							^ MethodHandles.lookup().lookupClass().getName().hashCode()) == 0) {
						int current = flowState;
						if ((current | ~current) == 0) {
							throw new RuntimeException(invoke51());
						}
						try {
							int zero = new int[1].length - 1;
						} catch (ArithmeticException caught) {
							failure = caught;
							break failed;
						}
						flowState = invoke52() ^ Integer.reverse(invoke53());
						// skipped holds the bytes consumed by this call. Nothing in the loop
						// stores it anywhere else, so it is lost if control moves on to the step
						// machine.
						long skipped = 0L;
						while (true) {
							long remaining;
							try {
								// A non-zero result from invoke54 leaves the loop without counting
								// further and enters the step machine at its default case.
								if (invoke54("") != 0) {
									break;
								}
								invoke55(savedState & ~savedState);
								// n is decremented once per pass after its old value is saved, and
								// the test below sees that old value. skip(2) therefore reads at
								// most two bytes.
								remaining = n;
								n = remaining - 1L;
							} catch (ArithmeticException caught) {
								failure = caught;
								break failed;
							}
							if ((invoke56(7, 7) | (invoke57(int.class) ? 1 : 0)) != 0) {
								int eight = 3 + 5;
								int flipped = state | state ^ 1;
							}
							exhausted: {
								try {
									// When n was already zero or negative, control falls through
									// to the return of skipped. int.class.isArray() is false, so
									// the step 1 after that return is not reached.
									if (remaining <= 0L) {
										break exhausted;
									}
									// Here and in the two guards that follow, x | ~x is -1 for any
									// int, so none of those throws runs.
									int check = invoke58();
									if ((check | ~check) == 0) {
										throw new IllegalStateException(invoke59());
									}
								} catch (ArithmeticException caught) {
									failure = caught;
									break failed;
								}
								// Each skipped byte is fetched through invoke60 on this instance.
								// A negative value ends the loop, and the count so far is
								// returned, so skip can report fewer than n. For skip(3) on the
								// two remaining bytes 'ab', the call counts 2, sees a negative
								// value on the third pass and returns 2.
								int ch = invoke60(this);
								if ((127 - 128 + 1 | invoke61(invoke62(invoke63().lookupClass()))
										^ invoke64(invoke65(MethodHandles.lookup()).getName())) != 0) {
									state = invoke66(state);
								}
								if (ch >= 0) {
									int guard = invoke67();
									if ((guard | ~guard) == 0) {
										throw new IllegalStateException(invoke68());
									}
									// A zero from invoke69(42, 42) means the byte is counted and
									// the loop continues. Any other result sends control into the
									// step machine with step 2 instead of counting the byte.
									if (invoke69(42, 42) == 0) {
										int token = invoke70();
										if ((token | ~token) == 0) {
											throw new IllegalArgumentException(invoke71());
										}
										try {
											skipped += 1L;
											continue;
										} catch (ArithmeticException caught) {
											failure = caught;
											break failed;
										}
									}
									step = 2;
									break chosen;
								}
							}
							try {
								if (!int.class.isArray()) {
									return skipped;
								}
							} catch (ArithmeticException caught) {
								failure = caught;
								break failed;
							}
							step = 1;
							break chosen;
						}
						// Reached when invoke54 ends the loop; the machine then starts at its
						// default case.
						step = 5;
						break chosen;
					}
					step = 0;
					break chosen;
				}
				Integer.bitCount(42);
				step = 3;
			}
			// Every test in the machine has the form x & ~x, which is zero for any int, so the
			// branch taken in each case is fixed regardless of what the linked calls return. The
			// only breaks out of the loop are the break machine statements in the
			// ArithmeticException handlers.
			machine: while (true) {
				tail: {
					switch (step) {
						case 0:
							try {
								int first = invoke72();
								if ((first & ~first) != 0) {
									break;
								}
								int second = invoke73();
								if ((second & ~second) == 0) {
									int current = flowState;
									if ((current & ~current) == 0) {
										int third = invoke74();
										if ((third & ~third) == 0) {
											step = 4;
											continue;
										}
										step = 5;
										continue;
									}
									step = 4;
									continue;
								}
							} catch (ArithmeticException caught) {
								failure = caught;
								break machine;
							}
							step = 3;
							continue;
						case 1:
							{
								int first = invoke75();
								if ((first & ~first) == 0) {
									int second = invoke76();
									if ((second & ~second) == 0) {
										int current = flowState;
										if ((current & ~current) == 0) {
											int third = invoke77();
											if ((third & ~third) == 0) {
												step = 2;
												continue;
											}
											break tail;
										}
										step = 0;
										continue;
									}
									step = 5;
									continue;
								}
								step = 2;
								continue;
							}
						case 2:
							{
								int first = invoke78();
								if ((first & ~first) == 0) {
									int second = invoke79();
									if ((second & ~second) == 0) {
										int third = invoke80();
										if ((third & ~third) == 0) {
											int current = flowState;
											step = 1;
											continue;
										}
										break;
									}
									step = 0;
									continue;
								}
								step = 5;
								continue;
							}
						case 3:
							{
								int first = invoke81();
								if ((first & ~first) == 0) {
									int second = invoke82();
									if ((second & ~second) == 0) {
										int third = invoke83();
										if ((third & ~third) == 0) {
											int current = flowState;
											break;
										}
										step = 1;
										continue;
									}
									break tail;
								}
								step = 4;
								continue;
							}
						case 4:
							try {
								int current = flowState;
								if ((current & ~current) != 0) {
									break tail;
								}
								int first = invoke84();
								if ((first & ~first) == 0) {
									int latest = flowState;
									if ((latest & ~latest) == 0) {
										int second = invoke85();
										if ((second & ~second) == 0) {
											step = 0;
											continue;
										}
										step = 3;
										continue;
									}
									step = 2;
									continue;
								}
							} catch (ArithmeticException caught) {
								failure = caught;
								break machine;
							}
							step = 1;
							continue;
						default:
							try {
								int first = invoke86();
								if ((first & ~first) == 0) {
									int current = flowState;
									if ((current & ~current) != 0) {
										break;
									}
									int second = invoke87();
									if ((second & ~second) == 0) {
										int latest = flowState;
										if ((latest & ~latest) == 0) {
											break tail;
										}
										step = 2;
										continue;
									}
									step = 3;
									continue;
								}
							} catch (ArithmeticException caught) {
								failure = caught;
								break machine;
							}
							step = 0;
							continue;
					}
					int current = flowState;
					if ((current & ~current) != 0) {
						step = 3;
						continue;
					}
					int first = invoke88();
					if ((first & ~first) != 0) {
						step = 4;
						continue;
					}
					int second = invoke89();
					if ((second & ~second) == 0) {
						int third = invoke90();
						if ((third & ~third) == 0) {
							step = 3;
							continue;
						}
						step = 0;
						continue;
					}
				}
				int first = invoke91();
				if ((first & ~first) == 0) {
					int second = invoke92();
					if ((second & ~second) == 0) {
						int current = flowState;
						if ((current & ~current) == 0) {
							int third = invoke93();
							if ((third & ~third) == 0) {
								step = 5;
								continue;
							}
							step = 4;
							continue;
						}
						step = 5;
						continue;
					}
					step = 2;
					continue;
				}
				step = 1;
			}
		}
		// Reached only after an ArithmeticException has been caught. flowState is replaced by
		// invoke94 applied to its bit-reversed value, and then that exception is rethrown.
		flowState = invoke94(Integer.reverse(flowState));
		throw failure;
	}

	/**
	 * Always returns {@code false}; mark and reset are not supported.
	 */
	@Override
	public boolean markSupported() {
		// ~~state equals state, so the difference is zero and invoke95 is not called.
		int state = flowState;
		if (~~state - state != 0) {
			state = invoke95(state, state);
		}
		int saved = flowState;
		// bitCount(state) + bitCount(~state) is 32. flowState therefore stays the same when
		// invoke96 returns the bit count of its argument, and is XORed with the difference
		// otherwise. false is returned in every case.
		flowState ^= Integer.bitCount(state) + invoke96(~state) - 32;
		return false;
	}

	/**
	 * Reports the availability of the stream returned by the linked call site.
	 */
	@Override
	public int available() throws IOException {
		int seed = invoke97();
		// seed + ~seed + 1 is zero in two's complement arithmetic, so invoke98 is never called.
		if (seed + ~seed + 1 != 0) {
			invoke98(seed);
		}
		invoke99();
		// The figure is whatever the stream returned by invoke100 reports. This method does not
		// adjust it for '=' sequences or dropped spaces.
		return invoke100(this).available();
	}

	/**
	 * Bootstrap method for string constants: each char is XORed with a key
	 * that depends on its position, the salt, the shift and the length.
	 */
	private static CallSite decodeCallSite(MethodHandles.Lookup caller, String name, MethodType stacked, String cipher,
			int salt, int shift, int rounds) {
		// toCharArray returns a fresh array, so the XOR below works on a private copy and leaves
		// the cipher String untouched.
		char[] data = cipher.toCharArray();
		int size = data.length;
		int digest = decodeKey;

		// mask is fixed for the whole string at length times rounds, while saltBits and streamBits
		// change with the position. At position 3 with salt 9, shift 6 and rounds 21, saltBits is
		// 27 and streamBits is 0, and mask is 21 times the length.
		for (int rnd = 0, mask = size * rounds; rnd < size; rnd++) {
			int saltBits = rnd * salt;
			int streamBits = rnd >> shift;
			// The key is an int, but only its low 16 bits survive the cast to char. Because XOR is
			// its own inverse, the same formula maps plain text to cipher text.
			data[rnd] = (char) (data[rnd] ^ (digest ^ saltBits ^ streamBits ^ mask));
		}

		String decoded = new String(data);
		// The decoded String is fixed inside a ConstantCallSite. Each linked slot runs this XOR
		// once, and later invokeExact calls return the same String.
		return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
	}

	/**
	 * Slot 0, linked through bootstrap0 with signature1, (int, int) -> int, and twelve bootstrap
	 * arguments. The constructor's check uses its result.
	 */
	private static int invoke0(int a0, int a1) {
		// A null slot means not yet linked. Two threads may both link the same site, but keep
		// stores only the first result and both proceed with it.
		LinkageCell cell = LinkageCell.cells.get(0);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(0,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature1(),
								6, 3,
								"",
								"",
								"",
								1614659344, -1184080522,
								2144015778, -1236287440),null);
			} catch (LinkageError error) {
				// A linking failure is cached and not retried, so get() throws the same error on
				// this call and on every later one.
				cell = LinkageCell.keep(0, null, error);
			}
		}
		// invokeExact demands the exact type: the (int) cast and the two int arguments must match
		// signature1, or the call fails with WrongMethodTypeException. Any throwable from the
		// target, checked or not, is rethrown unchanged through pass.
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 1. Resolves a static method of CallSiteFactory with signature0's twelve-parameter type.
	 * bootstrap2, bootstrap3 and bootstrap4 repeat the same lookup, each in its own slot, so the
	 * four handles are resolved and cached independently.
	 */
	private static MethodHandle bootstrap0() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CallSiteFactory.class,
						"", signature0()),null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are turned into a LinkageError by failure(), so every cached
				// error is something get() can throw unchecked.
				cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				cell = LinkageCell.keep(1, null, error);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * The three usual leading bootstrap parameters, then two ints, three Strings and four ints, in
	 * the order the link calls pass them.
	 */
	private static MethodType signature0() {
		Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class,
				int.class, int.class,
				String.class, String.class,
				String.class, int.class,
				int.class, int.class, int.class};
		return MethodType.methodType(CallSite.class, params);
	}

	/**
	 * (int, int) -> int, shared by invoke0, invoke56, invoke69 and invoke95.
	 */
	private static MethodType signature1() {
		Class<?>[] params = {int.class, int.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 2, linked through bootstrap1, so decodeCallSite runs with salt 9, shift 6 and rounds
	 * 21. Supplies the constructor's exception message.
	 */
	private static String invoke1() {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(2,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 9,
								6, 21),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 3. A handle to decodeCallSite in this class, which is the bootstrap of every
	 * String-returning helper.
	 */
	private static MethodHandle bootstrap1() {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(3, MethodHandles.lookup().findStatic(HexInputStream.class,
						"decodeCallSite", signature2()),null);
			} catch (ReflectiveOperationException error) {
				cell = LinkageCell.keep(3, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				cell = LinkageCell.keep(3, null, error);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * Matches decodeCallSite: lookup, name and type, then cipher text, salt, shift and rounds.
	 */
	private static MethodType signature2() {
		Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class,
				String.class, int.class,
				int.class, int.class};
		return MethodType.methodType(CallSite.class, params);
	}

	/**
	 * No arguments returning String, the type of every decoded message site.
	 */
	private static MethodType signature3() {
		Class<?>[] params = {};
		return MethodType.methodType(String.class, params);
	}

	/**
	 * Slot 4, bootstrap0, HexInputStream -> int. read() sets pendingSpaces to its result minus one
	 * whenever it returns a queued space.
	 */
	private static int invoke2(HexInputStream caller) {
		LinkageCell cell = LinkageCell.cells.get(4);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(4,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature4(),
								1, 3,
								"",
								"",
								"",
								1807802987, -1262330609,
								1566156940, 1385345502),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(4, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(caller);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * HexInputStream -> int, shared by invoke2, invoke7, invoke21 and invoke60.
	 */
	private static MethodType signature4() {
		Class<?>[] params = {HexInputStream.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 5, bootstrap2, () -> int. Its result is the left operand of the XOR that forms read()'s
	 * new flowState when a queued space is returned.
	 */
	private static int invoke3() {
		LinkageCell cell = LinkageCell.cells.get(5);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(5,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								901389991, 1813699633,
								1006596365, -138272385),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(5, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 6. The same CallSiteFactory lookup as bootstrap0, cached separately.
	 */
	private static MethodHandle bootstrap2() {
		LinkageCell cell = LinkageCell.cells.get(6);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(6, MethodHandles.lookup().findStatic(CallSiteFactory.class,
						"", signature0()),null);
			} catch (ReflectiveOperationException error) {
				cell = LinkageCell.keep(6, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				cell = LinkageCell.keep(6, null, error);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * () -> int. Used for seeds, guards and all the tests in skip()'s step machine.
	 */
	private static MethodType signature5() {
		Class<?>[] params = {};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 7, bootstrap3, int -> int. Called with state; its sum with invoke5's result, minus 32,
	 * is XORed with invoke3's result to form flowState.
	 */
	private static int invoke4(int a0) {
		LinkageCell cell = LinkageCell.cells.get(7);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(7,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature6(),
								6, 1,
								"",
								"",
								"",
								407853846, -60253639,
								-583357100, -1606153424),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(7, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 8, another separately cached CallSiteFactory handle.
	 */
	private static MethodHandle bootstrap3() {
		LinkageCell cell = LinkageCell.cells.get(8);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(8, MethodHandles.lookup().findStatic(CallSiteFactory.class,
						"", signature0()),null);
			} catch (ReflectiveOperationException error) {
				cell = LinkageCell.keep(8, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				cell = LinkageCell.keep(8, null, error);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * int -> int.
	 */
	private static MethodType signature6() {
		Class<?>[] params = {int.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 9, bootstrap3, int -> int. Called with ~state in read()'s queued-space branch.
	 */
	private static int invoke5(int a0) {
		LinkageCell cell = LinkageCell.cells.get(9);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(9,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature6(),
								6, 1,
								"",
								"",
								"",
								199349455, -475390793,
								-1202219800, 1681058752),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(9, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 10, HexInputStream -> InputStream. read() takes the first byte of every token from the
	 * stream it returns.
	 */
	private static InputStream invoke6(HexInputStream caller) {
		LinkageCell cell = LinkageCell.cells.get(10);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(10,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature7(),
								1, 1,
								"",
								"",
								"",
								636665815, 105697466,
								-83795335, 219790713),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(10, null, error);
			}
		}
		try {
			return (InputStream) ((CallSite) cell.get()).getTarget().invokeExact(caller);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * HexInputStream -> InputStream, shared by invoke6, invoke13, invoke18 and invoke100.
	 */
	private static MethodType signature7() {
		Class<?>[] params = {HexInputStream.class};
		return MethodType.methodType(InputStream.class, params);
	}

	/**
	 * Slot 11, bootstrap2. Its result plus one becomes pendingSpaces for each extra space in a
	 * run.
	 */
	private static int invoke7(HexInputStream caller) {
		LinkageCell cell = LinkageCell.cells.get(11);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(11,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature4(),
								1, 0,
								"",
								"",
								"",
								2130525608, -1531141471,
								-1753585466, 465165281),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(11, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(caller);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 12, () -> Thread. Its priority is compared with invoke9's in read()'s space branch.
	 */
	private static Thread invoke8() {
		LinkageCell cell = LinkageCell.cells.get(12);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(12,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature8(),
								6, 0,
								"",
								"",
								"",
								-1375175469, 748502081,
								945479138, 1557066352),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(12, null, error);
			}
		}
		try {
			return (Thread) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * () -> Thread.
	 */
	private static MethodType signature8() {
		Class<?>[] params = {};
		return MethodType.methodType(Thread.class, params);
	}

	/**
	 * Slot 13, bootstrap0, () -> Thread. Supplies the other operand of that priority comparison.
	 */
	private static Thread invoke9() {
		LinkageCell cell = LinkageCell.cells.get(13);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(13,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature8(),
								6, 3,
								"",
								"",
								"",
								-1466917949, -858829941,
								-152056004, 2116068330),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(13, null, error);
			}
		}
		try {
			return (Thread) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 14, bootstrap4, Lookup -> int. Applied to invoke11's Lookup and XORed with this class's
	 * lookup modes.
	 */
	private static int invoke10(MethodHandles.Lookup a0) {
		LinkageCell cell = LinkageCell.cells.get(14);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(14,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature9(),
								5, 2,
								"",
								"",
								"",
								323642694, -232505976,
								-1123715000, -2056433121),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(14, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 15, the fourth separately cached CallSiteFactory handle.
	 */
	private static MethodHandle bootstrap4() {
		LinkageCell cell = LinkageCell.cells.get(15);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(15, MethodHandles.lookup().findStatic(CallSiteFactory.class,
						"", signature0()),null);
			} catch (ReflectiveOperationException error) {
				cell = LinkageCell.keep(15, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				cell = LinkageCell.keep(15, null, error);
			}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * Lookup -> int.
	 */
	private static MethodType signature9() {
		Class<?>[] params = {MethodHandles.Lookup.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 16, bootstrap0, () -> Lookup. Supplies the argument for invoke10.
	 */
	private static MethodHandles.Lookup invoke11() {
		LinkageCell cell = LinkageCell.cells.get(16);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(16,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature10(),
								6, 3,
								"",
								"",
								"",
								-1078807756, -1740230401,
								-734855042, -201723948),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(16, null, error);
			}
		}
		try {
			return (MethodHandles.Lookup) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * () -> Lookup, shared by invoke11, invoke38 and invoke63.
	 */
	private static MethodType signature10() {
		Class<?>[] params = {};
		return MethodType.methodType(MethodHandles.Lookup.class, params);
	}

	/**
	 * Slot 17, bootstrap2, int -> int. Remixes the local state in read().
	 */
	private static int invoke12(int a0) {
		LinkageCell cell = LinkageCell.cells.get(17);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(17,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature6(),
								6, 0,
								"",
								"",
								"",
								11037422, -1587898638,
								1266146412, -916368936),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(17, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 18, bootstrap4, HexInputStream -> InputStream. read() takes the byte after '=' from the
	 * stream it returns.
	 */
	private static InputStream invoke13(HexInputStream caller) {
		LinkageCell cell = LinkageCell.cells.get(18);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(18,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature7(),
								1, 2,
								"",
								"",
								"",
								-697981344, -1459229855,
								1231058279, 45779596),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(18, null, error);
			}
		}
		try {
			return (InputStream) ((CallSite) cell.get()).getTarget().invokeExact(caller);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 19, Class -> boolean. read() calls it with Integer.class to decide whether state is
	 * bit-reversed.
	 */
	private static boolean invoke14(Class a0) {
		LinkageCell cell = LinkageCell.cells.get(19);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(19,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature11(),
								5, 2,
								"",
								"",
								"",
								531647047, 1289866357,
								1207080537, -831390248),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(19, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Class -> boolean, shared by invoke14, invoke33 and invoke57.
	 */
	private static MethodType signature11() {
		Class<?>[] params = {Class.class};
		return MethodType.methodType(boolean.class, params);
	}

	/**
	 * Slot 20, InputStream -> int. read() passes in and uses the result as the byte following '='
	 * CR.
	 */
	private static int invoke15(InputStream a0) {
		LinkageCell cell = LinkageCell.cells.get(20);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(20,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature12(),
								5, 0,
								"",
								"",
								"",
								-1090111476, -1476361222,
								-1445441151, 442986971),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(20, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * InputStream -> int, for invoke15 and invoke22.
	 */
	private static MethodType signature12() {
		Class<?>[] params = {InputStream.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 21, int -> int. It sits behind String.class.equals(Integer.class), which is false, so
	 * read() does not call it.
	 */
	private static int invoke16(int a0) {
		LinkageCell cell = LinkageCell.cells.get(21);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(21,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature6(),
								6, 1,
								"",
								"",
								"",
								687430912, 1894518194,
								-1995262127, 330093715),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(21, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 22, (PushbackInputStream, int) -> void. Receives the pushback stream and the byte after
	 * '=' CR whenever that byte is not LF.
	 */
	private static void invoke17(PushbackInputStream a0, int a1) {
		LinkageCell cell = LinkageCell.cells.get(22);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(22,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature13(),
								5, 2,
								"",
								"",
								"",
								-758892470, 1654968943,
								-905701608, -1377052095),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(22, null, error);
			}
		}
		try {
			((CallSite) cell.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * The target returns void, so invoke17 has no result cast.
	 */
	private static MethodType signature13() {
		Class<?>[] params = {PushbackInputStream.class, int.class};
		return MethodType.methodType(void.class, params);
	}

	/**
	 * Slot 23, HexInputStream -> InputStream. read() casts the result to PushbackInputStream for
	 * invoke17, so any other stream type would throw ClassCastException there.
	 */
	private static InputStream invoke18(HexInputStream caller) {
		LinkageCell cell = LinkageCell.cells.get(23);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(23,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature7(),
								1, 1,
								"",
								"",
								"",
								476823268, 110281914,
								-991475018, -124120835),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(23, null, error);
			}
		}
		try {
			return (InputStream) ((CallSite) cell.get()).getTarget().invokeExact(caller);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 24, int -> int. Called with -1 in the '=' CR branch; its result only chooses whether
	 * some locals are assigned.
	 */
	private static int invoke19(int a0) {
		LinkageCell cell = LinkageCell.cells.get(24);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(24,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature6(),
								6, 2,
								"",
								"",
								"",
								1224751532, -224824458,
								-511140131, 1757318581),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(24, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 25, a message built by decodeCallSite with salt 2, shift 5 and rounds 28. Used for a
	 * throw that is guarded by a zero test.
	 */
	private static String invoke20() {
		LinkageCell cell = LinkageCell.cells.get(25);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(25,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 2,
								5, 28),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 26, HexInputStream -> int. Its result is what read() returns after '=' CR.
	 */
	private static int invoke21(HexInputStream caller) {
		LinkageCell cell = LinkageCell.cells.get(26);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(26,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature4(),
								5, 2,
								"",
								"",
								"",
								184274930, -1383652630,
								-1269128528, -591441683),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(26, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(caller);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 27, InputStream -> int. Supplies the second candidate hex digit, which is narrowed to a
	 * byte in hexBuffer.
	 */
	private static int invoke22(InputStream a0) {
		LinkageCell cell = LinkageCell.cells.get(27);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(27,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature12(),
								5, 3,
								"",
								"",
								"",
								556609559, -1661524407,
								-1725184489, 1061913766),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(27, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 28, int -> void. Receives flowState just before a decoded hex value is returned.
	 */
	private static void invoke23(int a0) {
		LinkageCell cell = LinkageCell.cells.get(28);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(28,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature14(),
								4, 2,
								"",
								"",
								"",
								-539904809, 53579360,
								316530537, -574572974),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(28, null, error);
			}
		}
		try {
			((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * int -> void, for invoke23, invoke24 and invoke45.
	 */
	private static MethodType signature14() {
		Class<?>[] params = {int.class};
		return MethodType.methodType(void.class, params);
	}

	/**
	 * Slot 29, int -> void. Called on the plain-byte path before ch is returned.
	 */
	private static void invoke24(int a0) {
		LinkageCell cell = LinkageCell.cells.get(29);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(29,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature14(),
								4, 3,
								"",
								"",
								"",
								-256697177, -213456190,
								165829225, 1464799386),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(29, null, error);
			}
		}
		try {
			((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 30, () -> int. Supplies invoke24's argument.
	 */
	private static int invoke25() {
		LinkageCell cell = LinkageCell.cells.get(30);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(30,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								1648071171, 967690059,
								172588189, -647660632),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(30, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 31, a message with salt 12, shift 3 and rounds 17. Used for read()'s AssertionError,
	 * whose guard is always zero.
	 */
	private static String invoke26() {
		LinkageCell cell = LinkageCell.cells.get(31);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(31,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 12,
								3, 17),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(31, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 32, int -> int. read() throws unless this result plus bitCount(~savedState) equals 32.
	 */
	private static int invoke27(int a0) {
		LinkageCell cell = LinkageCell.cells.get(32);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(32,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature6(),
								6, 2,
								"",
								"",
								"",
								1692343808, 1735116977,
								1901583911, 1110848612),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(32, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 33, a message with salt 4, shift 1 and rounds 5. Used for read()'s
	 * IllegalArgumentException.
	 */
	private static String invoke28() {
		LinkageCell cell = LinkageCell.cells.get(33);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(33,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 4,
								1, 5),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 34, () -> int. Called on read()'s failure path before the IllegalStateException is
	 * rethrown.
	 */
	private static int invoke29() {
		LinkageCell cell = LinkageCell.cells.get(34);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(34,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								-782948835, -1186342848,
								819711533, 360691992),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(34, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 35, () -> int. Supplies the seed for read(byte[], int, int).
	 */
	private static int invoke30() {
		LinkageCell cell = LinkageCell.cells.get(35);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(35,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								869914674, -1096035523,
								573040415, -748697532),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(35, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 36, int -> int. Its guard in read(byte[], int, int) cancels to zero, so that method
	 * does not reach it.
	 */
	private static int invoke31(int a0) {
		LinkageCell cell = LinkageCell.cells.get(36);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(36,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature6(),
								6, 2,
								"",
								"",
								"",
								1153763881, 675081959,
								-297224379, -1971549127),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(36, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 37, () -> int. Called once per bulk read, and its result is discarded.
	 */
	private static int invoke32() {
		LinkageCell cell = LinkageCell.cells.get(37);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(37,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								405895152, -2141954974,
								-920859568, -918417305),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(37, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 38, Class -> boolean. A true result makes read(byte[], int, int) throw AssertionError
	 * after reading a byte.
	 */
	private static boolean invoke33(Class a0) {
		LinkageCell cell = LinkageCell.cells.get(38);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(38,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature11(),
								5, 1,
								"",
								"",
								"",
								-1197191093, 329570724,
								-907219705, -949916951),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(38, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 39, a message with salt 4, shift 2 and rounds 20. Used for that AssertionError.
	 */
	private static String invoke34() {
		LinkageCell cell = LinkageCell.cells.get(39);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(39,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 4,
								2, 20),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(39, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 40, a message with salt 13, shift 2 and rounds 8. Used for an IllegalStateException
	 * whose guard cancels to zero.
	 */
	private static String invoke35() {
		LinkageCell cell = LinkageCell.cells.get(40);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(40,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 13,
								2, 8),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(40, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 41, Class -> int. The difference between its result and invoke39's decides only whether
	 * two locals in read(byte[], int, int) are assigned.
	 */
	private static int invoke36(Class a0) {
		LinkageCell cell = LinkageCell.cells.get(41);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(41,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature15(),
								5, 1,
								"",
								"",
								"",
								627770703, 1750122671,
								-1111426763, -804557828),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(41, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Class -> int.
	 */
	private static MethodType signature15() {
		Class<?>[] params = {Class.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 42, Lookup -> Class. Fed by invoke38, and its result goes to invoke36.
	 */
	private static Class invoke37(MethodHandles.Lookup a0) {
		LinkageCell cell = LinkageCell.cells.get(42);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(42,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature16(),
								5, 1,
								"",
								"",
								"",
								-1758952015, 471263476,
								2005015457, -1634533083),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(42, null, error);
			}
		}
		try {
			return (Class) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Lookup -> Class, for invoke37, invoke40 and invoke65.
	 */
	private static MethodType signature16() {
		Class<?>[] params = {MethodHandles.Lookup.class};
		return MethodType.methodType(Class.class, params);
	}

	/**
	 * Slot 43, () -> Lookup.
	 */
	private static MethodHandles.Lookup invoke38() {
		LinkageCell cell = LinkageCell.cells.get(43);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(43,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature10(),
								6, 3,
								"",
								"",
								"",
								1716059465, -2080029456,
								-2074216831, 9338809),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(43, null, error);
			}
		}
		try {
			return (MethodHandles.Lookup) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 44, Class -> int. Applied to invoke40's result.
	 */
	private static int invoke39(Class a0) {
		LinkageCell cell = LinkageCell.cells.get(44);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(44,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature15(),
								5, 2,
								"",
								"",
								"",
								1672541728, 78682496,
								1326018526, 1712410969),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(44, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 45, Lookup -> Class. Called with this class's own lookup.
	 */
	private static Class invoke40(MethodHandles.Lookup a0) {
		LinkageCell cell = LinkageCell.cells.get(45);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(45,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature16(),
								5, 1,
								"",
								"",
								"",
								2011938570, -816549502,
								-508337619, -70087030),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(45, null, error);
			}
		}
		try {
			return (Class) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 46, a message with salt 9, shift 4 and rounds 17. Used for a throw guarded by
	 * Objects.hashCode(null), which is 0.
	 */
	private static String invoke41() {
		LinkageCell cell = LinkageCell.cells.get(46);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(46,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 9,
								4, 17),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(46, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 47, int -> int. Called with 42 on one branch of skip()'s first switch.
	 */
	private static int invoke42(int a0) {
		LinkageCell cell = LinkageCell.cells.get(47);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(47,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature6(),
								6, 2,
								"",
								"",
								"",
								1089137575, -424303932,
								109630489, -953512812),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(47, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 48, () -> int. XORed with the bit-reversed result of invoke44 to replace flowState in
	 * skip().
	 */
	private static int invoke43() {
		LinkageCell cell = LinkageCell.cells.get(48);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(48,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature5(),
								2, 3,
								"",
								"",
								"",
								-1165376914, 25443766,
								-868555875, 1397783532),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(48, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 49, () -> int.
	 */
	private static int invoke44() {
		LinkageCell cell = LinkageCell.cells.get(49);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(49,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								1678356875, -1733530327,
								176907535, 1316221447),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(49, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 50, int -> void. skip() passes it flowState * 1812433253 + 1, computed with int
	 * overflow wrapping.
	 */
	private static void invoke45(int a0) {
		LinkageCell cell = LinkageCell.cells.get(50);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(50,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature14(),
								4, 3,
								"",
								"",
								"",
								-1573661592, 2128557608,
								-985604904, 635692028),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(50, null, error);
			}
		}
		try {
			((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 51. It sits behind a 42 + ~42 + 1 test, which is zero, so skip() does not call it.
	 */
	private static int invoke46(int a0) {
		LinkageCell cell = LinkageCell.cells.get(51);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(51,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature6(),
								6, 0,
								"",
								"",
								"",
								510190506, 1239712560,
								1448793291, 1198841407),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(51, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 52, Object -> int. Its switch in skip() is passed over because break probe is taken
	 * first.
	 */
	private static int invoke47(Object a0) {
		LinkageCell cell = LinkageCell.cells.get(52);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(52,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature17(),
								6, 2,
								"",
								"",
								"",
								-1831746418, 525726362,
								-59765935, -1271318318),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(52, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Object -> int.
	 */
	private static MethodType signature17() {
		Class<?>[] params = {Object.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 53, int -> int. It sits in the same passed-over switch.
	 */
	private static int invoke48(int a0) {
		LinkageCell cell = LinkageCell.cells.get(53);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(53,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature6(),
								6, 0,
								"",
								"",
								"",
								-1914532600, -1632956547,
								-1114621458, -221155170),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(53, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 54, String -> int, also in that switch.
	 */
	private static int invoke49(String a0) {
		LinkageCell cell = LinkageCell.cells.get(54);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(54,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature18(),
								5, 1,
								"",
								"",
								"",
								79787017, 1162586654,
								2011210781, 10856988),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(54, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * String -> int, for invoke49, invoke54, invoke61 and invoke64.
	 */
	private static MethodType signature18() {
		Class<?>[] params = {String.class};
		return MethodType.methodType(int.class, params);
	}

	/**
	 * Slot 55, () -> int. Used in the default branch of the same switch.
	 */
	private static int invoke50() {
		LinkageCell cell = LinkageCell.cells.get(55);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(55,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature5(),
								2, 3,
								"",
								"",
								"",
								-152262680, -126765352,
								2103022708, -1727743859),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(55, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 56, a message with salt 12, shift 5 and rounds 19. Its throw is guarded by (current |
	 * ~current) == 0, which never holds.
	 */
	private static String invoke51() {
		LinkageCell cell = LinkageCell.cells.get(56);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(56,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 12,
								5, 19),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(56, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 57, () -> int. Together with invoke53 it replaces flowState before skip()'s counting
	 * loop.
	 */
	private static int invoke52() {
		LinkageCell cell = LinkageCell.cells.get(57);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(57,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								-1294577871, -2120643873,
								-545301308, -842349788),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(57, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 58, () -> int.
	 */
	private static int invoke53() {
		LinkageCell cell = LinkageCell.cells.get(58);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(58,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								-942015508, -1767305511,
								-231695975, -249250317),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(58, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 59, String -> int. A non-zero result ends skip()'s counting loop and sends control into
	 * the step machine.
	 */
	private static int invoke54(String a0) {
		LinkageCell cell = LinkageCell.cells.get(59);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(59,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature18(),
								5, 2,
								"",
								"",
								"",
								-1033941576, -1687688702,
								2140144785, -2121201352),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(59, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 60, int -> int. savedState & ~savedState is zero for any int, so it always receives 0.
	 */
	private static int invoke55(int a0) {
		LinkageCell cell = LinkageCell.cells.get(60);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(60,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature6(),
								6, 3,
								"",
								"",
								"",
								2043326740, -776445763,
								-1392083230, -2032260873),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(60, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 61, (int, int) -> int. Called with 7, 7 in skip(); its result only decides whether two
	 * locals are assigned.
	 */
	private static int invoke56(int a0, int a1) {
		LinkageCell cell = LinkageCell.cells.get(61);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(61,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature1(),
								6, 3,
								"",
								"",
								"",
								476703290, -2168654,
								-1465591253, 1098757810),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(61, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 62, Class -> boolean. Supplies the second term of that same test.
	 */
	private static boolean invoke57(Class a0) {
		LinkageCell cell = LinkageCell.cells.get(62);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(62,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature11(),
								5, 3,
								"",
								"",
								"",
								-937790748, 179906587,
								1602300530, 1682122526),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(62, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 63, () -> int. A guard value whose x | ~x test cannot be zero.
	 */
	private static int invoke58() {
		LinkageCell cell = LinkageCell.cells.get(63);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(63,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								1834523878, -634964175,
								340238044, -1281953744),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(63, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 64, a message with salt 1, shift 3 and rounds 29.
	 */
	private static String invoke59() {
		LinkageCell cell = LinkageCell.cells.get(64);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(64,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 1,
								3, 29),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(64, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 65, HexInputStream -> int. skip() counts each non-negative result as one skipped byte.
	 */
	private static int invoke60(HexInputStream a0) {
		LinkageCell cell = LinkageCell.cells.get(65);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(65,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature4(),
								5, 1,
								"",
								"",
								"",
								388417665, 1330056390,
								963609054, -1960202633),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(65, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 66, String -> int. Applied to invoke62's result in skip().
	 */
	private static int invoke61(String a0) {
		LinkageCell cell = LinkageCell.cells.get(66);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(66,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature18(),
								5, 2,
								"",
								"",
								"",
								1664471737, 622229377,
								-2056729996, -1744794198),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(66, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 67, Class -> String. Applied to the lookup class of invoke63's Lookup.
	 */
	private static String invoke62(Class a0) {
		LinkageCell cell = LinkageCell.cells.get(67);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(67,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature19(),
								5, 1,
								"",
								"",
								"",
								-1673698487, 570130360,
								840846892, 68881440),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(67, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Class -> String.
	 */
	private static MethodType signature19() {
		Class<?>[] params = {Class.class};
		return MethodType.methodType(String.class, params);
	}

	/**
	 * Slot 68, bootstrap3, () -> Lookup.
	 */
	private static MethodHandles.Lookup invoke63() {
		LinkageCell cell = LinkageCell.cells.get(68);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(68,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature10(),
								6, 1,
								"",
								"",
								"",
								1175715846, -1822811726,
								893506715, -1126668131),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(68, null, error);
			}
		}
		try {
			return (MethodHandles.Lookup) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 69, String -> int. Applied to the name of invoke65's class and XORed with invoke61 to
	 * decide whether state is remixed.
	 */
	private static int invoke64(String a0) {
		LinkageCell cell = LinkageCell.cells.get(69);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(69,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature18(),
								5, 2,
								"",
								"",
								"",
								1690169962, 1707281612,
								537538500, 1014850772),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(69, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 70, Lookup -> Class.
	 */
	private static Class invoke65(MethodHandles.Lookup a0) {
		LinkageCell cell = LinkageCell.cells.get(70);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(70,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature16(),
								5, 0,
								"",
								"",
								"",
								-1723420829, -803578455,
								954224099, -251242868),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(70, null, error);
			}
		}
		try {
			return (Class) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 71, int -> int. Remixes state in skip().
	 */
	private static int invoke66(int a0) {
		LinkageCell cell = LinkageCell.cells.get(71);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(71,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature6(),
								6, 1,
								"",
								"",
								"",
								562182610, 411660953,
								1506680426, -349849672),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(71, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 72, a guard value tested with x | ~x, which cannot be zero.
	 */
	private static int invoke67() {
		LinkageCell cell = LinkageCell.cells.get(72);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(72,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								795180546, -832281222,
								1355931843, -1800444884),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(72, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 73, a message with salt 9, shift 4 and rounds 1.
	 */
	private static String invoke68() {
		LinkageCell cell = LinkageCell.cells.get(73);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(73,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 9,
								4, 1),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(73, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 74, (int, int) -> int. Called with 42, 42; a zero result means the byte is counted and
	 * skipping continues.
	 */
	private static int invoke69(int a0, int a1) {
		LinkageCell cell = LinkageCell.cells.get(74);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(74,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature1(),
								6, 2,
								"",
								"",
								"",
								1162629707, 155520849,
								-1961538763, 517354298),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(74, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 75, a guard value tested with x | ~x.
	 */
	private static int invoke70() {
		LinkageCell cell = LinkageCell.cells.get(75);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(75,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								-136896967, 476696475,
								-1102276866, 305655241),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(75, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 76, a message with salt 5, shift 4 and rounds 6.
	 */
	private static String invoke71() {
		LinkageCell cell = LinkageCell.cells.get(76);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(76,
						LinkageCell.link(bootstrap1(), MethodHandles.lookup(), "", signature3(),
								"", 5,
								4, 6),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(76, null, error);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 77. The first test of step 0 in skip()'s machine; an x & ~x test whose outcome does not
	 * depend on the value.
	 */
	private static int invoke72() {
		LinkageCell cell = LinkageCell.cells.get(77);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(77,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								-1828600167, -1511001278,
								526667953, -2082690980),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(77, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 78. The second test of step 0.
	 */
	private static int invoke73() {
		LinkageCell cell = LinkageCell.cells.get(78);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(78,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								-101087636, 1317230987,
								1418738529, -1862280554),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(78, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 79. The third test of step 0, choosing step 4.
	 */
	private static int invoke74() {
		LinkageCell cell = LinkageCell.cells.get(79);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(79,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								-2124957154, -1672339535,
								-1358591493, 1615488678),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(79, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 80. The first test of step 1.
	 */
	private static int invoke75() {
		LinkageCell cell = LinkageCell.cells.get(80);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(80,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								521768430, -771267397,
								1497096941, 920084774),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(80, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 81. The second test of step 1.
	 */
	private static int invoke76() {
		LinkageCell cell = LinkageCell.cells.get(81);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(81,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								-256692155, 91615670,
								-989751671, -102771447),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(81, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 82. The third test of step 1, choosing step 2.
	 */
	private static int invoke77() {
		LinkageCell cell = LinkageCell.cells.get(82);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(82,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								-1484765017, -191748517,
								-1920986059, -56884997),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(82, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 83. The first test of step 2.
	 */
	private static int invoke78() {
		LinkageCell cell = LinkageCell.cells.get(83);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(83,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								-519095672, -31785974,
								1114672398, 1779207729),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(83, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 84. The second test of step 2.
	 */
	private static int invoke79() {
		LinkageCell cell = LinkageCell.cells.get(84);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(84,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								-1225564402, 1253159129,
								67850566, -198146302),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(84, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 85. The third test of step 2, choosing step 1.
	 */
	private static int invoke80() {
		LinkageCell cell = LinkageCell.cells.get(85);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(85,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								41884818, 15062356,
								-561039511, -2126506452),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(85, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 86. The first test of step 3.
	 */
	private static int invoke81() {
		LinkageCell cell = LinkageCell.cells.get(86);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(86,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								-589700978, -1345203610,
								18492248, 1043375916),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(86, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 87. The second test of step 3.
	 */
	private static int invoke82() {
		LinkageCell cell = LinkageCell.cells.get(87);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(87,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature5(),
								2, 3,
								"",
								"",
								"",
								935004462, -26407092,
								-305079939, 1123251001),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(87, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 88. The third test of step 3, which leaves the switch for the shared tests after it.
	 */
	private static int invoke83() {
		LinkageCell cell = LinkageCell.cells.get(88);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(88,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								409134893, 193247190,
								-90335343, -551145117),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(88, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 89. The first test of step 4, reached after a flowState test that is always zero.
	 */
	private static int invoke84() {
		LinkageCell cell = LinkageCell.cells.get(89);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(89,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								1318683309, 938458594,
								-707852081, 329515198),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(89, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 90. The second test of step 4, choosing step 0.
	 */
	private static int invoke85() {
		LinkageCell cell = LinkageCell.cells.get(90);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(90,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								-1403047923, -1083969997,
								1996551931, 1323176611),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(90, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 91. The first test of the default step.
	 */
	private static int invoke86() {
		LinkageCell cell = LinkageCell.cells.get(91);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(91,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature5(),
								2, 3,
								"",
								"",
								"",
								-29059559, -1273271434,
								1635460428, 824633343),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(91, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 92. The second test of the default step, which leads to the tail tests.
	 */
	private static int invoke87() {
		LinkageCell cell = LinkageCell.cells.get(92);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(92,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature5(),
								2, 3,
								"",
								"",
								"",
								1998259772, -1164222520,
								1768900313, 684108947),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(92, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 93. The first of the shared tests after the switch.
	 */
	private static int invoke88() {
		LinkageCell cell = LinkageCell.cells.get(93);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(93,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature5(),
								2, 0,
								"",
								"",
								"",
								103935541, 1045664217,
								-1805438798, -729477791),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(93, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 94. The second shared test.
	 */
	private static int invoke89() {
		LinkageCell cell = LinkageCell.cells.get(94);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(94,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								139141589, -1426024451,
								-213066736, -5574231),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(94, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 95. The third shared test, choosing step 3.
	 */
	private static int invoke90() {
		LinkageCell cell = LinkageCell.cells.get(95);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(95,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								-1616515270, 48398724,
								-283808830, 575542199),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(95, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 96. The first of the tail tests reached through break tail.
	 */
	private static int invoke91() {
		LinkageCell cell = LinkageCell.cells.get(96);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(96,
						LinkageCell.link(bootstrap0(), MethodHandles.lookup(), "", signature5(),
								2, 3,
								"",
								"",
								"",
								-699892576, -503417494,
								-1213153095, 360432734),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(96, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 97. The second tail test.
	 */
	private static int invoke92() {
		LinkageCell cell = LinkageCell.cells.get(97);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(97,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								-2091931747, 708185514,
								-1827467148, -866784920),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(97, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 98. The third tail test, choosing step 5.
	 */
	private static int invoke93() {
		LinkageCell cell = LinkageCell.cells.get(98);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(98,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature5(),
								2, 2,
								"",
								"",
								"",
								-604629111, 12264495,
								641775366, 1108315922),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(98, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 99, int -> int. Remixes flowState on skip()'s exception path.
	 */
	private static int invoke94(int a0) {
		LinkageCell cell = LinkageCell.cells.get(99);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(99,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature6(),
								6, 0,
								"",
								"",
								"",
								-618681346, 899565956,
								-211512243, 46953677),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(99, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 100, (int, int) -> int. It sits behind ~~state - state, which is zero, so
	 * markSupported() does not call it.
	 */
	private static int invoke95(int a0, int a1) {
		LinkageCell cell = LinkageCell.cells.get(100);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(100,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature1(),
								6, 1,
								"",
								"",
								"",
								492772660, -1847742958,
								661251513, -871447615),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(100, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 101, int -> int. Paired with bitCount in markSupported()'s flowState update.
	 */
	private static int invoke96(int a0) {
		LinkageCell cell = LinkageCell.cells.get(101);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(101,
						LinkageCell.link(bootstrap4(), MethodHandles.lookup(), "", signature6(),
								6, 2,
								"",
								"",
								"",
								-1184739974, -527223041,
								1377832888, -2066500733),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(101, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 102, () -> int. Supplies the seed in available().
	 */
	private static int invoke97() {
		LinkageCell cell = LinkageCell.cells.get(102);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(102,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								-718226077, 298543957,
								622979772, 166484295),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(102, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 103, int -> Integer. The (Integer) cast must match signature20 exactly for invokeExact;
	 * available() guards the call with a test that is zero.
	 */
	private static Integer invoke98(int a0) {
		LinkageCell cell = LinkageCell.cells.get(103);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(103,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature20(),
								6, 1,
								"",
								"",
								"",
								329892774, 2127131208,
								-1872126191, 282499790),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(103, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * int -> Integer, a boxed result, unlike the other int-returning types in this class.
	 */
	private static MethodType signature20() {
		Class<?>[] params = {int.class};
		return MethodType.methodType(Integer.class, params);
	}

	/**
	 * Slot 104, () -> int. Called once by available(), and its result is discarded.
	 */
	private static int invoke99() {
		LinkageCell cell = LinkageCell.cells.get(104);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(104,
						LinkageCell.link(bootstrap3(), MethodHandles.lookup(), "", signature5(),
								2, 1,
								"",
								"",
								"",
								-2052421346, -1973851786,
								-623374450, -760655004),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(104, null, error);
			}
		}
		try {
			return (int) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Slot 105, the highest index in use, which is why cells has length 106. available() asks the
	 * stream returned here for its count.
	 */
	private static InputStream invoke100(HexInputStream a0) {
		LinkageCell cell = LinkageCell.cells.get(105);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(105,
						LinkageCell.link(bootstrap2(), MethodHandles.lookup(), "", signature7(),
								1, 0,
								"",
								"",
								"",
								-1747254037, -540741126,
								-260511736, -1992446502),null);
			} catch (LinkageError error) {
				cell = LinkageCell.keep(105, null, error);
			}
		}
		try {
			return (InputStream) ((CallSite) cell.get()).getTarget().invokeExact(a0);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Caches linked call sites and bootstrap handles, or the error raised
	 * while linking them, one cell per site.
	 */
	private static final class LinkageCell {
		/**
		 * One slot per helper and bootstrap handle, with indices 0 to 105, so a new site needs an
		 * unused index and a longer array. The atomic array makes a cell stored by one thread
		 * visible to the others.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(106);
		/**
		 * Either the linked CallSite or MethodHandle, or null when error holds the linking failure
		 * instead.
		 */
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet from null means the first stored cell wins. If two threads link the same
		 * slot at once, the later result is discarded and both return the stored cell.
		 */
		static LinkageCell keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return cells.get(index);
		}

		/**
		 * A cached error is rethrown as the same object each time, so its stack trace points to
		 * the first failed link rather than to the current call.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * args has the shape of a bootstrap call: args[0] is the Lookup, args[1] the name and
		 * args[2] the MethodType the site must have. A target of a different type fails here with
		 * WrongMethodTypeException, which the handlers below wrap, so the helper caches a
		 * BootstrapMethodError.
		 */
		static Object link(MethodHandle bootstrap, Object... args) {
			try {
				Object site = bootstrap.invokeWithArguments(args);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) site).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error error) {
				// Errors from the bootstrap pass through unwrapped. Everything else, including the
				// ClassCastException and WrongMethodTypeException above, becomes a
				// BootstrapMethodError, which the invoke helpers catch as a LinkageError and
				// cache.
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2])
						.invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise
		 * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
		 * IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and any other reflective
		 * exception maps to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return (LinkageError) error.getCause();
			}
			LinkageError converted = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				converted = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				converted = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				converted = new NoSuchFieldError(error.getMessage());
			}
			// The original exception's own cause is preferred when present, so the chain skips the
			// reflective wrapper.
			converted.initCause(error.getCause() == null ? error : error.getCause());
			return converted;
		}

		/**
		 * The cast to T is erased, so any Throwable, checked ones included, leaves this method
		 * unchanged without a throws clause. The RuntimeException return type only lets callers
		 * write throw pass(...); nothing is ever returned.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
}

/*
 * Implements the three LinkedListener callbacks and the constructor check by sending every
 * computed int, boolean and exception message through call sites that are linked on first use.
 * Each private helper owns one slot of the shared CallSiteCache array. On its first call it
 * resolves a bootstrap handle, invokes it to build a CallSite, and stores either the site or the
 * LinkageError. From then on it invokes that site's target. Message helpers link through this
 * class's bootstrap method, which decodes text with the static key; the other helpers link through
 * handles found on CallSiteFactory. The static seed is read by all three callbacks and replaced by
 * onTypeThree.
 */
package app.handler;

import app.context.LinkedEvent;

import app.listener.LinkedListener;

import app.runtime.CallSiteFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class AbstractHandler implements LinkedListener {

  /**
   * Starts as the low 32 bits of nanoTime when the class initializes, so its first value differs
   * between runs; onTypeThree later replaces it.
   */
  private static int seed = (int) System.nanoTime();
  /**
   * Since + binds tighter than ^, this is 13516 (7210 + 6306) XORed with the hex constant and with
   * the hash of the class's binary name, so moving or renaming the class changes the key and with
   * it every string that bootstrap decodes.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private static int key = 7210 + 6306 ^ 0xff1e8f08 ^ AbstractHandler.class.getName().hashCode();

  public AbstractHandler() {
    // The int result is discarded, but the call still links slot 0 and runs its target, so any
    // failure there aborts construction.
    constructionProbe(null);
    // The non-short-circuit | runs both classProbe and constructionMix even when the first is
    // already true; Math.abs(0) adds nothing, so construction fails exactly when the probe is true
    // or the mix of 0 is nonzero.
    if (((classProbe(Thread.class) ? 1 : 0) | constructionMix(0) | Math.abs(0)) != 0) {
      throw new IllegalStateException(constructionMessage());
    }
  }

  @Override
  public void onTypeOne(final LinkedEvent event) {
    final int x = seed;
    final int y = seed;
    // The message is only linked and decoded when this check fails.
    if (typeOneMix(0) != 0) {
      throw new IllegalStateException(typeOneMessage());
    }
    // Because ~seed equals -seed - 1, this sum is 0 for every int, including Integer.MIN_VALUE,
    // where MIN + MAX wraps to -1 and adding 1 gives 0.
    if (seed + ~seed + 1 != 0) {
      throw new IllegalStateException(typeOneCheckMessage());
    }
  }

  @Override
  public void onTypeThree(final LinkedEvent event) {
    try {
      int value = typeThreeStart();
      // ~~value equals value and String is not an interface, so both sides are false and value
      // reaches typeThreeMix unchanged; | still evaluates both sides.
      if (~~value - value != 0 | (String.class.isInterface() == true)) {
        value = Integer.bitCount(value ^ value);
      }
      int x = seed;
      // + and - bind tighter than ^, and bitCount(~v) is 32 - bitCount(v), so the right operand is
      // mix(v) - bitCount(v); for v = 5 (binary 101) that is mix(5) + 30 - 32 = mix(5) - 2, XORed
      // with typeThreeBase().
      seed = typeThreeBase() ^ typeThreeMix(value) + Integer.bitCount(~value) - 32;
    } catch (AssertionError t) {
      // Reversing twice gives seed back; the assignment above is the last step, so an error thrown
      // earlier leaves seed at its value from before this call.
      typeThreeFailure(Integer.reverse(Integer.reverse(seed)));
      throw t;
    }
  }

  @Override
  public void onTypeTwo(final LinkedEvent event) {
    int x = seed;
    IllegalAccessError t = null;
    // This block only reads a static int, so t stays null and the main branch below runs.
    try {
      int y = seed;
    } catch (IllegalAccessError u) {
      t = u;
    }
    if (t == null) {
      // The probe gets an empty list, and a nonzero answer makes x go through typeTwoMix before it
      // is used.
      if (listProbe(Collections.emptyList()) != 0) {
        x = typeTwoMix(x);
      }
      try {
        // highestOneBit(0) is 0 and min(x, x) - x is 0, so this path skips the throw and returns.
        if (Integer.highestOneBit(0) == 0) {
          if (Integer.min(x, x) - x != 0) {
            throw new RuntimeException(typeTwoMessage());
          }
          // x ^ x is 0, so the stored value is exactly typeTwoBase().
          typeTwoStore(typeTwoBase() ^ (x ^ x));
          return;
        }
      } catch (IllegalAccessError u) {
        // An IllegalAccessError from typeTwoMessage, typeTwoBase or typeTwoStore lands here,
        // including one that a cache slot replays from a failed link.
        t = u;
      }
      if (t == null) {
        // Reached only when the block above neither returned nor caught an IllegalAccessError.
        throw new AssertionError(typeTwoAssertMessage());
      }
    }
    int z = seed;
    // z & ~z is 0, so the failure helper receives the current seed before the captured error is
    // rethrown.
    typeTwoFailure(z & ~z | seed);
    throw t;
  }

  // Decodes the constant string bound to a call site.
  private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type, final String data, final int p, final int s, final int o) {
    // Each char is XORed with key, with i*p, with i>>s and with mask = length*o; with p=2, s=3,
    // o=18 and a 10-char input, mask is 180, and char 5 is XORed with key, 10, 0 and 180. XOR
    // undoes itself, so the same parameters reverse the transform.
    char[] buffer = data.toCharArray();
    int size = buffer.length;
    int mask = size * o;
    for (int i = 0; i < size; i++) {
      char ch = buffer[i];
      buffer[i] = (char) (ch ^ key ^ (i * p) ^ (i >> s) ^ mask);
    }
    String plain = new String(buffer);
    // The target takes no arguments and returns String, which matches stringType(); site() checks
    // this against args[2].
    return new ConstantCallSite(MethodHandles.constant(String.class, plain));
  }

  private static int constructionProbe(final java.lang.Object argument) {
    // The slot is read without locking; if two threads both find it empty, both link, but keep
    // lets only the first result in and both go on with it.
    CallSiteCache cached = CallSiteCache.cells.get(0);
    if (cached == null) {
      try {
        // The arguments after the handle follow bootstrapType(): lookup, name, the target type,
        // two ints, three strings and four ints. bootstrapHandle() runs inside this try, so a
        // LinkageError stored for its slot is also stored in slot 0.
        cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(), 6, 2, "", "", "", 1513171570, 1517775503, -1495500919, 596091244), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(0, null, cxe);
      }
    }
    try {
      // invokeExact needs the static call type to match the target exactly (Object to int), hence
      // the casts; any throwable from get() or the target goes through pass unchanged.
      return (int) ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    // Slots 1, 3, 5 and 17 each cache their own lookup of a CallSiteFactory method with
    // bootstrapType(); each is resolved and cached independently on first use.
    CallSiteCache cached = CallSiteCache.cells.get(1);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException roe) {
        // Reflective exceptions are mapped to a LinkageError so the slot can hold them as its
        // error.
        cached = CallSiteCache.keep(1, null, CallSiteCache.failure(roe));
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(1, null, cxe);
      }
    }
    return (java.lang.invoke.MethodHandle) cached.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    // Twelve entries, in the same order as the arguments passed to site(); findStatic fails if
    // CallSiteFactory declares no static method of this exact type.
    Class<?>[] types = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, int.class, int.class,
      java.lang.String.class, java.lang.String.class, java.lang.String.class, int.class, int.class, int.class,
      int.class};
    return MethodType.methodType(java.lang.invoke.CallSite.class, types);
  }

  private static java.lang.invoke.MethodType objectToIntType() {
    Class<?>[] types = {java.lang.Object.class};
    return MethodType.methodType(int.class, types);
  }

  private static boolean classProbe(java.lang.Class argument) {
    CallSiteCache cached = CallSiteCache.cells.get(2);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(2, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", classToBooleanType(), 5, 1, "", "", "", -1337282525, -260979944, -313691793, 1346334289), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(2, null, cxe);
      }
    }
    try {
      // The constructor rejects construction when this returns true.
      return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle factoryHandle() {
    CallSiteCache cached = CallSiteCache.cells.get(3);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException roe) {
        cached = CallSiteCache.keep(3, null, CallSiteCache.failure(roe));
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(3, null, cxe);
      }
    }
    return (java.lang.invoke.MethodHandle) cached.get();
  }

  private static java.lang.invoke.MethodType classToBooleanType() {
    Class<?>[] types = {java.lang.Class.class};
    return MethodType.methodType(boolean.class, types);
  }

  private static int constructionMix(final int argument) {
    CallSiteCache cached = CallSiteCache.cells.get(4);
    if (cached == null) {
      try {
        // Same bootstrap argument layout as slot 0, here with the int-to-int target type and the
        // parameter values 6 and 0.
        cached = CallSiteCache.keep(4, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "", -1291690178, 1199166285, 1386985856, 1922389076), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(4, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle mixerHandle() {
    CallSiteCache cached = CallSiteCache.cells.get(5);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(5, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException roe) {
        cached = CallSiteCache.keep(5, null, CallSiteCache.failure(roe));
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(5, null, cxe);
      }
    }
    return (java.lang.invoke.MethodHandle) cached.get();
  }

  private static java.lang.invoke.MethodType intToIntType() {
    Class<?>[] types = {int.class};
    return MethodType.methodType(int.class, types);
  }

  private static java.lang.String constructionMessage() {
    CallSiteCache cached = CallSiteCache.cells.get(6);
    if (cached == null) {
      try {
        // The decoder takes fewer arguments: lookup, name, type, the encoded data, and p, s, o (2,
        // 3, 18 here) for bootstrap.
        cached = CallSiteCache.keep(6, CallSiteCache.site(decoderHandle(), MethodHandles.lookup(), "", stringType(), "", 2, 3, 18), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(6, null, cxe);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle decoderHandle() {
    CallSiteCache cached = CallSiteCache.cells.get(7);
    if (cached == null) {
      try {
        // Unlike the other handle helpers, this one finds this class's own bootstrap method,
        // looked up by decoderType().
        cached = CallSiteCache.keep(7, MethodHandles.lookup().findStatic(AbstractHandler.class, "bootstrap", decoderType()), null);
      } catch (ReflectiveOperationException roe) {
        cached = CallSiteCache.keep(7, null, CallSiteCache.failure(roe));
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(7, null, cxe);
      }
    }
    return (java.lang.invoke.MethodHandle) cached.get();
  }

  private static java.lang.invoke.MethodType decoderType() {
    // Seven entries, matching bootstrap's parameters and the arguments each message helper passes.
    Class<?>[] types = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.String.class, int.class,
      int.class, int.class};
    return MethodType.methodType(java.lang.invoke.CallSite.class, types);
  }

  private static java.lang.invoke.MethodType stringType() {
    Class<?>[] types = {};
    return MethodType.methodType(java.lang.String.class, types);
  }

  private static int typeOneMix(final int argument) {
    CallSiteCache cached = CallSiteCache.cells.get(8);
    if (cached == null) {
      try {
        // onTypeOne calls this with 0 and throws when the result is nonzero.
        cached = CallSiteCache.keep(8, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "", 549588915, 1432429655, -1851714184, -1014631483), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(8, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.String typeOneMessage() {
    CallSiteCache cached = CallSiteCache.cells.get(9);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(9, CallSiteCache.site(decoderHandle(), MethodHandles.lookup(), "", stringType(), "", 4, 3, 6), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(9, null, cxe);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.String typeOneCheckMessage() {
    CallSiteCache cached = CallSiteCache.cells.get(10);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(10, CallSiteCache.site(decoderHandle(), MethodHandles.lookup(), "", stringType(), "", 6, 3, 12), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(10, null, cxe);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static int typeThreeStart() {
    CallSiteCache cached = CallSiteCache.cells.get(11);
    if (cached == null) {
      try {
        // The target takes no arguments, so the call below passes none.
        cached = CallSiteCache.keep(11, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -752428708, -487451109, 1645639244, -1765825142), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(11, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodType intType() {
    Class<?>[] types = {};
    return MethodType.methodType(int.class, types);
  }

  private static int typeThreeBase() {
    CallSiteCache cached = CallSiteCache.cells.get(12);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(12, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -2098923003, 1020809425, -1642539439, -1456663586), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(12, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static int typeThreeMix(final int argument) {
    CallSiteCache cached = CallSiteCache.cells.get(13);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(13, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "", 1197153001, -1435085300, 756265030, 14447152), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(13, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static void typeThreeFailure(final int argument) {
    CallSiteCache cached = CallSiteCache.cells.get(14);
    if (cached == null) {
      try {
        // A void target must be invoked as a bare statement, so the call below has no cast.
        cached = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 2, "", "", "", 336852355, -1209151636, -299269378, -1622281512), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(14, null, cxe);
      }
    }
    try {
      ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodType intToVoidType() {
    Class<?>[] types = {int.class};
    return MethodType.methodType(void.class, types);
  }

  private static int listProbe(final java.util.List argument) {
    CallSiteCache cached = CallSiteCache.cells.get(15);
    if (cached == null) {
      try {
        // onTypeTwo passes an empty list; a nonzero result makes it mix x.
        cached = CallSiteCache.keep(15, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", listToIntType(), 9, 1, "", "", "", 1157016480, 1819587193, 1417284681, -334852671), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(15, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodType listToIntType() {
    Class<?>[] types = {java.util.List.class};
    return MethodType.methodType(int.class, types);
  }

  private static int typeTwoMix(final int argument) {
    CallSiteCache cached = CallSiteCache.cells.get(16);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(16, CallSiteCache.site(binderHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", -607056930, 819012039, 2073816978, -1690422870), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(16, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle binderHandle() {
    CallSiteCache cached = CallSiteCache.cells.get(17);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(17, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException roe) {
        cached = CallSiteCache.keep(17, null, CallSiteCache.failure(roe));
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(17, null, cxe);
      }
    }
    return (java.lang.invoke.MethodHandle) cached.get();
  }

  private static java.lang.String typeTwoMessage() {
    CallSiteCache cached = CallSiteCache.cells.get(18);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(18, CallSiteCache.site(decoderHandle(), MethodHandles.lookup(), "", stringType(), "", 6, 3, 30), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(18, null, cxe);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static void typeTwoStore(final int argument) {
    CallSiteCache cached = CallSiteCache.cells.get(19);
    if (cached == null) {
      try {
        // Stores through a void int target; onTypeTwo passes typeTwoBase() here.
        cached = CallSiteCache.keep(19, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 0, "", "", "", -1668726814, 1274323138, 1097928423, 1297668027), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(19, null, cxe);
      }
    }
    try {
      ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static int typeTwoBase() {
    CallSiteCache cached = CallSiteCache.cells.get(20);
    if (cached == null) {
      try {
        // The no-argument int target supplies the value that onTypeTwo hands to typeTwoStore.
        cached = CallSiteCache.keep(20, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", -14087226, 1431037474, 1111403001, -1847089282), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(20, null, cxe);
      }
    }
    try {
      return (int) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static java.lang.String typeTwoAssertMessage() {
    CallSiteCache cached = CallSiteCache.cells.get(21);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(21, CallSiteCache.site(decoderHandle(), MethodHandles.lookup(), "", stringType(), "", 4, 4, 24), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(21, null, cxe);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cached.get()).getTarget().invokeExact();
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static void typeTwoFailure(final int argument) {
    CallSiteCache cached = CallSiteCache.cells.get(22);
    if (cached == null) {
      try {
        // onTypeTwo calls this with seed just before rethrowing the IllegalAccessError it caught.
        cached = CallSiteCache.keep(22, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 0, "", "", "", -1215070499, 2041602942, -1018141571, 1615867448), null);
      } catch (LinkageError cxe) {
        cached = CallSiteCache.keep(22, null, cxe);
      }
    }
    try {
      ((CallSite) cached.get()).getTarget().invokeExact(argument);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  // Links each slot once and keeps either the result or the linkage error.
  private static final class CallSiteCache {
    /**
     * Twenty-three slots, indices 0 to 22, one per helper; two helpers sharing an index would make
     * the second reuse whatever the first linked.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(23);

    final Object value;
    final LinkageError error;

    /**
     * In every shown call, exactly one of value and error is non-null.
     */
    CallSiteCache(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(final int id, final Object value, final LinkageError error) {
      // compareAndSet only fills an empty slot, so the first stored entry wins and every caller
      // returns that entry, not necessarily its own.
      cells.compareAndSet(id, null, new CallSiteCache(value, error));
      return cells.get(id);
    }

    Object get() {
      // A stored error is thrown again on each later use, so a slot that failed to link never
      // retries.
      if (error != null) {
        throw error;
      }
      return value;
    }

    static java.lang.Object site(final MethodHandle bootstrap, final java.lang.Object... args) {
      try {
        // invokeWithArguments spreads the array onto the handle's parameters and unboxes the
        // Integer values to the int parameters.
        final java.lang.Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        // args[2] is always the target MethodType, so a site of any other type is rejected before
        // it is cached.
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error ee) {
        // Errors, including LinkageError and BootstrapMethodError, pass through unchanged; other
        // throwables are wrapped in BootstrapMethodError.
        throw ee;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static java.lang.Object constant(final MethodHandle bootstrap, final java.lang.Object... args) {
      try {
        // Requires at least two parameters, the first being Lookup, or fails at once with
        // BootstrapMethodError.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // identity for the class in args[2] converts the bootstrap result to that class, so a
        // value of another type fails with ClassCastException, which is then wrapped.
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error ee) {
        throw ee;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(final ReflectiveOperationException roe) {
      // A LinkageError cause is returned as is; otherwise the default is
      // IncompatibleClassChangeError, replaced by the more specific error that matches the
      // exception's kind.
      if (roe.getCause() instanceof LinkageError) {
        return (LinkageError) roe.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
      if (roe instanceof IllegalAccessException) {
        error = new IllegalAccessError(roe.getMessage());
      }
      if (roe instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(roe.getMessage());
      }
      if (roe instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(roe.getMessage());
      }
      // The new error's cause is the original cause if there is one, else the reflective exception
      // itself.
      error.initCause(roe.getCause() == null ? roe : roe.getCause());
      return error;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(final Throwable cause) throws T {
      // The cast to T is erased, so any throwable, checked or not, is rethrown unchanged; the
      // method never returns, and its RuntimeException return type lets callers write throw
      // pass(t).
      throw (T) cause;
    }
  }
}

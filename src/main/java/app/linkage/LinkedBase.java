/*
 * Handles three mode-listener callbacks by calling private static helpers, each of which links a
 * call site or method handle on its first use and then invokes it. Every helper follows the same
 * path: it reads its own slot in the shared CallSiteLinkage.cells array and, if the slot is empty,
 * builds the value through a bootstrap handle and publishes it with keep. keep stores either the
 * built value or the LinkageError met while building it. Text helpers go through the local
 * bootstrap, which XORs a stored string with a key made from seed and three integers and wraps the
 * result in a constant call site. The other helpers go through handles looked up on
 * CallSiteFactory. Because failures are cached as well, a slot that failed to link throws the same
 * error on every later call instead of retrying.
 */
package app.linkage;

import app.ui.events.ModeEvent;

import app.ui.listeners.ModeListener;

import app.runtime.CallSiteFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Abstract listener whose callbacks use only static state, so every instance of every subclass
 * shares the same cached linkages and the same startTime.
 */
public abstract class LinkedBase implements ModeListener {
    // seed is mixed into the decoding of the stored text
    private static int seed = 19129 + 291 ^ 0xb70ce1f3 ^ LinkedBase.class.getName().hashCode(), startTime;

    // Set once at class-loading time
    static {
        // nanoTime has an arbitrary origin, so this value differs from run to run; the int cast
        // keeps only its low 32 bits.
        startTime = (int) System.nanoTime();
    }

    public LinkedBase() {
        if (new Object() instanceof Runnable)
            throw new IllegalArgumentException(getText());
    }

    /**
     * On the first event, getCount links slot 2 through linkerHandle, so any linking failure
     * surfaces here as an unchecked throw from this callback.
     */
    @Override
    public void onTypeOne(ModeEvent evt) {
        int count = getCount();
        int time = startTime;
        if ((0x11 | ~17) + 1 != 0) {
            combine(mix(count, count), count);
        }
             Integer.bitCount(time &~time);
    }

    /**
     * The order matters for first use: slots 6 and 8 are linked before the check, and slots 10,
     * 11, 13 and 16 are linked while the condition and the store argument are evaluated.
     */
    @Override
    public void onTypeTwo(ModeEvent evt) {
        try {
            int val;
            val = getValue();
            // The returned value is discarded, but the call still links slot 8 and runs its
            // target.
            getStamp();
            if ((xorPair(7,7) | callerClass(MethodHandles.lookup()).getName().hashCode() ^ callerLookup().lookupClass() .getName().hashCode() | Integer.min(val, val) - val) != 000)
            throw new RuntimeException(getOtherText());
        store((startTime ^ mixXor(val, val)));
        } catch (AssertionError error) {
            int stat = getStatus();
            Integer.bitCount(stat ^ stat);
            throw error;
        }
    }

    @Override
    public void onTypeThree(ModeEvent evt) {
        // getMode links slot 18 through factoryHandle, and isThreadType links slot 19 through
        // linkerHandle; both are linked on the first call to this callback.
        int mode2 = getMode();
        if (isThreadType(Thread.class)) {
            int n=((mode2&mode2)<<mode2<<mode2<<mode2);
        }
        int time = startTime;
    }

    /**
     * Only encrypted, step, shift and offset affect the result; lookup, name and type are accepted
     * so that the signature matches bootstrapType and the handle can be used by
     * CallSiteLinkage.site.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name,
                                      MethodType type, String encrypted,
                                      int step, int shift, int offset) {
        // Decrypt the stored text:
        char[] chars = encrypted.toCharArray();
        int len = chars.length;
        // Because t scales with the length, the same input with the same parameters but a
        // different length gets a different key for every char.
        int t = len * offset;
        for (int i = 0; i < len; i++) {
            int ci = chars[i];
            // Java binds * and >> tighter than ^, so the key is seed ^ (i*step) ^ (i>>shift) ^ t.
            // For example, with i=3, step=12 and shift=1 the middle terms are 36 and 1. The (char)
            // cast then uses only the key's low 16 bits. Since XOR is its own inverse, running the
            // loop twice with the same parameters gives back the input.
            int key = seed ^ i * step ^ i >> shift ^ t;
            chars[i] = (char) (ci ^ key);
        }

        // Reconstitute the text:
        String decrypted = new String(chars);

        // The target is a constant of type ()String, which equals noArgsStringType, so the type
        // check in site passes and every later invoke returns the same String.
        return new ConstantCallSite(MethodHandles.constant(String.class, decrypted));
    }

    /**
     * Slot 0 caches the call site for this text; once it is linked, later calls skip linking and
     * only invoke the target.
     */
    private static String getText() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(0,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 0xc, 1, 0xd),
                    null
                );
            } catch (LinkageError e) {
                // A failure is stored rather than thrown, so link.get below rethrows it now and on
                // every later call.
                link = CallSiteLinkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact needs the call's shape to equal the target type exactly: no arguments
            // and a String result. The (String) cast supplies that result type, and without it the
            // call would fail with WrongMethodTypeException.
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            // pass rethrows the original throwable unwrapped, including checked ones, and the
            // throw lets the compiler see that the method ends here.
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 1 caches the handle to this class's private bootstrap; the lookup is created inside
     * this class, so it has the private access that findStatic needs.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(1,
                    MethodHandles.lookup().findStatic(LinkedBase.class, "bootstrap", bootstrapType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                // findStatic reports problems as checked exceptions; failure turns them into a
                // LinkageError so they fit the cell's error field.
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * The parameter list must match bootstrap exactly. Otherwise findStatic throws
     * NoSuchMethodException, which is cached in slot 1 as a NoSuchMethodError.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class,
            String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, types);
    }
    private static MethodType noArgsStringType() {
        Class<?>[] p = {};
        return MethodType.methodType(String.class, p);
    }

    /**
     * Slot 2; the arguments after the type are passed in the order siteFactoryType declares: two
     * ints, three Strings, then four ints.
     */
    private static int getCount() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(2,
                    CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", noArgsIntType(), 2, 2, "", "", "", -1155022269, -870144452, 1079343626, -763958695),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(2, null, e);
            }
        }

        try {
            // The (int) cast and empty argument list match noArgsIntType, as invokeExact requires.
            return (int) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * linkerHandle, factoryHandle, bootHandle and mixerHandle each look up the same
     * CallSiteFactory method with the same type, but each caches it in its own slot (3, 7, 9 and
     * 12), so each is linked and can fail independently.
     */
    private static MethodHandle linkerHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(3,
                    MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteFactoryType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                link = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(3, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Twelve parameters: Lookup, name and MethodType, then the eight per-site constants the
     * helpers pass in order.
     */
    private static MethodType siteFactoryType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class,
            int.class, int.class, String.class, String.class, String.class,
            int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, types);
    }
    private static MethodType noArgsIntType() {
        Class<?>[] p = {};
        return MethodType.methodType(int.class, p);
    }

    /**
     * Slot 4; the target must have type (int,int)int, as intPairType gives, both for the check in
     * site and for the invokeExact below.
     */
    private static int combine(int n, int m) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(4,
                    CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", intPairType(), 6, 2, "", "", "", -2002111487, 92355628, 392972504, 212505476),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(4, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(n, m);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }
    private static MethodType intPairType() {
        Class<?>[] p = {int.class, int.class};
        return MethodType.methodType(int.class, p);
    }

    /**
     * Slot 5; it is linked like combine, with the same type but its own constants.
     */
    private static int mix(int n, int m) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(5,
                    CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", intPairType(), 6, 2, "", "", "", -664914428, 176424217, 305317015, -436627834),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(5, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(n, m);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 6 is built through factoryHandle rather than linkerHandle.
     */
    private static int getValue() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(6,
                    CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", noArgsIntType(), 2, 1, "", "", "", 1379620211, 1335823868, 2089033914, 258637606),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(6, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static MethodHandle factoryHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(7,
                    MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteFactoryType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                link = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(7, null, e);
            }
        }
        return (MethodHandle) link.get();
    }


    /**
     * Slot 8 is built through bootHandle.
     */
    private static int getStamp() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(8,
                    CallSiteLinkage.site(bootHandle(), MethodHandles.lookup(), "", noArgsIntType(), 2, 3, "", "", "", -359097813, -288785948, -2052532994, 584075884),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(8, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static MethodHandle bootHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(9,
                    MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteFactoryType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                link = CallSiteLinkage.keep(9, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(9, null, e);
            }
        }
        return (MethodHandle) link.get();
    }


    /**
     * Slot 10 is built through bootHandle with intPairType.
     */
    private static int xorPair(int x, int y) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(10,
                    CallSiteLinkage.site(bootHandle(), MethodHandles.lookup(), "", intPairType(), 6, 3, "", "", "", 257928487, 644768786, 1281704445, 206100485),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(10, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(x, y);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 11; the target takes a Lookup and returns Class, so the raw (Class) cast matches
     * lookupToClassType for invokeExact.
     */
    private static Class callerClass(MethodHandles.Lookup lookup) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(11);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(11,
                    CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", lookupToClassType(), 5, 0, "", "", "", -558300816, 1270445683, 1444624058, 965325980),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(11, null, e);
            }
        }

        try {
            return (Class) ((CallSite) link.get()).getTarget().invokeExact(lookup);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    private static MethodHandle mixerHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(12);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(12,
                    MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteFactoryType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                link = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(12, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType lookupToClassType() {
        Class<?>[] p = {MethodHandles.Lookup.class};
        return MethodType.methodType(Class.class, p);
    }

    /**
     * Slot 13; the target takes no arguments and returns a Lookup.
     */
    private static MethodHandles.Lookup callerLookup() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(13);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(13,
                    CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", noArgsLookupType(), 6, 0, "", "", "", 988864216, 1667597496, 392522127, 1908118552),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(13, null, e);
            }
        }

        try {
            return (MethodHandles.Lookup) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }
    private static MethodType noArgsLookupType() {
        Class<?>[] p = {};
        return MethodType.methodType(MethodHandles.Lookup.class, p);
    }

    /**
     * Slot 14 reuses the local bootstrap with step 5, shift 4 and offset 7, so its key differs
     * from getText's.
     */
    private static String getOtherText() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(14);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(14,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 5, 4, 7),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(14, null, e);
            }
        }

        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 15; the target type is (int)void.
     */
    private static void store(int val) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(15);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(15,
                    CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", voidIntType(), 4, 1, "", "", "", -1310226799, 1291706011, -1593664590, 404001839),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(15, null, e);
            }
        }

        // With a void target, invokeExact must be used as a plain statement with no cast, so that
        // the call shape is (int)void.
        try {
            ((CallSite) link.get()).getTarget().invokeExact(val);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }
    private static MethodType voidIntType() {
        Class<?>[] p = {int.class};
        return MethodType.methodType(void.class, p);
    }

    /**
     * Slot 16 is built through mixerHandle.
     */
    private static int mixXor(int n, int m) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(16);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(16,
                    CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", intPairType(), 6, 0, "", "", "", -873260825, 758767805, -1697954495, 205516889),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(16, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(n, m);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 17 is built through mixerHandle; it is reached only from the AssertionError handler in
     * onTypeTwo.
     */
    private static int getStatus() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(17);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(17,
                    CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", noArgsIntType(), 2, 0, "", "", "", 925083187, -2011882349, 1375951330, 171102770),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(17, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 18 is built through factoryHandle.
     */
    private static int getMode() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(18);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(18,
                    CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", noArgsIntType(), 2, 1, "", "", "", 1953774369, -653373680, 1842164889, 1150017718),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(18, null, e);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 19; the (boolean) cast and the Class argument match classToBooleanType.
     */
    private static boolean isThreadType(Class c) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(19);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(19,
                    CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", classToBooleanType(), 5, 2, "", "", "", 1577557828, -1612375544, -198221250, 858327281),
                    null
                );
            } catch (LinkageError e) {
                link = CallSiteLinkage.keep(19, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(c);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }
    private static MethodType classToBooleanType() {
        Class<?>[] p = {Class.class};
        return MethodType.methodType(boolean.class, p);
    }

    // Caches each linked call site or handle, or the error met while linking it
    private static final class CallSiteLinkage {
        /**
         * Twenty slots, indices 0 to 19, each owned by exactly one helper in the outer class; a
         * slot stays null until its first successful keep.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(20);
        /**
         * After a successful link, value holds the result and error is null; after a failure,
         * value is null and error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet from null means the first publisher wins. If threads A and B both build
         * slot 4, A's swap succeeds and B's fails, so B drops its own result and returns A's
         * entry. Every thread then sees one entry per slot.
         */
        static CallSiteLinkage keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new CallSiteLinkage(value, error));
            return cells.get(site);
        }
        /**
         * A stored error is thrown again on each call; it is the same instance each time, not a
         * new one.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * args[0] is the lookup, args[1] the name and args[2] the requested MethodType, followed
         * by the bootstrap's own constants.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A non-CallSite result raises ClassCastException, which is not an Error, so the
                // catch below wraps it in BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested type exactly; a mismatch becomes a
                // BootstrapMethodError.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters, the first being a Lookup.
                // Otherwise it is rejected before it is invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                // args[2] is treated as a Class here; invoking identity on it converts the value
                // to that type or fails, and the failure is wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * chooses the error, with IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }
        /**
         * The cast to T is erased, so the original throwable, checked or not, is thrown unwrapped.
         * The RuntimeException return type lets callers write throw pass(e).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T{
            throw (T) error;
        }
    }
}

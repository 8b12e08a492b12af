/*
 * Defines a rule that accepts a date source when the base class accepts the source's integer
 * index, and that compares equal only to another instance of the same rule. Its helper methods for
 * messages, integer checks and recording are not called directly. Each one links a call site
 * through a bootstrap method handle the first time it runs, caches the result or the linkage error
 * in its own slot of a shared atomic array, and then invokes the site's target with an exact type.
 * String sites come from a local bootstrap that XOR-decodes its argument with a key derived from
 * the class. The other sites come from static methods looked up on CallSiteFactory. A static state
 * word, seeded from the clock, is rewritten on the accept and equals paths.
 */
package callelix;

import source.DateSource;

import rules.Base;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.runtime.CallSiteFactory;

/**
 * Правило, проверяющее числовое значение источника через базовый класс.
 */
public final class CallSiteGuard extends Base {
    /**
     * If instances are serialized through the base class, changing this value makes earlier
     * serialized forms incompatible.
     */
    private static final long serialVersionUID = -5379625829658623812L;

    /**
     * Shared by all instances. It is seeded once at class initialization from the low 32 bits of
     * System.nanoTime(), so its starting value differs between runs.
     */
    private static int state = (int) System.nanoTime();

    /**
     * Key for decodeSite. It folds in the hash of the fully qualified class name, so renaming or
     * moving the class changes the key and therefore every string decodeSite produces.
     */
    private static int key = (21684 + 24255) ^ 0x61C67571
        ^ CallSiteGuard.class.getName().hashCode();

    /**
     * Passes the fixed first argument 3 and the caller's value to Base. The checks that follow
     * leave the instance unchanged.
     */
    public CallSiteGuard(final int method) {
        super(3, method);
        // Integer.rotateLeft takes its distance mod 32, so a rotation by 32 returns the input. The
        // difference is therefore always 0, this branch never throws, and assertionMessage is not
        // evaluated here.
        if (Integer.rotateLeft(method, 32) - method != 0) {
            throw new AssertionError(assertionMessage());
        }
        // Evaluating compare links slots 2 and 3 on the first construction, so a linkage failure
        // there makes the constructor throw. The signum call below does not touch the instance.
        if (compare(42, 42) != 0) {
            Integer.signum(method);
        }
    }

    /**
     * A source whose getIndex throws any Exception is rejected with false instead of propagating.
     * Errors, and exceptions from the linked helpers, still reach the caller.
     */
    @Override
    public boolean accepts(final DateSource date) {
        // Linked through slot 4 on the first call. Its value only feeds the state update at the
        // end.
        final int start = startCount();
        try {
            // The returned int is ignored; only an exception from the linked site matters here.
            checkState();
        } catch (IllegalStateException ex) {
            // Precedence gives (state & ~state) | state, which is 0 | state, so state keeps its
            // value before the exception is rethrown.
            state = state & ~state | state;
            throw ex;
        }
        final int value;
        try {
            // Read once into a final local, so the value checked below is exactly the one obtained
            // here.
            value = date.getIndex();
        } catch (Exception ex) {
            return false;
        }
        try {
            // Integer.signum(0) is 0, so this condition is false and errorMessage is not linked on
            // this path.
            if (0 != Integer.signum(0)) {
                throw new RuntimeException(errorMessage());
            }
        } catch (IllegalStateException ex) {
            state = state & ~state | state;
            throw ex;
        }
        // Base alone decides acceptance; the state update below does not affect the returned
        // value.
        final boolean yes = super.acceptsValue(value);
        // For any int, bitCount(x) + bitCount(~x) is 32, so the XOR operand is 32 - 0x20 = 0. For
        // example, start = 5 gives 2 + 30 - 32 = 0.
        state ^= Integer.bitCount(start) + Integer.bitCount(~start) - 0x20;
        return yes;
    }

    /**
     * Returns true only for another CallSiteGuard that Base.equals also accepts. Null and other
     * types give false after takeValue is passed through record.
     */
    @Override
    public boolean equals(final Object cmp) {
        try {
            final int begin = beginCount();
            // check(0) comes from a factory-linked site. A non-zero result aborts with an
            // IllegalStateException whose message comes from slot 10.
            if (0 != check(0)) {
                throw new IllegalStateException(illegalStateMessage());
            }
            if (!(cmp instanceof CallSiteGuard)) {
                // & binds tighter than ^, so begin & ~begin is 0 and record receives takeValue()
                // unchanged. For example, begin = 6 gives 6 & ~6 = 0.
                record(takeValue() ^ begin & ~begin);
                return false;
            }
            final boolean yes = super.equals(cmp);
            // begin ^ begin is 0, so state is unchanged.
            state ^= begin ^ begin;
            return yes;
        } catch (final InternalError ex) {
            // Arguments are evaluated innermost first: currentValue, then transformB, then
            // transformA. The InternalError is rethrown after recordFailure returns, unless
            // recordFailure throws first.
            recordFailure(transformA(transformB(currentValue())));
            throw ex;
        }
    }

    // Bootstrap for string constants: XOR-decodes the static argument once per call site.
    private static CallSite decodeSite(final MethodHandles.Lookup lookup, final String name, final MethodType type,
                                       final String encoded, final int step, final int shift, final int seed) {
        // toCharArray returns a new array, so the edits below leave the argument string itself
        // untouched.
        final char[] chars = encoded.toCharArray();
        final int length = chars.length;
        // mask is the same for every position. int multiplication wraps on overflow, and the XOR
        // works on whatever bits result.
        final int mask = length * seed;
        for (int index = 0; index < length; index++) {
            // Multiplication and shift bind tighter than ^, so each char is XORed with key ^
            // (index * step) ^ (index >> shift) ^ mask and narrowed to 16 bits by the compound
            // assignment. With step 7 and shift 2, index 5 contributes 35 ^ 1. Applying the same
            // operation twice restores the input.
            chars[index] ^= key ^ index * step ^ index >> shift ^ mask;
        }
        final String decoded = new String(chars);
        // A ConstantCallSite never changes its target, so decoding runs once per linked site and
        // later calls return the same String instance.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * Returns the string constant of slot 0, linking it through decodeSite on first use with step
     * 7, shift 2 and seed 30.
     */
    private static String assertionMessage() {
        CallLinkage cell = CallLinkage.cells.get(0);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(0,
                    CallLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringType(),
                        "", 7, 2, 30), null);
            } catch (LinkageError e) {
                // The LinkageError is cached too, so every later call rethrows the same error
                // without retrying the link.
                cell = CallLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the (String) cast to match the site type ()String exactly; any
            // other return type fails with WrongMethodTypeException.
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Resolves decodeSite once into slot 1. It uses this class's own lookup, which is what allows
     * a private method to be found.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallLinkage cell = CallLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(1, MethodHandles.lookup().findStatic(
                    CallSiteGuard.class, "decodeSite", guardBootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                // Reflective failures are converted to the matching LinkageError before caching,
                // so get() can throw them unchecked.
                cell = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallLinkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Must list decodeSite's parameters in order. Any mismatch makes findStatic fail, and that
     * failure is then cached in slot 1.
     */
    private static java.lang.invoke.MethodType guardBootstrapType() {
        final java.lang.Class<?>[] ps = {
            java.lang.invoke.MethodHandles.Lookup.class,
            java.lang.String.class,
            java.lang.invoke.MethodType.class,
            java.lang.String.class,
            int.class, int.class, int.class
        };
        return java.lang.invoke.MethodType.methodType(
            java.lang.invoke.CallSite.class, ps);
    }

    /**
     * CallLinkage.site compares the produced target's type against this ()String type.
     */
    private static java.lang.invoke.MethodType stringType() {
        final java.lang.Class<?>[] ps = {};
        return java.lang.invoke.MethodType.methodType(
            java.lang.String.class, ps);
    }

    /**
     * Delegates to the slot-2 site, which is built by the factory handle in slot 3, passing x and
     * y as ints and returning an int.
     */
    private static int compare(final int x, final int y) {
        CallLinkage cell = CallLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(2,
                    CallLinkage.site(linkerHandle(),
                        MethodHandles.lookup(), "",
                        intPairType(),
                        6, 2, "",
                        "", "", -1388873041, -1104677727, 1805572867, -1836178051), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(2, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(x, y);
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slots 3, 5 and 14 each look up the same CallSiteFactory method with bootstrapType but cache
     * it separately, so each lookup runs at most once per slot.
     */
    private static java.lang.invoke.MethodHandle linkerHandle() {
        CallLinkage cell = CallLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(3, MethodHandles.lookup().findStatic(
                    CallSiteFactory.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                cell = CallLinkage.keep(3, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallLinkage.keep(3, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Mirrors the argument list that the factory-linked helpers give to CallLinkage.site: lookup,
     * name, site type, two ints, three Strings and four ints. The method returns a CallSite.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        final java.lang.Class<?>[] ps = {
            java.lang.invoke.MethodHandles.Lookup.class,
            java.lang.String.class,
            java.lang.invoke.MethodType.class,
            int.class, int.class,
            java.lang.String.class, java.lang.String.class,
            java.lang.String.class,
            int.class, int.class, int.class, int.class
        };
        return java.lang.invoke.MethodType.methodType(
            java.lang.invoke.CallSite.class, ps);
    }

    private static java.lang.invoke.MethodType intPairType() {
        final java.lang.Class<?>[] ps = { int.class, int.class };
        return java.lang.invoke.MethodType.methodType(int.class, ps);
    }

    /**
     * Slot 4, linked via the slot-5 handle with the ints 2 and 0. Returns the site's int.
     */
    private static int startCount() {
        CallLinkage cell = CallLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(4,
                    CallLinkage.site(mixerHandle(),
                        MethodHandles.lookup(), "",
                        intNoArgType(), 2, 0,
                        "", "", "", 1103342095, 472402742, -867754205, 921809481), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(4, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    private static java.lang.invoke.MethodHandle mixerHandle() {
        CallLinkage cell = CallLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(5, MethodHandles.lookup().findStatic(
                    CallSiteFactory.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                cell = CallLinkage.keep(5, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallLinkage.keep(5, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Integer.TYPE is int.class, so this is the type ()int.
     */
    private static java.lang.invoke.MethodType intNoArgType() {
        final java.lang.Class<?>[] ps = {};
        return java.lang.invoke.MethodType.methodType(
            java.lang.Integer.TYPE, ps);
    }

    /**
     * Slot 6 shares the slot-3 handle with compare, but it is a separate call site with its own
     * arguments.
     */
    private static int checkState() {
        CallLinkage cell = CallLinkage.cells.get(6);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(6,
                    CallLinkage.site(linkerHandle(),
                        MethodHandles.lookup(), "",
                        intNoArgType(), 2, 2,
                        "", "", "", -470760929, 517926637, 549295633, -852757595), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(6, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 7 string constant, decoded with step 14, shift 6 and seed 5.
     */
    private static String errorMessage() {
        CallLinkage cell = CallLinkage.cells.get(7);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(7,
                    CallLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringType(),
                        "", 14, 6, 5), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 8, built the same way as startCount but with its own four ints, so it is a distinct
     * site.
     */
    private static int beginCount() {
        CallLinkage cell = CallLinkage.cells.get(8);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(8,
                    CallLinkage.site(mixerHandle(),
                        MethodHandles.lookup(), "",
                        intNoArgType(), 2, 0,
                        "", "", "", -1207693615, 1613381440, -1892994682, 1311713505), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(8, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 9. invokeExact passes x as a primitive int, which matches the site type (int)int.
     */
    private static int check(final int x) {
        CallLinkage cell = CallLinkage.cells.get(9);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(9,
                    CallLinkage.site(linkerHandle(),
                        MethodHandles.lookup(), "",
                        intToIntType(),
                        6, 2, "",
                        "", "", 1011580, -577669918, -477864126, 1131455584), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(9, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    private static java.lang.invoke.MethodType intToIntType() {
        final java.lang.Class<?>[] ps = { int.class };
        return java.lang.invoke.MethodType.methodType(int.class, ps);
    }

    /**
     * Slot 10 string constant, decoded with step 6, shift 6 and seed 1.
     */
    private static String illegalStateMessage() {
        CallLinkage cell = CallLinkage.cells.get(10);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(10,
                    CallLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringType(),
                        "", 6, 6, 1), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 11, a void site. Because the invocation is a statement, the call type is (int)void and
     * matches intToVoidType exactly.
     */
    private static void record(final int x) {
        CallLinkage cell = CallLinkage.cells.get(11);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(11,
                    CallLinkage.site(mixerHandle(),
                        MethodHandles.lookup(), "",
                        intToVoidType(), 4, 0,
                        "", "", "", -1583397268, 575690773, 391326703, 86702568), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(11, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    private static java.lang.invoke.MethodType intToVoidType() {
        final java.lang.Class<?>[] ps = { int.class };
        return java.lang.invoke.MethodType.methodType(
            java.lang.Void.TYPE, ps);
    }

    /**
     * Slot 12, linked through the slot-3 handle like checkState.
     */
    private static int takeValue() {
        CallLinkage cell = CallLinkage.cells.get(12);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(12,
                    CallLinkage.site(linkerHandle(),
                        MethodHandles.lookup(), "",
                        intNoArgType(), 2, 2,
                        "", "", "", -722816574, 508385265, -249291489, -1266864848), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(12, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 13, linked through the handle cached in slot 14.
     */
    private static void recordFailure(final int x) {
        CallLinkage cell = CallLinkage.cells.get(13);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(13,
                    CallLinkage.site(bootstrapPkgHandle(),
                        MethodHandles.lookup(), "",
                        intToVoidType(), 4, 3,
                        "", "", "", 1024711879, -737633339, -1712051604, 48863031), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(13, null, e);
            }
        }
        try {
            ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 14 caches its own copy of the same CallSiteFactory lookup as slots 3 and 5.
     */
    private static java.lang.invoke.MethodHandle bootstrapPkgHandle() {
        CallLinkage cell = CallLinkage.cells.get(14);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(14, MethodHandles.lookup().findStatic(
                    CallSiteFactory.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                cell = CallLinkage.keep(14, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallLinkage.keep(14, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Slot 15, an (int)int site from the slot-14 handle.
     */
    private static int transformA(final int x) {
        CallLinkage cell = CallLinkage.cells.get(15);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(15,
                    CallLinkage.site(bootstrapPkgHandle(),
                        MethodHandles.lookup(), "",
                        intToIntType(), 6, 3,
                        "", "", "", 1364884626, 1594447095, 118125954, -1374643130), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(15, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 16, an (int)int site from the slot-5 handle.
     */
    private static int transformB(final int x) {
        CallLinkage cell = CallLinkage.cells.get(16);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(16,
                    CallLinkage.site(mixerHandle(),
                        MethodHandles.lookup(), "",
                        intToIntType(), 6, 0,
                        "", "", "", 1653117210, 37459239, 1151655089, 1762194156), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(16, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Slot 17, the highest index the cell array holds.
     */
    private static int currentValue() {
        CallLinkage cell = CallLinkage.cells.get(17);
        if (cell == null) {
            try {
                cell = CallLinkage.keep(17,
                    CallLinkage.site(mixerHandle(),
                        MethodHandles.lookup(), "",
                        intNoArgType(), 2, 0,
                        "", "", "", 1397295871, 41899630, 1341158414, 1295552739), null);
            } catch (LinkageError e) {
                cell = CallLinkage.keep(17, null, e);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
        } catch (final java.lang.Throwable t) { throw CallLinkage.pass(t); }
    }

    /**
     * Holds one memoized linkage outcome: either a value, which is a call site or method handle,
     * or the LinkageError that stopped it.
     */
    private static final class CallLinkage {
        /**
         * One slot per helper, indices 0 to 17. A new helper needs an unused index and a larger
         * length, or the array access throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(18);

        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(final int slot, final Object value, final LinkageError error) {
            // compareAndSet keeps the first stored result. If two threads link at once, both may
            // run the bootstrap, but each receives the winner's cell from the get below.
            cells.compareAndSet(slot, null, new CallLinkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            // The same error object is rethrown on every call, so its stack trace reflects the
            // first failure.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes a bootstrap handle and applies the checks invokedynamic linking makes: the
         * result must be a CallSite whose target type equals args[2].
         */
        static Object site(final MethodHandle ctx, final Object... args) {
            try {
                final Object site = ctx.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Every caller passes its site MethodType at args[2]. A bootstrap returning a site
                // of another type is rejected here instead of failing later at invokeExact.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable e) {
                // Errors are rethrown as they are. Any other throwable, including the
                // ClassCastException and WrongMethodTypeException raised above, is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It invokes the
         * handle and passes the result through an identity handle for the class at args[2], so a
         * result not convertible to that class fails.
         */
        static Object constant(final MethodHandle ctx, final Object... args) {
            try {
                if ((ctx.type().parameterCount() < 2)
                    || (ctx.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                    .invoke((ctx.invokeWithArguments(args)));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Returns a LinkageError cause as is. Otherwise it picks the subtype matching the
         * exception class and falls back to IncompatibleClassChangeError. The checked types are
         * disjoint, so at most one override applies.
         */
        static LinkageError failure(final ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError) source.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(source.getMessage());
            if (source instanceof IllegalAccessException) {
                error = new IllegalAccessError(source.getMessage());
            }
            if (source instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(source.getMessage());
            }
            if (source instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(source.getMessage());
            }
            // The new error has no cause yet, so initCause succeeds. It records the original
            // cause, or the reflective exception itself when there is none.
            error.initCause(source.getCause() == null ? source : source.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable, checked or not, without wrapping, because the cast to the erased
         * T is unchecked. It never returns; the RuntimeException return type lets callers write
         * throw pass(t), so the compiler sees that path end.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

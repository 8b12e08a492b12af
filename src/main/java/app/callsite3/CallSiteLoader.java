/*
 * Serves the Loader interface by handing back CallSiteLinker text stores, either opened from a
 * path, read from a stream, or created empty. Each constant string and several helper values come
 * from lazily linked call sites. A siteN method reads its own slot in CallSiteLinkage.cells, links
 * a CallSite on first use through a bootstrap handle, then calls the site's target with
 * invokeExact. String sites use the local bootstrap, which XOR-decodes text into a constant, while
 * the other sites are bound through handles looked up on CallSiteFactory. All three entry points
 * read the static seed, and openStream can also rewrite it.
 */
package app.callsite3;

import app.runtime.CallSiteFactory;

import loader.Loader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.callsite2.CallSiteLinker;

import app.text4.TextStore;

public class CallSiteLoader implements Loader {

    /**
     * Starts from System.nanoTime cut down to an int, so its value differs from run to run. It is
     * a plain static field with no synchronization, so loaders used from several threads read and
     * write it without coordination.
     */
    private static int seed = (int) System.nanoTime();
    /**
     * Since + binds tighter than ^, this is (1881 + 4103) = 5984 XORed with the literal and then
     * with the class name hash. Renaming or moving the class therefore changes salt, and with it
     * every string the bootstrap decodes.
     */
    private static int salt = 1881 + 4103 ^ 0x254ab3db ^ CallSiteLoader.class.getName().hashCode();

    /**
     * Construction evaluates several linked call sites, so a linkage failure first shows up here
     * as a thrown LinkageError.
     */
    public CallSiteLoader() {
        // new int[1].length - 1 is 1 - 1 = 0, so the test is false and the constructor goes on
        // without throwing.
        if (new int[1].length - 1 != 0) {
            throw new RuntimeException(site0());
        }
        // Java evaluates left to right, so site1(Thread.class) runs first, then site3, then site2.
        // This links cells 2, 6 and 4 on the first construction. If site3 returns null, the
        // compareTo call throws NullPointerException.
        if (((site1(Thread.class) ? 1 : 0) | site3().compareTo(site2())) != 0) {
            int mask = ~0 & 3;
        }
    }

    @Override
    public TextStore openPath(String path) throws IOException {
        // Only ExceptionInInitializerError is caught, and it is rethrown unchanged. An IOException
        // from the CallSiteLinker constructor passes straight to the caller.
        try {
            int seed1 = seed;
            // Calls run in this order: site4(Integer.class), site6 then site5 (the argument is
            // evaluated first), and site8 then site7. If the combined value is nonzero, seed1
            // becomes the leading-zero count of seed.
            if (((site4(Integer.class) ? 1 : 0)
                    | site5(site6()).getName().hashCode() ^ site7(site8()).getName().hashCode()) != 0) {
                seed1 = Integer.numberOfLeadingZeros(seed1);
            }
            int current = seed;
            CallSiteLinker store = new CallSiteLinker(path);
            // Integer.compare(seed1, seed1) is always 0, so XOR with it leaves seed as it was,
            // whatever value seed1 took above.
            seed ^= Integer.compare(seed1, seed1);
            return store;
        } catch (ExceptionInInitializerError e) {
            int seed1 = seed;
            Integer.bitCount(seed1 ^ seed1);
            // The bitCount result above is discarded. The same error instance is rethrown, so its
            // stack trace and cause stay intact.
            throw e;
        }
    }

    @Override
    public TextStore openStream(InputStream stream) throws IOException {
        // site9 runs before any other work, so its cell (14) is linked on the first openStream
        // call.
        int tmp = site9();
        // Integer.bitCount(0) is 0, which matches neither case label. Control goes to default, and
        // site10 is not called on this path.
        switch (Integer.bitCount(0)) {
            case 1480070254:
                site10("");
                break;
            case 1812373346:
                Integer.bitCount(42);
                break;
            default:
                break;
        }
        // site11 is called on every openStream invocation, and its int result is discarded.
        site11();
        // The length term is 1 - 1 = 0 and new Object() instanceof String is false, so the value
        // is 0 and the block is skipped.
        if ((new int[1].length - 1 | (new Object() instanceof String ? 1 : 0)) != 0) {
            int check = site12();
            // check | ~check sets every bit, giving -1 for any int, so this comparison with 0 is
            // false.
            if ((check | ~check) == 0) {
                throw new IllegalStateException(site13());
            }
            int shifted = (tmp << tmp & tmp) << tmp;
            // The multiply wraps on int overflow. For example, a site14 result of 1 gives
            // 1812433253 + 1 = 1812433254, and larger results wrap around into negative values.
            seed = site14() * 1812433253 + 1;
        }
        // The stream is passed to the store as is, and this method does not close it.
        return new CallSiteLinker(stream);
    }

    @Override
    public TextStore create() {
        // site15 is called first, linking cell 20 on the first create call.
        int seed1 = site15();
        // A zero-length byte array makes the test false, so the boxing call is skipped.
        if (new byte[0].length != 0) {
            Integer.valueOf(seed1);
        }
        // x & ~x is 0 for any x, so seed1 is 0 from here on.
        seed1 = seed1 & ~seed1;
        int current = seed;
        // Integer.reverse(0) is 0, so no exception is built and site16 is not reached on this
        // path.
        if (Integer.reverse(0) != 0) throw new RuntimeException(site16());
        CallSiteLinker cur = new CallSiteLinker();
        // seed ^ 0 equals seed, so site17 receives the current value of the shared seed.
        site17(seed ^ seed1);
        return cur;
    }

    // Bootstrap for the string call sites: decodes the given text into a constant.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType, String encrypted, int step, int shift, int lengthFactor) {
        // The text is copied into a char array, so the argument string itself is never changed.
        char[] chars = encrypted.toCharArray();
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            // Each position gets its own key built from salt, the index, the index shifted right
            // and the total length. For example, with step 10, shift 5, lengthFactor 4 and n = 3,
            // position 1 uses salt ^ 10 ^ 0 ^ 12.
            int x = salt;
            x ^= i * step;
            x ^= (i >> shift);
            x ^= n * lengthFactor;
            // A compound XOR on a char keeps only the low 16 bits of x, so the upper half of the
            // key has no effect.
            chars[i] ^= x;
        }
        String decoded = new String(chars);
        // The handle has type ()String, which matches type1. That lets CallSiteLinkage.site accept
        // the result, and the ConstantCallSite keeps this target for good.
        MethodHandle mh = MethodHandles.constant(String.class, decoded);
        return new ConstantCallSite(mh);
    }

    /**
     * Every siteN method follows the same pattern: read the cell, link once if empty, then invoke
     * the cached site's target.
     */
    private static String site0() {
        CallSiteLinkage linkage_0 = CallSiteLinkage.cells.get(0);
        if (linkage_0 == null) try {
            // The arguments after type1 line up with bootstrap's last four parameters: the encoded
            // text, then step 10, shift 5 and lengthFactor 4.
            linkage_0 = CallSiteLinkage.keep(0, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1(), "", 10, 5, 4), null);
        } catch (LinkageError _ex) {
            // A failed link is stored in the cell, so later calls rethrow the same error instead
            // of trying again.
            linkage_0 = CallSiteLinkage.keep(0, null, _ex);
        }
        try {
            // invokeExact needs the call shape to be exactly ()String. Removing the String cast
            // would change the expected type and make the call fail.
            String result = (String) ((CallSite) linkage_0.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            // pass rethrows any Throwable without wrapping it, including checked exceptions from
            // the target.
            throw CallSiteLinkage.pass(_catch);
        }
    }

    /**
     * Finds the private static bootstrap in this class. A ReflectiveOperationException is first
     * mapped to a LinkageError by failure, then cached in cell 1.
     */
    private static MethodHandle handle0() {
        CallSiteLinkage linkage_1 = CallSiteLinkage.cells.get(1);
        if (linkage_1 == null) try {
            linkage_1 = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CallSiteLoader.class, "bootstrap", type0()), null);
        } catch (ReflectiveOperationException _ex) {
            linkage_1 = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(_ex));
        } catch (LinkageError _ex) {
            linkage_1 = CallSiteLinkage.keep(1, null, _ex);
        }
        return (MethodHandle) linkage_1.get();
    }

    /**
     * This must match bootstrap's parameter list exactly, or findStatic fails. Any change to
     * bootstrap's signature has to be mirrored here.
     */
    private static MethodType type0() {
        Class<?>[] p = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, p);
    }

    /**
     * This no-argument String type is shared by site0, site13 and site16, which all link through
     * handle0.
     */
    private static MethodType type1() {
        Class<?>[] p = new Class<?>[]{};
        return MethodType.methodType(String.class, p);
    }

    private static boolean site1(Class<?> p0) {
        CallSiteLinkage linkage_2 = CallSiteLinkage.cells.get(2);
        if (linkage_2 == null) try {
            // The twelve arguments match type2 in order: lookup, name, type, two ints, three
            // strings and four ints. The resulting site takes a Class and returns a primitive
            // boolean.
            linkage_2 = CallSiteLinkage.keep(2, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type3(), 5, 3, "", "", "", 1497922197, -1967967533, 1254130619, -807810953), null);
        } catch (LinkageError _ex) {
            linkage_2 = CallSiteLinkage.keep(2, null, _ex);
        }
        try {
            boolean result = (boolean) ((CallSite) linkage_2.get()).getTarget().invokeExact(p0);
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    /**
     * handle1 through handle4 run the same CallSiteFactory lookup with type2, but each caches its
     * handle in its own cell (3, 5, 7, 9).
     */
    private static MethodHandle handle1() {
        CallSiteLinkage linkage_3 = CallSiteLinkage.cells.get(3);
        if (linkage_3 == null) try {
            linkage_3 = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type2()), null);
        } catch (ReflectiveOperationException _ex) {
            linkage_3 = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(_ex));
        } catch (LinkageError _ex) {
            linkage_3 = CallSiteLinkage.keep(3, null, _ex);
        }
        return (MethodHandle) linkage_3.get();
    }

    /**
     * This shape is used for every CallSiteFactory bootstrap lookup, and the argument lists passed
     * to CallSiteLinkage.site follow it.
     */
    private static MethodType type2() {
        Class<?>[] p = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, Integer.TYPE, Integer.TYPE, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, p);
    }

    private static MethodType type3() {
        Class<?>[] p = new Class<?>[]{Class.class};
        return MethodType.methodType(Boolean.TYPE, p);
    }

    private static Boolean site2() {
        CallSiteLinkage linkage_4 = CallSiteLinkage.cells.get(4);
        if (linkage_4 == null) try {
            linkage_4 = CallSiteLinkage.keep(4, CallSiteLinkage.site(handle2(), MethodHandles.lookup(), "", type4(), 2, 1, "", "", "", -1752014276, -514727235, -407798368, -1743678680), null);
        } catch (LinkageError _ex) {
            linkage_4 = CallSiteLinkage.keep(4, null, _ex);
        }
        try {
            // The Boolean cast matches type4's boxed return type, which invokeExact requires. A
            // primitive boolean cast would not match.
            Boolean result = (Boolean) ((CallSite) linkage_4.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodHandle handle2() {
        CallSiteLinkage linkage_5 = CallSiteLinkage.cells.get(5);
        if (linkage_5 == null) try {
            linkage_5 = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type2()), null);
        } catch (ReflectiveOperationException _ex) {
            linkage_5 = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(_ex));
        } catch (LinkageError _ex) {
            linkage_5 = CallSiteLinkage.keep(5, null, _ex);
        }
        return (MethodHandle) linkage_5.get();
    }

    private static MethodType type4() {
        Class<?>[] p = new Class<?>[]{};
        return MethodType.methodType(Boolean.class, p);
    }

    private static Boolean site3() {
        CallSiteLinkage linkage_6 = CallSiteLinkage.cells.get(6);
        if (linkage_6 == null) try {
            // This uses the same handle and type as site2 but with different integer arguments,
            // and caches the result in cell 6.
            linkage_6 = CallSiteLinkage.keep(6, CallSiteLinkage.site(handle3(), MethodHandles.lookup(), "", type4(), 2, 2, "", "", "", -1842744489, -1506582603, 106699251, 1853506953), null);
        } catch (LinkageError _ex) {
            linkage_6 = CallSiteLinkage.keep(6, null, _ex);
        }
        try {
            Boolean result = (Boolean) ((CallSite) linkage_6.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodHandle handle3() {
        CallSiteLinkage linkage_7 = CallSiteLinkage.cells.get(7);
        if (linkage_7 == null) try {
            linkage_7 = CallSiteLinkage.keep(7, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type2()), null);
        } catch (ReflectiveOperationException _ex) {
            linkage_7 = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(_ex));
        } catch (LinkageError _ex) {
            linkage_7 = CallSiteLinkage.keep(7, null, _ex);
        }
        return (MethodHandle) linkage_7.get();
    }

    private static boolean site4(Class<?> p0) {
        CallSiteLinkage linkage_8 = CallSiteLinkage.cells.get(8);
        if (linkage_8 == null) try {
            // This links through handle4 with the Class-to-boolean type, the same type site1 uses.
            linkage_8 = CallSiteLinkage.keep(8, CallSiteLinkage.site(handle4(), MethodHandles.lookup(), "", type3(), 5, 0, "", "", "", 502903875, 398762887, -1963896211, -1267385388), null);
        } catch (LinkageError _ex) {
            linkage_8 = CallSiteLinkage.keep(8, null, _ex);
        }
        try {
            boolean result = (boolean) ((CallSite) linkage_8.get()).getTarget().invokeExact(p0);
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodHandle handle4() {
        CallSiteLinkage linkage_9 = CallSiteLinkage.cells.get(9);
        if (linkage_9 == null) try {
            linkage_9 = CallSiteLinkage.keep(9, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type2()), null);
        } catch (ReflectiveOperationException _ex) {
            linkage_9 = CallSiteLinkage.keep(9, null, CallSiteLinkage.failure(_ex));
        } catch (LinkageError _ex) {
            linkage_9 = CallSiteLinkage.keep(9, null, _ex);
        }
        return (MethodHandle) linkage_9.get();
    }

    private static Class site5(MethodHandles.Lookup p0) {
        CallSiteLinkage linkage_10 = CallSiteLinkage.cells.get(10);
        if (linkage_10 == null) try {
            // The site takes a MethodHandles.Lookup and returns a Class. openPath hashes the name
            // of that Class.
            linkage_10 = CallSiteLinkage.keep(10, CallSiteLinkage.site(handle3(), MethodHandles.lookup(), "", type5(), 5, 2, "", "", "", 1425749810, 1584125463, 53944862, -441677332), null);
        } catch (LinkageError _ex) {
            linkage_10 = CallSiteLinkage.keep(10, null, _ex);
        }
        try {
            Class result = (Class) ((CallSite) linkage_10.get()).getTarget().invokeExact(p0);
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodType type5() {
        Class<?>[] p = new Class<?>[]{MethodHandles.Lookup.class};
        return MethodType.methodType(Class.class, p);
    }

    private static MethodHandles.Lookup site6() {
        CallSiteLinkage linkage_11 = CallSiteLinkage.cells.get(11);
        if (linkage_11 == null) try {
            // This returns a Lookup with no arguments, and openPath passes it straight into site5.
            linkage_11 = CallSiteLinkage.keep(11, CallSiteLinkage.site(handle4(), MethodHandles.lookup(), "", type6(), 6, 0, "", "", "", -931718981, 2106777167, 76655396, -1347822186), null);
        } catch (LinkageError _ex) {
            linkage_11 = CallSiteLinkage.keep(11, null, _ex);
        }
        try {
            MethodHandles.Lookup result = (MethodHandles.Lookup) ((CallSite) linkage_11.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodType type6() {
        Class<?>[] p = new Class<?>[]{};
        return MethodType.methodType(MethodHandles.Lookup.class, p);
    }

    private static Class site7(MethodHandles.Lookup p0) {
        CallSiteLinkage linkage_12 = CallSiteLinkage.cells.get(12);
        if (linkage_12 == null) try {
            // The shape is the same as site5, but it uses its own cell (12) and different integer
            // arguments, so the two link separately.
            linkage_12 = CallSiteLinkage.keep(12, CallSiteLinkage.site(handle3(), MethodHandles.lookup(), "", type5(), 5, 2, "", "", "", -1306026720, 1304646943, -2022661911, 1177170841), null);
        } catch (LinkageError _ex) {
            linkage_12 = CallSiteLinkage.keep(12, null, _ex);
        }
        try {
            Class result = (Class) ((CallSite) linkage_12.get()).getTarget().invokeExact(p0);
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodHandles.Lookup site8() {
        CallSiteLinkage linkage_13 = CallSiteLinkage.cells.get(13);
        if (linkage_13 == null) try {
            // This feeds site7 in openPath, the same way site6 feeds site5.
            linkage_13 = CallSiteLinkage.keep(13, CallSiteLinkage.site(handle3(), MethodHandles.lookup(), "", type6(), 6, 2, "", "", "", 143860435, 1042763912, 2079650531, 1734215566), null);
        } catch (LinkageError _ex) {
            linkage_13 = CallSiteLinkage.keep(13, null, _ex);
        }
        try {
            MethodHandles.Lookup result = (MethodHandles.Lookup) ((CallSite) linkage_13.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static int site9() {
        CallSiteLinkage linkage_14 = CallSiteLinkage.cells.get(14);
        if (linkage_14 == null) try {
            // This returns an int with no arguments, linked through handle1. openStream stores the
            // result in tmp.
            linkage_14 = CallSiteLinkage.keep(14, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type7(), 2, 3, "", "", "", -329472438, 1985966, 173401280, 1221926964), null);
        } catch (LinkageError _ex) {
            linkage_14 = CallSiteLinkage.keep(14, null, _ex);
        }
        try {
            int result = (int) ((CallSite) linkage_14.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodType type7() {
        Class<?>[] p = new Class<?>[]{};
        return MethodType.methodType(Integer.TYPE, p);
    }

    private static int site10(String p0) {
        CallSiteLinkage linkage_15 = CallSiteLinkage.cells.get(15);
        if (linkage_15 == null) try {
            // The site takes a String and returns an int, linked through handle2 into cell 15.
            linkage_15 = CallSiteLinkage.keep(15, CallSiteLinkage.site(handle2(), MethodHandles.lookup(), "", type8(), 5, 1, "", "", "", 2100145755, -756287771, 1496914094, -381570228), null);
        } catch (LinkageError _ex) {
            linkage_15 = CallSiteLinkage.keep(15, null, _ex);
        }
        try {
            int result = (int) ((CallSite) linkage_15.get()).getTarget().invokeExact(p0);
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodType type8() {
        Class<?>[] p = new Class<?>[]{String.class};
        return MethodType.methodType(Integer.TYPE, p);
    }

    private static int site11() {
        CallSiteLinkage linkage_16 = CallSiteLinkage.cells.get(16);
        if (linkage_16 == null) try {
            // This links through handle4 into cell 16, and its int result is discarded by
            // openStream.
            linkage_16 = CallSiteLinkage.keep(16, CallSiteLinkage.site(handle4(), MethodHandles.lookup(), "", type7(), 2, 0, "", "", "", -353198426, 1472752387, -913870780, 722255795), null);
        } catch (LinkageError _ex) {
            linkage_16 = CallSiteLinkage.keep(16, null, _ex);
        }
        try {
            int result = (int) ((CallSite) linkage_16.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static int site12() {
        CallSiteLinkage linkage_17 = CallSiteLinkage.cells.get(17);
        if (linkage_17 == null) try {
            // The arguments to handle1 follow the same shape as site9, but the integer values
            // differ and the result is cached in cell 17.
            linkage_17 = CallSiteLinkage.keep(17, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type7(), 2, 3, "", "", "", -1233819222, 1229271557, -764724917, -941603425), null);
        } catch (LinkageError _ex) {
            linkage_17 = CallSiteLinkage.keep(17, null, _ex);
        }
        try {
            int result = (int) ((CallSite) linkage_17.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static String site13() {
        CallSiteLinkage linkage_18 = CallSiteLinkage.cells.get(18);
        if (linkage_18 == null) try {
            // This decodes with step 2, shift 5 and lengthFactor 16 through the local bootstrap,
            // and the string becomes the IllegalStateException message.
            linkage_18 = CallSiteLinkage.keep(18, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1(), "", 2, 5, 16), null);
        } catch (LinkageError _ex) {
            linkage_18 = CallSiteLinkage.keep(18, null, _ex);
        }
        try {
            String result = (String) ((CallSite) linkage_18.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static int site14() {
        CallSiteLinkage linkage_19 = CallSiteLinkage.cells.get(19);
        if (linkage_19 == null) try {
            // openStream multiplies this int result into the new seed.
            linkage_19 = CallSiteLinkage.keep(19, CallSiteLinkage.site(handle4(), MethodHandles.lookup(), "", type7(), 2, 0, "", "", "", -1275271796, 84032351, -2082398863, 392655963), null);
        } catch (LinkageError _ex) {
            linkage_19 = CallSiteLinkage.keep(19, null, _ex);
        }
        try {
            int result = (int) ((CallSite) linkage_19.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static int site15() {
        CallSiteLinkage linkage_20 = CallSiteLinkage.cells.get(20);
        if (linkage_20 == null) try {
            // create calls this first, and its result is then cleared to 0.
            linkage_20 = CallSiteLinkage.keep(20, CallSiteLinkage.site(handle2(), MethodHandles.lookup(), "", type7(), 2, 1, "", "", "", 1127733085, -1040433153, 1320885134, 733471061), null);
        } catch (LinkageError _ex) {
            linkage_20 = CallSiteLinkage.keep(20, null, _ex);
        }
        try {
            int result = (int) ((CallSite) linkage_20.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static String site16() {
        CallSiteLinkage linkage_21 = CallSiteLinkage.cells.get(21);
        if (linkage_21 == null) try {
            // This decodes with step 1, shift 1 and lengthFactor 4, and the string would serve as
            // create's exception message.
            linkage_21 = CallSiteLinkage.keep(21, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1(), "", 1, 1, 4), null);
        } catch (LinkageError _ex) {
            linkage_21 = CallSiteLinkage.keep(21, null, _ex);
        }
        try {
            String result = (String) ((CallSite) linkage_21.get()).getTarget().invokeExact();
            return result;
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static void site17(int p0) {
        CallSiteLinkage linkage_22 = CallSiteLinkage.cells.get(22);
        if (linkage_22 == null) try {
            // The site takes an int and returns void. The call below is a plain statement, so
            // invokeExact sees the type (int)void, which matches type9.
            linkage_22 = CallSiteLinkage.keep(22, CallSiteLinkage.site(handle4(), MethodHandles.lookup(), "", type9(), 4, 0, "", "", "", 748143385, 1527814785, 100811498, 1270084323), null);
        } catch (LinkageError _ex) {
            linkage_22 = CallSiteLinkage.keep(22, null, _ex);
        }
        try {
            ((CallSite) linkage_22.get()).getTarget().invokeExact(p0);
        } catch (Throwable _catch) {
            throw CallSiteLinkage.pass(_catch);
        }
    }

    private static MethodType type9() {
        Class<?>[] p = new Class<?>[]{Integer.TYPE};
        // Void.TYPE is the primitive void class, which gives the (int)void shape.
        return MethodType.methodType(Void.TYPE, p);
    }

    // Caches each linked call site or handle, or the linkage error it failed with.
    private static final class CallSiteLinkage {

        /**
         * There are 23 slots, for indices 0 to 22, and each siteN or handleN method owns exactly
         * one. Adding a new site means growing this array and picking an unused index.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(23);

        /**
         * This holds a CallSite or a MethodHandle, and it is null when the entry records a
         * failure.
         */
        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, and the method returns whatever the slot holds.
         * When two threads link at once, the first stored entry wins, even if it is a failure and
         * the losing thread succeeded.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, always as the same instance.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * invokeWithArguments spreads args into the bootstrap, where args[0] is the lookup,
         * args[1] the name and args[2] the requested MethodType. The exceptions thrown inside the
         * try are not Errors, so they come out wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                // Errors, including LinkageError subtypes, pass through unwrapped so callers can
                // cache them as they are.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap is only run when it has at least two parameters and the first one
                // is a Lookup. Any other shape raises BootstrapMethodError.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object value = bootstrap.invokeWithArguments(args);
                    // invoke on an identity handle of the class in args[2] converts the
                    // bootstrap's value to that type. An incompatible value throws, and that is
                    // wrapped below.
                    return MethodHandles.identity((Class) args[2]).invoke(value);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError error;
            // A LinkageError cause is reused directly. Otherwise the default
            // IncompatibleClassChangeError is replaced by a closer subtype; for example, a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            if (exception.getCause() instanceof LinkageError) {
                error = (LinkageError) exception.getCause();
            } else {
                error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }
                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }
                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
            }
            return error;
        }

        /**
         * The cast to T is unchecked and erased, so the original throwable is thrown as is, even
         * when it is checked. The method never returns, and callers write throw in front of it
         * only so the compiler accepts the path.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }
}

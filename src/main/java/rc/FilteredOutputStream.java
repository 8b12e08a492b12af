/*
 * Passes written bytes on by kind: a space, a printable ASCII byte, or any other byte. Each kind
 * goes through its own drv call, or through drvOrSkip. Nearly every helper is a call site that is
 * linked on first use: a bootstrap handle is invoked, and the resulting CallSite, or the
 * LinkageError from building it, is stored once in a slot of LinkageCell.cells. Later calls reuse
 * that slot and call its target with invokeExact. String helpers link through the local bootstrap,
 * which unmasks text by XOR; the other helpers link through CallSiteFactory. The constructor and
 * write compare helper results with expected values and throw when they differ.
 */
package rc;

import app.runtime.CallSiteFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import re.BufferedFilterStream;

/**
 * Linked call sites are shared across all instances because LinkageCell.cells is static: the first
 * instance to use a helper links it for every later instance.
 */
public class FilteredOutputStream extends BufferedFilterStream {

    private static final String DEFAULT_PREFIX = "";
    private static final String DEFAULT_SUFFIX = "";

    private String label;

    /**
     * Low 32 bits of System.nanoTime() at class initialization; write only XORs it with itself,
     * which gives 0, or XORs it into the value passed to sendValue.
     */
    private static int startTicks = (int) System.nanoTime();

    /**
     * Because + binds tighter than ^, this is (29367 + 27511) ^ 0xbad028c6 ^ the class name's
     * hash, so renaming or moving the class generally changes the key that bootstrap XORs into
     * every masked string.
     */
    private static int seedKey = 29367 + 27511 ^ 0xbad028c6 ^ FilteredOutputStream.class.getName().hashCode();

    public FilteredOutputStream(OutputStream downstream, boolean enabled) {
        super(downstream, Integer.MAX_VALUE);
        // The label comes from one of two separately linked constant call sites, slot 0 or slot 2,
        // chosen by enabled.
        this.label = enabled ? fetchLabelOn() : fetchLabelOff();
        // probeStart runs a CallSiteFactory-linked site with -1; a nonzero result makes
        // construction fail with IllegalArgumentException, but only after the name check below has
        // passed.
        int keyHash = probeStart(-1);
        // m and x hash two class names through two differently linked hash sites: the class of the
        // Lookup returned by callerLookup, and the class of this class's own Lookup.
        int m = nameHash(classOfLookup(callerLookup()).getName());
        int x = computeHash(lookupClassOf(MethodHandles.lookup()).getName());
        // The XOR is zero only when the two hashes are equal; any difference aborts construction
        // with an AssertionError before keyHash is examined.
        int check = m ^ x;
        if (check != 0) {
            throw new AssertionError(errorMessageA());
        }
        if (keyHash != 0) {
            throw new IllegalArgumentException(errorMessageB());
        }
    }

    // A space is written as '_'; other bytes go to drv or drvOrSkip.
    @Override
    public void write(int b) throws IOException {
        // start comes from a linked no-argument int site and feeds every later check in this call.
        int start = startTicksValue();
        try {
            zeroValue();
            // checkZero must return 0 for the write to go on; Integer.compare(7, 7) is 0, so
            // OR-ing it in leaves zeroCheck equal to the checkZero result.
            int zeroCheck = checkZero(0);
            zeroCheck |= Integer.compare(7, 7);
            if (zeroCheck != 0) {
                throw new AssertionError(errorMessageC());
            }
        } catch (UnsupportedOperationException e) {
            // Every UnsupportedOperationException catch in this method follows the same pattern:
            // startTicks ^ startTicks is always 0, so mixZero receives 0, and then the same
            // exception is rethrown unchanged.
            int finalVal = startTicks ^ startTicks;
            mixZero(finalVal);
            throw e;
        }
        // Keeps only the low byte, as OutputStream.write(int) defines: write(0x141) becomes 0x41
        // and write(-1) becomes 255, which falls to the last branch unless b is replaced below.
        b = b & 0xFF;
        // original keeps the masked byte, so the space test is not affected if b is replaced.
        int original = b;
        // b ^ b is 0, so selectorXor becomes nonzero only if isStringClass(String.class) returns
        // true or diffInts(start, start) differs from start.
        int selectorXor = Math.abs(b ^ b);
        selectorXor |= (isStringClass(String.class) ? 1 : 0);
        selectorXor |= diffInts(start, start) - start;
        if (selectorXor != 0) {
            // The replacement start | 200 has bits 3, 6 and 7 set, so it is either negative or at
            // least 200 and can only reach the last branch.
            b = start | 200;
        }
        if (original == ' ') {
            try {
                drv('_', false);
            } catch (UnsupportedOperationException e) {
                int finalVal = startTicks ^ startTicks;
                mixZero(finalVal);
                throw e;
            }
            // probeZero(0) must return 0; the underscore has already been handed to drv when a
            // nonzero result raises the RuntimeException.
            int finalChk = probeZero(0);
            if ((32767 - 32768 + 1 | (new Object() instanceof Cloneable ? 1 : 0)) != 0) {
                start |= 237;
            }
            if (finalChk != 0) {
                throw new RuntimeException(errorMessageD());
            }
        } else if (b >= 32 && b < 127) {
            // index is what indexOfChar reports for b within the string nameOf returns for this
            // stream; a negative index sends the byte to drvOrSkip, otherwise to drv(b, true).
            int index = indexOfChar(nameOf(this), b);
            int bitCheck = bitMix(start);
            // Integer.bitCount(~start) is 32 - bitCount(start), so bitCheck reduces to
            // bitMix(start) - bitCount(start). For start = 11 (binary 1011) that is bitMix(11) +
            // 29 - 32, and the write fails unless bitMix returns exactly 3.
            bitCheck += Integer.bitCount(~start);
            bitCheck -= 32;
            if (bitCheck != 0) {
                throw new IllegalStateException(errorMessageE());
            }
            try {
                if (index < 0) {
                    drvOrSkip(this, b, false);
                } else {
                    drv(b, true);
                }
            } catch (UnsupportedOperationException e) {
                int finalVal = startTicks ^ startTicks;
                mixZero(finalVal);
                throw e;
            }
        } else {
            try {
                // Control bytes, 127, bytes 128 to 255 and any replaced b reach drv with true,
                // without an indexOfChar lookup.
                drv(b, true);
            } catch (UnsupportedOperationException e) {
                int finalVal = startTicks ^ startTicks;
                mixZero(finalVal);
                throw e;
            }
        }
        try {
            // This is the same reduction as bitCheck: startMix is mixValue(start) -
            // bitCount(start). sendValue therefore receives startTicks itself whenever
            // mixValue(start) equals the bit count of start. It runs after the byte has been
            // handed on, in every branch.
            int startMix = mixValue(start);
            startMix += Integer.bitCount(~start);
            startMix -= 32;
            sendValue(startTicks ^ startMix);
        } catch (UnsupportedOperationException e) {
            int finalVal = startTicks ^ startTicks;
            mixZero(finalVal);
            throw e;
        }
    }

    // Unmasks the given string and binds it as a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String val, int i,
                               int j, int k2) {
        // The mask at position a is seedKey ^ (a * i) ^ (a >> j) ^ (len * k2). Because XOR undoes
        // itself, masking again with the same i, j, k2 and length restores the input. Only the
        // mask's low 16 bits matter, since the compound ^= narrows back to char.
        char[] chars = val.toCharArray();
        int len = chars.length;
        int junk = len * k2;
        // With i = 7, j = 6, k2 = 10 and four characters, junk is 40 and position 3 is XORed with
        // seedKey ^ 21 ^ 0 ^ 40; shift stays 0 until position 64.
        for (int a = 0; a < len; ++a) {
            int m = a * i;
            int shift = a >> j;
            chars[a] ^= seedKey ^ m ^ shift ^ junk;
        }
        String s = new String(chars);
        // MethodHandles.constant yields a target of type ()String, exactly what the String helpers
        // request, so the type check in LinkageCell.site passes and their invokeExact calls match.
        return new ConstantCallSite(MethodHandles.constant(String.class, s));
    }

    /**
     * Slot 0 is linked once through bootstrap with i = 7, j = 6, k2 = 10; each later call just
     * returns the bound string.
     */
    private static String fetchLabelOn() {
        LinkageCell c = LinkageCell.cells.get(0);
        // Two threads may both see null and both link; keep stores only the first cell, and both
        // threads go on with the stored one.
        if (c == null) {
            try {
                c = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 7, 6, 10), null);
            } catch (LinkageError e) {
                // A LinkageError raised while linking is cached in the slot, so every later call
                // rethrows that error instead of retrying.
                c = LinkageCell.keep(0, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            // invokeExact requires the cast and the argument types here to match the call site
            // type exactly, here ()String, or it throws WrongMethodTypeException.
            return (String) target.invokeExact();
        } catch (Throwable t) {
            // pass rethrows t unchanged, including a cached LinkageError coming from get.
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle to the local bootstrap method, through which every String-returning
     * helper links.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell c = LinkageCell.cells.get(1);
        if (c == null) {
            try {
                c = LinkageCell.keep(1, MethodHandles.lookup().findStatic(FilteredOutputStream.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure converts a reflective lookup failure into the matching LinkageError so
                // it can be cached like any linkage failure.
                c = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                c = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle) c.get();
    }

    private static MethodType bootstrapType() {
        // These seven parameters must match bootstrap's signature exactly, or findStatic fails and
        // slot 1 caches the resulting error.
        Class<?>[] p = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, p);
    }

    private static MethodType noArgsStringType() {
        Class<?>[] p = {};
        return MethodType.methodType(String.class, p);
    }

    /**
     * Slot 2 uses the same scheme as fetchLabelOn, but with i = 9, j = 4, k2 = 19.
     */
    private static String fetchLabelOff() {
        LinkageCell c = LinkageCell.cells.get(2);
        if (c == null) {
            try {
                c = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 9, 4, 19), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(2, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (String) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 3 is a (int)int site linked through linkerHandle; the constructor requires its result
     * for -1 to be 0.
     */
    private static int probeStart(int key) {
        LinkageCell c = LinkageCell.cells.get(3);
        if (c == null) {
            try {
                // After the Lookup, name and type come the remaining nine parameters of
                // siteBootstrapType in order: two ints, three strings, four ints.
                c = LinkageCell.keep(3, LinkageCell.site(linkerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "", "", "", -1664486246, -1544669899, -1057512723, -1387798468), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(3, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 4 resolves a static CallSiteFactory method with the siteBootstrapType signature.
     * factoryHandle, mixerHandle and bootstrapLinkerHandle do the same lookup, but each caches its
     * result in its own slot: 6, 8 and 15.
     */
    private static MethodHandle linkerHandle() {
        LinkageCell c = LinkageCell.cells.get(4);
        if (c == null) {
            try {
                c = LinkageCell.keep(4, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                c = LinkageCell.keep(4, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                c = LinkageCell.keep(4, null, e);
            }
        }
        return (MethodHandle) c.get();
    }

    private static MethodType siteBootstrapType() {
        // Twelve parameters: the Lookup, name and MethodType that every bootstrap receives,
        // followed by the nine values each site passes.
        Class<?>[] p = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, p);
    }

    private static MethodType intToIntType() {
        Class<?>[] p = {int.class};
        return MethodType.methodType(int.class, p);
    }

    /**
     * Slot 5 hashes a class name through a factoryHandle site typed (String)int; the constructor
     * requires it to equal the computeHash result.
     */
    private static int nameHash(String name) {
        LinkageCell c = LinkageCell.cells.get(5);
        if (c == null) {
            try {
                c = LinkageCell.keep(5, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", stringToIntType(), 5, 1, "", "", "", -632317881, 27512874, 394981552, -1840247682), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(5, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(name);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle factoryHandle() {
        LinkageCell c = LinkageCell.cells.get(6);
        if (c == null) {
            try {
                c = LinkageCell.keep(6, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                c = LinkageCell.keep(6, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                c = LinkageCell.keep(6, null, e);
            }
        }
        return (MethodHandle) c.get();
    }

    private static MethodType stringToIntType() {
        Class<?>[] p = {String.class};
        return MethodType.methodType(int.class, p);
    }

    /**
     * Slot 7 maps a Lookup to a Class through a mixerHandle site; the constructor uses only the
     * returned class's name.
     */
    private static Class classOfLookup(MethodHandles.Lookup lookup) {
        LinkageCell c = LinkageCell.cells.get(7);
        if (c == null) {
            try {
                c = LinkageCell.keep(7, LinkageCell.site(mixerHandle(), MethodHandles.lookup(), "", lookupToClassType(), 5, 0, "", "", "", -544335785, 826018256, 2082590797, 1002955052), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(7, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (Class) target.invokeExact(lookup);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle mixerHandle() {
        LinkageCell c = LinkageCell.cells.get(8);
        if (c == null) {
            try {
                c = LinkageCell.keep(8, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                c = LinkageCell.keep(8, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                c = LinkageCell.keep(8, null, e);
            }
        }
        return (MethodHandle) c.get();
    }

    private static MethodType lookupToClassType() {
        Class<?>[] p = {MethodHandles.Lookup.class};
        return MethodType.methodType(Class.class, p);
    }

    /**
     * Slot 9 takes no arguments and returns a Lookup from a factoryHandle site; the constructor
     * hashes the name of that Lookup's class.
     */
    private static MethodHandles.Lookup callerLookup() {
        LinkageCell c = LinkageCell.cells.get(9);
        if (c == null) {
            try {
                c = LinkageCell.keep(9, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", noArgsLookupType(), 6, 1, "", "", "", -541949276, 1183363607, 648020339, -534514212), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(9, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (MethodHandles.Lookup) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodType noArgsLookupType() {
        Class<?>[] p = {};
        return MethodType.methodType(MethodHandles.Lookup.class, p);
    }

    /**
     * Slot 10 is the second (String)int hash site, linked through mixerHandle with its own
     * constants.
     */
    private static int computeHash(String name) {
        LinkageCell c = LinkageCell.cells.get(10);
        if (c == null) {
            try {
                c = LinkageCell.keep(10, LinkageCell.site(mixerHandle(), MethodHandles.lookup(), "", stringToIntType(), 5, 0, "", "", "", 822356991, -1165998320, -877255285, 637447891), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(10, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(name);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 11 is a second Lookup-to-Class site, linked through factoryHandle; the constructor
     * passes it this class's own Lookup.
     */
    private static Class lookupClassOf(MethodHandles.Lookup lookup) {
        LinkageCell c = LinkageCell.cells.get(11);
        if (c == null) {
            try {
                c = LinkageCell.keep(11, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", lookupToClassType(), 5, 1, "", "", "", -919513536, -444230997, -2104137767, 739441839), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(11, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (Class) target.invokeExact(lookup);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 12 holds the message for the AssertionError raised when the constructor's two name
     * hashes differ.
     */
    private static String errorMessageA() {
        LinkageCell c = LinkageCell.cells.get(12);
        if (c == null) {
            try {
                c = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 5, 4, 30), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(12, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (String) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 13 holds the message for the IllegalArgumentException raised when probeStart(-1) is
     * nonzero.
     */
    private static String errorMessageB() {
        LinkageCell c = LinkageCell.cells.get(13);
        if (c == null) {
            try {
                c = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 14, 4, 13), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(13, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (String) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 14 is a no-argument int site linked through bootstrapLinkerHandle; it is called once at
     * the start of each write.
     */
    private static int startTicksValue() {
        LinkageCell c = LinkageCell.cells.get(14);
        if (c == null) {
            try {
                c = LinkageCell.keep(14, LinkageCell.site(bootstrapLinkerHandle(), MethodHandles.lookup(), "", noArgsIntType(), 2, 3, "", "", "", 984306227, 993544464, 542188359, 1359595790), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(14, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle bootstrapLinkerHandle() {
        LinkageCell c = LinkageCell.cells.get(15);
        if (c == null) {
            try {
                c = LinkageCell.keep(15, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                c = LinkageCell.keep(15, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                c = LinkageCell.keep(15, null, e);
            }
        }
        return (MethodHandle) c.get();
    }

    private static MethodType noArgsIntType() {
        Class<?>[] p = {};
        return MethodType.methodType(int.class, p);
    }

    /**
     * Slot 16 is a no-argument int site; write calls it before checkZero and does not use its
     * result.
     */
    private static int zeroValue() {
        LinkageCell c = LinkageCell.cells.get(16);
        if (c == null) {
            try {
                c = LinkageCell.keep(16, LinkageCell.site(mixerHandle(), MethodHandles.lookup(), "", noArgsIntType(), 2, 0, "", "", "", 387685263, 1830482537, 214768661, 1098395088), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(16, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 17 is a (int)int site; write passes 0 and requires 0 back.
     */
    private static int checkZero(int value) {
        LinkageCell c = LinkageCell.cells.get(17);
        if (c == null) {
            try {
                c = LinkageCell.keep(17, LinkageCell.site(linkerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "", "", "", -1347867279, 1985073429, -111750173, -645142447), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(17, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(value);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 18 holds the message for the AssertionError in write when checkZero(0) is nonzero.
     */
    private static String errorMessageC() {
        LinkageCell c = LinkageCell.cells.get(18);
        if (c == null) {
            try {
                c = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 3, 3, 25), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(18, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (String) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 19 is a (Class)boolean site; a true result for String.class makes write replace b.
     */
    private static boolean isStringClass(Class clazz) {
        LinkageCell c = LinkageCell.cells.get(19);
        if (c == null) {
            try {
                c = LinkageCell.keep(19, LinkageCell.site(linkerHandle(), MethodHandles.lookup(), "", classToBooleanType(), 5, 2, "", "", "", 199979894, 1954105270, -429535875, -1517179885), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(19, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (boolean) target.invokeExact(clazz);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodType classToBooleanType() {
        Class<?>[] p = {Class.class};
        return MethodType.methodType(boolean.class, p);
    }

    /**
     * Slot 20 is a (int,int)int site; write passes start twice, and b stays unchanged only if the
     * result equals start.
     */
    private static int diffInts(int a, int b) {
        LinkageCell c = LinkageCell.cells.get(20);
        if (c == null) {
            try {
                c = LinkageCell.keep(20, LinkageCell.site(mixerHandle(), MethodHandles.lookup(), "", twoIntsToIntType(), 6, 0, "", "", "", -1026598660, 1062165748, -1223244484, 422734223), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(20, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(a, b);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodType twoIntsToIntType() {
        Class<?>[] p = {int.class, int.class};
        return MethodType.methodType(int.class, p);
    }

    /**
     * Slot 21 is a (int)int site checked right after each space has been written as an underscore.
     */
    private static int probeZero(int value) {
        LinkageCell c = LinkageCell.cells.get(21);
        if (c == null) {
            try {
                c = LinkageCell.keep(21, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 600058636, 2124671734, 1802549379, 557069926), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(21, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(value);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 22 holds the message for the RuntimeException raised when probeZero(0) is nonzero.
     */
    private static String errorMessageD() {
        LinkageCell c = LinkageCell.cells.get(22);
        if (c == null) {
            try {
                c = LinkageCell.keep(22, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 14, 1, 21), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(22, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (String) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 23 is a (String,int)int site; a negative result sends a printable byte to drvOrSkip
     * instead of drv.
     */
    private static int indexOfChar(String name, int b) {
        LinkageCell c = LinkageCell.cells.get(23);
        if (c == null) {
            try {
                c = LinkageCell.keep(23, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", stringIntToIntType(), 5, 1, "", "", "", -2129077454, 1679348133, -495946425, -797136425), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(23, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(name, b);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodType stringIntToIntType() {
        Class<?>[] p = {String.class, int.class};
        return MethodType.methodType(int.class, p);
    }

    /**
     * Slot 24 takes this stream and returns the String that write hands to indexOfChar.
     */
    private static String nameOf(FilteredOutputStream stream) {
        LinkageCell c = LinkageCell.cells.get(24);
        if (c == null) {
            try {
                c = LinkageCell.keep(24, LinkageCell.site(linkerHandle(), MethodHandles.lookup(), "", selfToStringType(), 1, 2, "", "", "", 1101204246, -1565083209, 384089045, -799492476), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(24, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (String) target.invokeExact(stream);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodType selfToStringType() {
        Class<?>[] p = {FilteredOutputStream.class};
        return MethodType.methodType(String.class, p);
    }

    /**
     * Slot 25 must return the bit count of its argument for the printable branch to continue.
     */
    private static int bitMix(int value) {
        LinkageCell c = LinkageCell.cells.get(25);
        if (c == null) {
            try {
                c = LinkageCell.keep(25, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 1878752846, -379109988, -901878067, 1994036252), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(25, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(value);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 26 holds the message for the IllegalStateException raised when bitCheck is nonzero.
     */
    private static String errorMessageE() {
        LinkageCell c = LinkageCell.cells.get(26);
        if (c == null) {
            try {
                c = LinkageCell.keep(26, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsStringType(), "", 12, 2, 10), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(26, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (String) target.invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 27 is a void site typed (FilteredOutputStream,int,boolean); write always passes false
     * as the last argument.
     */
    private static void drvOrSkip(FilteredOutputStream stream, int b, boolean force) {
        LinkageCell c = LinkageCell.cells.get(27);
        if (c == null) {
            try {
                c = LinkageCell.keep(27, LinkageCell.site(linkerHandle(), MethodHandles.lookup(), "", selfIntBooleanToVoidType(), 5, 2, "", "", "", 802689435, -30477094, 1049956479, -497455861), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(27, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            target.invokeExact(stream, b, force);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodType selfIntBooleanToVoidType() {
        Class<?>[] p = {FilteredOutputStream.class, int.class, boolean.class};
        return MethodType.methodType(void.class, p);
    }

    /**
     * Slot 28 is a void (int) site, called last in every write that passes all of its checks.
     */
    private static void sendValue(int value) {
        LinkageCell c = LinkageCell.cells.get(28);
        if (c == null) {
            try {
                c = LinkageCell.keep(28, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 1, "", "", "", 1064581643, -85829210, -514053885, -26966800), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(28, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            target.invokeExact(value);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodType intToVoidType() {
        Class<?>[] p = {int.class};
        return MethodType.methodType(void.class, p);
    }

    /**
     * Slot 29 is a (int)int site whose result, minus the bit count of start, is XORed with
     * startTicks before sendValue.
     */
    private static int mixValue(int value) {
        LinkageCell c = LinkageCell.cells.get(29);
        if (c == null) {
            try {
                c = LinkageCell.keep(29, LinkageCell.site(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 1215989586, 1399330321, 2063970530, 487987251), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(29, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(value);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Slot 30 is called with 0 on each UnsupportedOperationException path in write, and its result
     * is discarded before the exception is rethrown.
     */
    private static int mixZero(int value) {
        LinkageCell c = LinkageCell.cells.get(30);
        if (c == null) {
            try {
                c = LinkageCell.keep(30, LinkageCell.site(linkerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "", "", "", -754197117, 143118064, -285557937, -1906974719), null);
            } catch (LinkageError e) {
                c = LinkageCell.keep(30, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) c.get();
            MethodHandle target = cs.getTarget();
            return (int) target.invokeExact(value);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Holds either a linked object or the LinkageError from linking it; each keep call in this
     * class passes one of them and null for the other, and get checks the error first.
     */
    private static final class LinkageCell {
        /**
         * There are 31 slots, indexes 0 to 30, one per helper. Reusing an index would hand one
         * helper another helper's call site, whose type would then fail invokeExact.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(31);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet against null stores only into an empty slot, so the first completed
            // link wins a race; later results, even a different error, are dropped, and the read
            // returns whichever cell was stored.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // The same error instance is thrown on every call, so a failed link is never
                // retried.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                // args begins with the Lookup, the name and the MethodType, so args[2] is the type
                // the caller asked for.
                Object operator = handle.invokeWithArguments(args);
                if (!(operator instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejecting a target whose type differs from the requested one ensures each later
                // invokeExact sees exactly that type.
                if (!((CallSite) operator).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return operator;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The result passes through identity for the class in args[2]. invoke casts it to
                // that class, so a result of the wrong class throws ClassCastException, which is
                // then wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is returned directly. Otherwise the Error matching
            // the reflective exception's type is chosen, IncompatibleClassChangeError by default,
            // keeping the message.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause if it has one, else the exception
            // itself: a causeless NoSuchMethodException from findStatic becomes a
            // NoSuchMethodError caused by that exception.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to T is erased, so any Throwable, checked or not, is thrown as is without
            // being declared. The method never returns normally; its RuntimeException return type
            // lets callers write throw pass(t).
            throw (T) t;
        }
    }
}

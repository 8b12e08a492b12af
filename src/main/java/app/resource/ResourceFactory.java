/*
 * Implements ResourceLoader by building a new ReflectConfigParser for a path, a stream or no
 * input, and calls small static helpers around each build. Each helper gets its behaviour from a
 * method handle that is linked the first time it runs. Linking finds a bootstrap method, runs it
 * to get a CallSite, and caches either the site or the linkage error in a shared atomic slot
 * array, so later calls reuse that result. The String helpers bind to this class's own bootstrap,
 * which XOR-unmasks text with a key built from the class name. The int and void helpers bind to
 * static methods of CallSiteFactory, whose results are not visible here.
 */
package app.resource;

import app.runtime.CallSiteFactory;

import loader.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import config.ReflectConfigParser;

import model.Resource;

public class ResourceFactory implements ResourceLoader {

    /**
     * ~42 is -43, so 42 + -43 + 1 is 0 and the comparison is false; constantText would only run,
     * and link slot 0, if that sum were nonzero.
     */
    public ResourceFactory() {
        if (42 + ~42 + 1 != 0) {
            throw new RuntimeException(constantText());
        }
    }

    /**
     * Only AssertionError is intercepted, and it is rethrown after mixValue; an IOException from
     * the ReflectConfigParser constructor and any linkage error from a helper pass straight
     * through.
     */
    @Override
    public Resource openPath(String path) throws IOException {
        try {
            int guard = seed;
            // The returned int is discarded; the call still links slot 2 on first use, so a
            // linkage failure there stops the open before any parser is built.
            zeroValue();
            // guard * (guard + 1) multiplies two consecutive ints, so it is even even after
            // overflow and % 2 gives 0; guard - guard and compare(42, 42) are 0 as well (seed 5
            // gives 30 % 2 = 0), so combine is skipped for every seed.
            if ((guard * (guard + 1) % 2 | guard - guard | Integer.compare(42, 42)) != 0) {
                guard = combine(guard, guard);
            }
            ReflectConfigParser result = new ReflectConfigParser(path);
            // Integer.compare(guard, guard) is 0, so consume receives nextValue() unchanged; the
            // parser is already built, but a failure here still keeps it from being returned.
            consume(nextValue() ^ Integer.compare(guard, guard));
            return result;
        } catch (AssertionError ex) {
            // guard ^ guard is 0, so mixValue always receives 0, and the same AssertionError
            // object is rethrown.
            int guard = seed;
            mixValue(guard ^ guard);
            throw ex;
        }
    }

    @Override
    public Resource openStream(InputStream stream) throws IOException {
        // readValue links slot 10 on its first call; flags only feeds the guard below.
        int flags = readValue();
        // flags & ~flags has no bit in common for any int (6 & -7 is 0), so mixPair is not called.
        if ((flags & ~flags) != 0) {
            mixPair(Math.max(flags, flags), flags);
        }
        int sample = randomValue();
        // rotateLeft uses only the low five bits of the distance, and 32 has none set, so the
        // rotation returns sample and delta is 0.
        int delta = Integer.rotateLeft(sample, 32) - sample;
        // store is passed seed XOR the current nanoTime, truncated to int; the returned parser is
        // built from the stream alone.
        store(seed ^ (int) System.nanoTime());
        return new ReflectConfigParser(stream);
    }

    @Override
    public Resource openEmpty() {
        int guard = seed;
        // guard & ~guard is 0, and bitCount(guard) + bitCount(~guard) is 32 because each of the 32
        // bits is set in exactly one of them, so the throw depends only on whether first(guard)
        // and second(guard) differ.
        if ((first(guard) - second(guard) | guard & ~guard | Integer.bitCount(guard) + Integer.bitCount(~guard) - 32) != 0) {
            throw new IllegalArgumentException(message());
        }
        int index = seed;
        return new ReflectConfigParser();
    }

    /**
     * Set once from nanoTime when the class initializes and shared by every instance; nothing in
     * this class reassigns it.
     */
    private static int seed = (int) System.nanoTime();

    /**
     * + binds tighter than ^, so this is 58569 XOR the hex constant XOR the class name hash;
     * getName includes the package, so renaming or moving the class changes key and every string
     * that bootstrap produces.
     */
    private static int key = 32169 + 26400 ^ 0xCC030E96 ^ ResourceFactory.class.getName().hashCode();

    // Unmasks the encoded text and binds it as a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type,
                                      String data, int salt, int shift, int factor) {
        char[] chars = data.toCharArray();
        int length = chars.length;
        int offset = length * factor;
        for (int index = 0; index < length; index++) {
            // Precedence makes this key ^ (index * salt) ^ (index >> shift) ^ offset; with salt 7,
            // shift 5, factor 19 and 10 chars, index 3 gives key ^ 21 ^ 0 ^ 190. Only the low 16
            // bits survive the char cast, and XOR undoes itself, so the same arguments mask and
            // unmask.
            int k = key ^ index * salt ^ index >> shift ^ offset;
            chars[index] = (char) (chars[index] ^ k);
        }
        String decoded = new String(chars);
        // The constant handle has type ()String, which equals stringSupplierType, so the
        // target-type check in LinkageCell.site accepts it.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    private static String constantText() {
        // Slot 0 is linked once; the arguments follow bootstrapType's order: lookup, name, call
        // type, data, then salt 7, shift 5 and factor 19.
        var indyCell = LinkageCell.cells.get(0);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(0, LinkageCell.site(constantHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 7, 5, 19), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // The (String) cast makes the invokeExact descriptor ()String; without it the
            // descriptor would return Object and the call would throw WrongMethodTypeException.
            return (String) ((CallSite) indyCell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, so checked exceptions from the
            // handle leave without being declared.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to this class's bootstrap; a reflective failure is turned into a
     * LinkageError by failure() so the cell can store it.
     */
    private static MethodHandle constantHandle() {
        var indyCell = LinkageCell.cells.get(1);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ResourceFactory.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                indyCell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) indyCell.get();
    }

    private static MethodType bootstrapType() {
        // This list must match bootstrap's parameters exactly and in order, or findStatic fails
        // and slot 1 caches a NoSuchMethodError.
        var parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSupplierType() {
        var parameters = new Class<?>[]{};
        return MethodType.methodType(String.class, parameters);
    }

    // Holds the linked call site or the linkage error of each call site slot, set once.
    private static final class LinkageCell {

        /**
         * Eighteen slots, indices 0 to 17, each used by exactly one helper or handle method; a new
         * linked helper needs an unused index and a larger array. Empty slots read as null.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(18);

        final Object value;

        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the slot is then read back, so racing
         * threads all get whichever cell won and a later failure cannot replace a stored success.
         */
        static LinkageCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so a slot that failed to link stays failed
         * for the life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[0..2] are the lookup, name and MethodType; the result must be a CallSite whose
         * target type equals arguments[2]. Errors pass through, and any other throwable is wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Rejects a bootstrap with fewer than two parameters or no Lookup first; here arguments[2]
         * is a Class, and the identity handle's invoke casts the bootstrap result to it.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to the matching Error, anything else
         * to IncompatibleClassChangeError, with the cause set to the exception's own cause or the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * At each call site T is inferred as RuntimeException, so the compiler needs no throws
         * clause; the cast is erased, so the original throwable is thrown unchanged, and the
         * return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Slot 2 links a ()int site from zeroHandle's bootstrap; the twelve bootstrap arguments follow
     * bootstrapSignature.
     */
    private static int zeroValue() {
        var indyCell = LinkageCell.cells.get(2);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(2, LinkageCell.site(zeroHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 1, "", "", "", -1926841072, -504467425, -769231351, -576425364), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 3 looks up a CallSiteFactory static method by the given name and bootstrapSignature;
     * combineHandle, consumeHandle and mixHandle repeat this lookup in their own slots, so each
     * caches its own success or failure.
     */
    private static MethodHandle zeroHandle() {
        var indyCell = LinkageCell.cells.get(3);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException error) {
                indyCell = LinkageCell.keep(3, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(3, null, error);
            }
        }
        return (MethodHandle) indyCell.get();
    }

    private static MethodType bootstrapSignature() {
        // The order must match the argument lists passed to site: lookup, name, type, two ints,
        // three Strings, four ints.
        var parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType intSupplierType() {
        var parameters = new Class<?>[]{};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 4, type (int,int)int; the (int) cast plus two int arguments give invokeExact the exact
     * descriptor of intPairType.
     */
    private static int combine(int left, int right) {
        var indyCell = LinkageCell.cells.get(4);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(4, LinkageCell.site(combineHandle(), MethodHandles.lookup(), "", intPairType(), 6, 0, "", "", "", -1491587746, 1895632606, -1840652812, -954445121), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle combineHandle() {
        var indyCell = LinkageCell.cells.get(5);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(5, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException error) {
                indyCell = LinkageCell.keep(5, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(5, null, error);
            }
        }
        return (MethodHandle) indyCell.get();
    }

    private static MethodType intPairType() {
        var parameters = new Class<?>[]{int.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 6, type (int)void; the invokeExact call stands as a statement, so its descriptor
     * returns void and matches intConsumerType.
     */
    private static void consume(int value) {
        var indyCell = LinkageCell.cells.get(6);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(6, LinkageCell.site(consumeHandle(), MethodHandles.lookup(), "", intConsumerType(), 4, 3, "", "", "", 1459006380, -2040954142, -1714414728, -19795517), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            ((CallSite) indyCell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle consumeHandle() {
        var indyCell = LinkageCell.cells.get(7);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(7, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException error) {
                indyCell = LinkageCell.keep(7, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(7, null, error);
            }
        }
        return (MethodHandle) indyCell.get();
    }

    private static MethodType intConsumerType() {
        var parameters = new Class<?>[]{int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 8 reuses zeroHandle's bootstrap with the same 2 and 1 but different final ints, and
     * gets a separate site.
     */
    private static int nextValue() {
        var indyCell = LinkageCell.cells.get(8);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(8, LinkageCell.site(zeroHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 1, "", "", "", -97317641, 782014428, -240446092, 1660088168), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 9 uses consumeHandle's bootstrap with type (int)int; openPath discards the result.
     */
    private static int mixValue(int left) {
        var indyCell = LinkageCell.cells.get(9);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(9, LinkageCell.site(consumeHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", 982376427, 144142265, -1953175967, 1608578303), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact(left);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType intToIntType() {
        var parameters = new Class<?>[]{int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 10 uses combineHandle's bootstrap with type ()int; openStream reads it into flags.
     */
    private static int readValue() {
        var indyCell = LinkageCell.cells.get(10);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(10, LinkageCell.site(combineHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 0, "", "", "", 1189921332, 659470851, 1982397385, -786636441), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 11 uses mixHandle's bootstrap with type (int,int)int.
     */
    private static int mixPair(int left, int right) {
        var indyCell = LinkageCell.cells.get(11);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(11, LinkageCell.site(mixHandle(), MethodHandles.lookup(), "", intPairType(), 6, 2, "", "", "", 711648780, 1236579649, 56607986, -715661490), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 12 is the same CallSiteFactory lookup as zeroHandle, cached separately.
     */
    private static MethodHandle mixHandle() {
        var indyCell = LinkageCell.cells.get(12);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(12, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException error) {
                indyCell = LinkageCell.keep(12, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(12, null, error);
            }
        }
        return (MethodHandle) indyCell.get();
    }

    /**
     * Slot 13 uses mixHandle's bootstrap with type ()int; openStream stores the result in sample.
     */
    private static int randomValue() {
        var indyCell = LinkageCell.cells.get(13);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(13, LinkageCell.site(mixHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 2, "", "", "", 1508600719, 418255973, 1281231426, -1662894932), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 14 uses combineHandle's bootstrap with type (int)void.
     */
    private static void store(int value) {
        var indyCell = LinkageCell.cells.get(14);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(14, LinkageCell.site(combineHandle(), MethodHandles.lookup(), "", intConsumerType(), 4, 0, "", "", "", 1672948491, 1177174068, -178129044, 1422860076), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(14, null, error);
            }
        }
        try {
            ((CallSite) indyCell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 15, type (int)int; openEmpty throws when this differs from second for the same
     * argument.
     */
    private static int first(int left) {
        var indyCell = LinkageCell.cells.get(15);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(15, LinkageCell.site(mixHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "", "", "", -2095283711, 52302334, -1207145987, -771616799), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact(left);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 16 uses consumeHandle's bootstrap with type (int)int.
     */
    private static int second(int left) {
        var indyCell = LinkageCell.cells.get(16);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(16, LinkageCell.site(consumeHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", -1109811542, 1825064700, -109169095, 1274714270), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) indyCell.get()).getTarget().invokeExact(left);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 17 uses this class's bootstrap with salt 9, shift 3 and factor 1; the text becomes
     * openEmpty's exception message.
     */
    private static String message() {
        var indyCell = LinkageCell.cells.get(17);
        if (indyCell == null) {
            try {
                indyCell = LinkageCell.keep(17, LinkageCell.site(constantHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 9, 3, 1), null);
            } catch (LinkageError error) {
                indyCell = LinkageCell.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) indyCell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
}

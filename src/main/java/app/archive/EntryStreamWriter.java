/*
 * Writes a sequence of named entries to an OutputStream and then writes the base content and
 * closes the stream. A caller-supplied EntryOutputStream is used as is; otherwise a factory
 * obtained from a linked call wraps the plain stream. Almost every helper, and every exception
 * message, runs through a call site linked on first use. Linking invokes a bootstrap handle with
 * fixed constant arguments, and CallSiteLinkage.cells keeps either the resulting CallSite or the
 * LinkageError that linking raised, one slot per method. The public methods mix these linked calls
 * with guard expressions that throw when a linked result comes back nonzero.
 */
package app.archive;

import app.runtime.CallSiteFactory;

import errors.StreamException;

import writer.StreamWriterBase;

import output.EntryOutputStream;

import streams.EntryStreamFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Overrides getEncoding, writeTo and prepare from StreamWriterBase. The only instance state is the
 * encoding string. All link state is static, so every instance shares it through
 * CallSiteLinkage.cells.
 */
public class EntryStreamWriter extends StreamWriterBase {
    /**
     * Encoding name from the constructor, which prepare hands to applyEncoding after the base
     * preparation. getEncoding does not read this field directly; its result comes from a linked
     * call site that is given this writer.
     */
    private String encoding;
    /**
     * Mask that bootstrap applies to every message text. Because + binds tighter than ^, the two
     * literals are summed first, then XORed with the hex constant and with the hash of the fully
     * qualified class name. Renaming or moving the class therefore changes the key and every
     * decoded text with it.
     */
    private static int key = 22154 + 25137 ^ 0x24fbe917 ^ EntryStreamWriter.class.getName().hashCode();
    /**
     * Low 32 bits of System.nanoTime(), captured once. The (int) cast drops the high bits, so the
     * value may be negative. Several methods below copy it into locals of the same name that
     * shadow this field.
     */
    private static int startNanos;

    static {
        // Runs once during class initialization, before any constructor or static helper can read
        // the field.
        startNanos = (int) System.nanoTime();
    }

    /**
     * The field is assigned before the check runs. If the check throws, the constructor fails, so
     * the caller never receives the object.
     */
    public EntryStreamWriter(String encoding) {
        this.encoding = encoding;

        // A freshly created Object is never a String, so the right operand is 0 and the throw
        // depends only on whether the linked mix(7, 7) returns nonzero.
        if ((mix(7, 7) | (new Object() instanceof String ? 1 : 0)) != 0) {
            // The message is fetched only on this path, so slot 2 is linked only when the check
            // fails.
            throw new IllegalArgumentException(message1());
        }
    }

    /**
     * Returns the encoding through the slot 7 call site. Slots 4 and 6 are linked as a side effect
     * on the first call.
     */
    @Override
    public String getEncoding() throws StreamException {
        // The local shadows the static startNanos, and the value flagValue returns is discarded.
        int startNanos = nanoCount();
        flagValue();
        if ((42 + ~42 + 1) != 0) {
            int sign = Integer.signum(startNanos);
        }
        // Any Throwable from the linked target, checked or not, reaches the caller unchanged
        // through CallSiteLinkage.pass.
        return encodingOf(this);
    }

    /**
     * Steps run in this order: guard checks, choose the writer, write each entry, finish, write
     * content() to out, close out, and finally a linked call with startNanos. An exception at any
     * step skips every later step, including the close.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException, StreamException {
        // Both locals are declared outside the try because startNanos is read again after it.
        // Definite assignment still holds, since the catch block always rethrows.
        int startNanos;
        int endNanos;
        try {
            // Linked in slot 8 and called before any check. Its int result is ignored.
            zeroCount();
            startNanos = EntryStreamWriter.startNanos;
            endNanos = EntryStreamWriter.startNanos;
            // ~~startNanos - startNanos is 0 for every int. The guard therefore throws only when
            // this class's own getModifiers() differs from the linked
            // modifiersOf(lookupClass(...)) result, or when Integer.reverseBytes fails to undo the
            // linked reverseBytes result.
            if ((MethodHandles.lookup().lookupClass().getModifiers() - modifiersOf(lookupClass(MethodHandles.lookup()))
                            | ~~startNanos - startNanos
                            | Integer.reverseBytes(reverseBytes(startNanos)) - startNanos) != 0) {
                throw new RuntimeException(message2());
            }
            if (new int[1].length - 1 != 0) {
                throw new IllegalStateException(message3());
            }

            EntryOutputStream writer;
            // An EntryOutputStream passed by the caller is written to directly. Any other stream
            // is wrapped by the factory that the slot 18 call site returns for this writer, opened
            // with false as the second argument.
            if (out instanceof EntryOutputStream) {
                writer = (EntryOutputStream) out;
                int signum = Integer.signum(0);
                // Integer.numberOfTrailingZeros(-1) is 0, so the boxing call runs only when the
                // linked isArrayClass(int.class) returns true. Its result is discarded.
                if ((Integer.numberOfTrailingZeros(-1) | (isArrayClass(int.class) ? 1 : 0)) != 0) {
                    boxInt(startNanos);
                }
                if (signum != 0) {
                    throw new IllegalArgumentException(message4());
                }
            } else {
                writer = openWriter(this).open(out, false);
            }

            // Entries are written in the order entries() yields them. Each element is cast to
            // String, so a non-String element stops the write with a ClassCastException before
            // finish is reached.
            Enumeration en = entries();
            while (true) {
                if (Integer.rotateLeft(endNanos, 32) - endNanos != 0) {
                    throw new IllegalStateException(message5());
                }
                // hasMoreElements is read before the zeroLong check, so the check runs on every
                // pass, including the last one that breaks out of the loop.
                boolean hasMore = en.hasMoreElements();
                if (zeroLong(0L) != 0) {
                    throw new IllegalArgumentException(message6());
                }
                if (!hasMore) {
                    break;
                }
                // The cast happens only after hasMore is true, so nextElement is never called on
                // an exhausted enumeration.
                writer.writeEntry((String) en.nextElement());
            }

            // finish runs once, after the last entry. content() then writes to the raw out, not
            // through writer.
            writer.finish();
            content().writeTo(out);

            if (((Number.class.isArray() ? 1 : 0) | startNanos ^ startNanos) != 0) {
                Integer.valueOf(startNanos);
            }
            // The raw out is closed through the slot 22 call site. There is no finally block, so
            // the close happens only when every earlier step succeeded.
            closeStream(out);
        } catch (AssertionError caught) {
            // Only AssertionError is intercepted here; IOException, StreamException and runtime
            // exceptions pass through without this call. XOR-ing with 4 twice cancels out, so
            // failWith receives linkerValue() unchanged, and the original error is then rethrown.
            failWith(linkerValue() ^ 4 ^ 4);
            throw caught;
        }

        // Each bit is set in exactly one of x and ~x, so the two counts always sum to 32 and
        // signature is 0. Example: x = 5 (binary 101) has 2 set bits and ~5 has 30. checkNanos
        // therefore receives the static startNanos itself.
        int signature = Integer.bitCount(~startNanos)
                + Integer.bitCount(startNanos) - 32;
        checkNanos(EntryStreamWriter.startNanos ^ signature);
    }

    /**
     * Runs the base preparation and then applies the stored encoding, with linked calls before it
     * and in the failure path.
     */
    @Override
    public void prepare() throws StreamException {
        // Linked in slot 27. The result only feeds the expression below, through a local that
        // shadows the static field.
        int startNanos = mixerCount();
        // startNanos ^ startNanos is 0, so Math.abs contributes 0 and bitsOther(0) runs only when
        // the linked bitsOf(0) returns nonzero.
        if ((bitsOf(0) | Math.abs(startNanos ^ startNanos)) != 0) {
            bitsOther(startNanos ^ startNanos);
        }
        try {
            // The base preparation must complete before the encoding is applied. If it throws
            // StreamException, applyEncoding is skipped.
            super.prepare();
            applyEncoding(this, encoding);
        } catch (UnsupportedOperationException caught) {
            // Only UnsupportedOperationException gets this extra call. The exception is rethrown
            // unchanged afterwards.
            int current = EntryStreamWriter.startNanos;
            // current & ~current is 0 for any value, so the argument is simply the static
            // startNanos.
            noteStartNanos(
                    current & ~current | EntryStreamWriter.startNanos);
            throw caught;
        }
    }

    // Unmasks the encoded text of a call site and binds it as a constant string.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String salt, int factor, int shift, int kind) {
        // toCharArray returns a new array, so the salt string passed in is left untouched.
        char[] data = salt.toCharArray();
        int length = data.length;
        // mix stays fixed for the whole string and depends on both the text length and kind.
        int mix = length * kind;
        for (int i = 0; i < length; i++) {
            // Each character is XORed with key, i * factor, i >> shift and mix. The compound
            // assignment narrows the int back to char, so only the low 16 bits take effect.
            // Example: with factor 1, shift 2 and i = 5, the index part is 5 ^ 1 = 4, XORed
            // together with key ^ mix. Applying the same mask twice restores the input.
            data[i] ^= key ^ (i * factor) ^ (i >> shift) ^ mix;
        }

        String decoded = new String(data);
        // A ConstantCallSite over a constant handle means each slot computes its text once. Later
        // invocations return the same String without repeating the loop.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * Int combiner in slot 0, linked through the CallSiteFactory bootstrap handle. The first call
     * links it; later calls reuse the stored site or rethrow the stored LinkageError.
     */
    private static int mix(int first, int second) {
        // Two threads may both find the slot empty and both link. keep stores only the first
        // result, and both threads then use that one.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // Arguments follow bootstrapType's parameter order: lookup, name, call type, two
                // ints, three strings, then four ints.
                linkage = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            mixType(),
                            6,
                            3,
                            "",
                            "",
                            "",
                            -2145076076,
                            426765460,
                            -1261344807,
                            1452854339
                        ),
                        null
                );
            } catch (LinkageError error) {
                // The LinkageError is stored instead of thrown here. Every later call rethrows
                // this same error from get() without trying to link again.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, int)int, which site() has already
            // checked against mixType. The (int) cast and the argument types must keep matching
            // that type.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        } catch (Throwable cause) {
            // pass rethrows any Throwable unchanged, checked ones included. The throw keyword only
            // tells the compiler that this path ends here.
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Looks up a static bootstrap on CallSiteFactory with the twelve-parameter bootstrapType, and
     * caches the handle or the mapped failure in slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException cause) {
                // Reflective lookup failures are converted by failure() into the matching
                // LinkageError, so they can be cached and rethrown like link errors.
                linkage = CallSiteLinkage.keep(
                        1,
                        null,
                        CallSiteLinkage.failure(cause)
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Every failure path stores a non-null error, which get() throws. Callers therefore never
        // receive a null handle.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?> stringType = String.class;
        Class<?> methodType = MethodType.class;
        Class<?> call = CallSite.class;
        Class<?> lookup = MethodHandles.Lookup.class;

        // This order must match the argument lists that the CallSiteFactory-backed methods pass to
        // CallSiteLinkage.site: Lookup, String, MethodType, int, int, three Strings, then four
        // ints.
        return MethodType.methodType(call, new Class[] {
                lookup, stringType, methodType, int.class, int.class,
                stringType, stringType, stringType, int.class, int.class,
                int.class, int.class
        });
    }

    /**
     * (int, int)int, the exact type that mix invokes.
     */
    private static MethodType mixType() {
        Class<?> int_c = int.class;

        return MethodType.methodType(int_c, new Class[] {int_c, int_c});
    }

    /**
     * Text for the constructor's exception. It comes from this class's own bootstrap in slot 2,
     * takes no arguments and returns the bound constant.
     */
    private static String message1() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                // Arguments follow stringBootstrapType: lookup, name, the ()String type and the
                // salt, then factor 1, shift 2 and kind 29 for bootstrap.
                linkage = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(
                            stringHandle(),
                            MethodHandles.lookup(),
                            "",
                            textType(),
                            "",
                            1,
                            2,
                            29
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Finds the private static bootstrap above through this class's own lookup, which can see
     * private members. The handle is cached in slot 3, and all six message methods share it.
     */
    private static MethodHandle stringHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        3,
                        MethodHandles.lookup().findStatic(EntryStreamWriter.class, "bootstrap", stringBootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException cause) {
                linkage = CallSiteLinkage.keep(
                        3,
                        null,
                        CallSiteLinkage.failure(cause)
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Must list bootstrap's parameters in order: Lookup, String, MethodType, the String salt, then
     * factor, shift and kind.
     */
    private static MethodType stringBootstrapType() {
        Class<?> stringType = String.class;
        Class<?> methodType = MethodType.class;
        Class<?> call = CallSite.class;
        Class<?> lookup = MethodHandles.Lookup.class;

        return MethodType.methodType(call, new Class[] {
                lookup, stringType, methodType, stringType, int.class,
                int.class, int.class
        });
    }

    /**
     * ()String, the type of every message call site. site() rejects a bootstrap result whose
     * target type differs from it.
     */
    private static MethodType textType() {
        Class<?> string = String.class;

        return MethodType.methodType(string, new Class[] {});
    }

    /**
     * No-argument int call site in slot 4, linked through factoryHandle. factoryHandle and
     * bootstrapHandle look up the same name and type on CallSiteFactory but are cached in separate
     * slots.
     */
    private static int nanoCount() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        4,
                        CallSiteLinkage.site(
                            factoryHandle(),
                            MethodHandles.lookup(),
                            "",
                            countType(),
                            2,
                            1,
                            "",
                            "",
                            "",
                            1372348189,
                            1970474346,
                            1976126985,
                            -1647137297
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Same lookup as bootstrapHandle, cached separately in slot 5, so a failure here is recorded
     * independently of slot 1.
     */
    private static MethodHandle factoryHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        5,
                        MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException cause) {
                linkage = CallSiteLinkage.keep(
                        5,
                        null,
                        CallSiteLinkage.failure(cause)
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * ()int, shared by nanoCount, flagValue, zeroCount, linkerValue and mixerCount.
     */
    private static MethodType countType() {
        Class<?> integer = int.class;

        return MethodType.methodType(integer, new Class[] {});
    }

    /**
     * Slot 6: a ()int site linked through bootstrapHandle. getEncoding calls it and discards the
     * result.
     */
    private static int flagValue() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        6,
                        CallSiteLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            countType(),
                            2,
                            3,
                            "",
                            "",
                            "",
                            -200717694,
                            1708349030,
                            738560251,
                            -107269299
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 7: a site typed (EntryStreamWriter)String. getEncoding passes this writer and returns
     * whatever the target yields.
     */
    private static String encodingOf(EntryStreamWriter entry) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        7,
                        CallSiteLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            encodingType(),
                            1,
                            3,
                            "",
                            "",
                            "",
                            -1225547852,
                            -2120223028,
                            -99233534,
                            -1130803274
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * (EntryStreamWriter)String. The parameter must be the exact class, since invokeExact in
     * encodingOf passes an EntryStreamWriter.
     */
    private static MethodType encodingType() {
        Class<?> entryType = EntryStreamWriter.class;
        Class<?> stringType = String.class;

        return MethodType.methodType(stringType, new Class[] {entryType});
    }

    /**
     * Slot 8: a ()int site from factoryHandle. writeTo calls it at the start of every write.
     */
    private static int zeroCount() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        8,
                        CallSiteLinkage.site(
                            factoryHandle(),
                            MethodHandles.lookup(),
                            "",
                            countType(),
                            2,
                            1,
                            "",
                            "",
                            "",
                            -1226158562,
                            2109947913,
                            544033233,
                            -1295083843
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 9: typed (Class)int. writeTo compares its result for the class that lookupClass returns
     * with this class's getModifiers().
     */
    private static int modifiersOf(Class type) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        9,
                        CallSiteLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            classIntType(),
                            5,
                            3,
                            "",
                            "",
                            "",
                            -1995523064,
                            971953780,
                            442700810,
                            537791123
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(type);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * (Class)int, using the raw Class type that modifiersOf passes.
     */
    private static MethodType classIntType() {
        Class<?> integer = int.class;
        Class<?> classType = Class.class;

        return MethodType.methodType(integer, new Class[] {classType});
    }

    /**
     * Slot 10: typed (Lookup)Class and linked through mixerHandle. writeTo gives it a fresh lookup
     * created in this class.
     */
    private static Class lookupClass(MethodHandles.Lookup target) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        10,
                        CallSiteLinkage.site(
                            mixerHandle(),
                            MethodHandles.lookup(),
                            "",
                            lookupClassType(),
                            5,
                            0,
                            "",
                            "",
                            "",
                            1092155930,
                            -1046281116,
                            2047862909,
                            -619105546
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(target);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Third cached copy of the CallSiteFactory bootstrap lookup, in slot 11. lookupClass,
     * isArrayClass, zeroLong, checkNanos and mixerCount link through it.
     */
    private static MethodHandle mixerHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        11,
                        MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException cause) {
                linkage = CallSiteLinkage.keep(
                        11,
                        null,
                        CallSiteLinkage.failure(cause)
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup)Class, matching the argument and cast in lookupClass.
     */
    private static MethodType lookupClassType() {
        Class<?> lookupType = MethodHandles.Lookup.class;
        Class<?> classType = Class.class;

        return MethodType.methodType(classType, new Class[] {lookupType});
    }

    /**
     * Slot 12: an (int)int site. writeTo applies Integer.reverseBytes to its result and expects to
     * get the original value back.
     */
    private static int reverseBytes(int value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        12,
                        CallSiteLinkage.site(
                            factoryHandle(),
                            MethodHandles.lookup(),
                            "",
                            intType(),
                            6,
                            1,
                            "",
                            "",
                            "",
                            835471037,
                            -1183110296,
                            1885772575,
                            1961815661
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * (int)int, shared by reverseBytes, bitsOf and bitsOther.
     */
    private static MethodType intType() {
        Class<?> integer = int.class;

        return MethodType.methodType(integer, new Class[] {integer});
    }

    /**
     * Slot 13: the message for writeTo's modifiers and byte-reversal guard, decoded with factor 4,
     * shift 6 and kind 4.
     */
    private static String message2() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        13,
                        CallSiteLinkage.site(
                            stringHandle(),
                            MethodHandles.lookup(),
                            "",
                            textType(),
                            "",
                            4,
                            6,
                            4
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 14: a message decoded with factor 12, shift 2 and kind 12.
     */
    private static String message3() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        14,
                        CallSiteLinkage.site(
                            stringHandle(),
                            MethodHandles.lookup(),
                            "",
                            textType(),
                            "",
                            12,
                            2,
                            12
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 15: typed (Class)boolean. The primitive boolean cast must match classBoolType exactly,
     * or invokeExact fails.
     */
    private static boolean isArrayClass(Class type) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        15,
                        CallSiteLinkage.site(
                            mixerHandle(),
                            MethodHandles.lookup(),
                            "",
                            classBoolType(),
                            5,
                            0,
                            "",
                            "",
                            "",
                            36368357,
                            1864733827,
                            1497075528,
                            -1852405431
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(type);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    private static MethodType classBoolType() {
        Class<?> booleanType = boolean.class;
        Class<?> classType = Class.class;

        return MethodType.methodType(booleanType, new Class[] {classType});
    }

    /**
     * Slot 16: typed (int)Integer. writeTo discards the returned Integer.
     */
    private static Integer boxInt(int value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        16,
                        CallSiteLinkage.site(
                            factoryHandle(),
                            MethodHandles.lookup(),
                            "",
                            intIntegerType(),
                            6,
                            1,
                            "",
                            "",
                            "",
                            1260720054,
                            -1572499762,
                            986025055,
                            -592709084
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    private static MethodType intIntegerType() {
        Class<?> integer = int.class;
        Class<?> integerObject = Integer.class;

        return MethodType.methodType(integerObject, new Class[] {integer});
    }

    /**
     * Slot 17: a message decoded with factor 5, shift 4 and kind 18.
     */
    private static String message4() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        17,
                        CallSiteLinkage.site(
                            stringHandle(),
                            MethodHandles.lookup(),
                            "",
                            textType(),
                            "",
                            5,
                            4,
                            18
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 18: returns the EntryStreamFactory that writeTo uses to wrap a plain OutputStream. It
     * receives this writer as its only argument.
     */
    private static EntryStreamFactory openWriter(EntryStreamWriter entry) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        18,
                        CallSiteLinkage.site(
                            factoryHandle(),
                            MethodHandles.lookup(),
                            "",
                            streamType(),
                            1,
                            1,
                            "",
                            "",
                            "",
                            749810482,
                            41526300,
                            -271632555,
                            50978311
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (EntryStreamFactory) ((CallSite) linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    private static MethodType streamType() {
        Class<?> entryType = EntryStreamWriter.class;
        Class<?> streamType = EntryStreamFactory.class;

        return MethodType.methodType(streamType, new Class[] {entryType});
    }

    /**
     * Slot 19: a message decoded with factor 13, shift 5 and kind 4.
     */
    private static String message5() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        19,
                        CallSiteLinkage.site(
                            stringHandle(),
                            MethodHandles.lookup(),
                            "",
                            textType(),
                            "",
                            13,
                            5,
                            4
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 20: typed (long)int. The parameter must stay long, because invokeExact does not widen
     * an int argument.
     */
    private static int zeroLong(long value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        20,
                        CallSiteLinkage.site(
                            mixerHandle(),
                            MethodHandles.lookup(),
                            "",
                            longType(),
                            6,
                            0,
                            "",
                            "",
                            "",
                            982562525,
                            -1856731516,
                            -1778122749,
                            615957179
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    private static MethodType longType() {
        Class<?> longType = long.class;
        Class<?> integerType = int.class;

        return MethodType.methodType(integerType, new Class[] {longType});
    }

    /**
     * Slot 21: a message decoded with factor 2, shift 4 and kind 2.
     */
    private static String message6() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        21,
                        CallSiteLinkage.site(
                            stringHandle(),
                            MethodHandles.lookup(),
                            "",
                            textType(),
                            "",
                            2,
                            4,
                            2
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 22: typed (OutputStream)void. As a bare statement, the invokeExact call is compiled
     * with a void return, which matches streamVoidType.
     */
    private static void closeStream(OutputStream out) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        22,
                        CallSiteLinkage.site(
                            factoryHandle(),
                            MethodHandles.lookup(),
                            "",
                            streamVoidType(),
                            5,
                            1,
                            "",
                            "",
                            "",
                            -246273338,
                            -204488153,
                            -2102090422,
                            1295609686
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(out);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * (OutputStream)void. The parameter is the general OutputStream type because writeTo passes
     * the caller's raw stream.
     */
    private static MethodType streamVoidType() {
        Class<?> streamType = OutputStream.class;
        Class<?> voidType = void.class;

        return MethodType.methodType(voidType, new Class[] {streamType});
    }

    /**
     * Slot 23: an (int)void site from mixerHandle. writeTo calls it with startNanos only after a
     * write has fully succeeded.
     */
    private static void checkNanos(int value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        23,
                        CallSiteLinkage.site(
                            mixerHandle(),
                            MethodHandles.lookup(),
                            "",
                            intVoidType(),
                            4,
                            0,
                            "",
                            "",
                            "",
                            899898360,
                            -1492243157,
                            -2146174793,
                            -456707473
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * (int)void, shared by checkNanos, failWith and noteStartNanos.
     */
    private static MethodType intVoidType() {
        Class<?> integer = int.class;
        Class<?> voidType = void.class;

        return MethodType.methodType(voidType, new Class[] {integer});
    }

    /**
     * Slot 24: an (int)void site from bootstrapHandle. Only writeTo's AssertionError handler calls
     * it.
     */
    private static void failWith(int value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        24,
                        CallSiteLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            intVoidType(),
                            4,
                            3,
                            "",
                            "",
                            "",
                            1117008020,
                            678868953,
                            -1724140378,
                            1774592346
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 25: a ()int site linked through linkerHandle. writeTo's AssertionError handler uses its
     * value as failWith's argument.
     */
    private static int linkerValue() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        25,
                        CallSiteLinkage.site(
                            linkerHandle(),
                            MethodHandles.lookup(),
                            "",
                            countType(),
                            2,
                            2,
                            "",
                            "",
                            "",
                            468880689,
                            1169068275,
                            -1718924369,
                            -1977415307
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Fourth cached copy of the CallSiteFactory lookup, in slot 26. linkerValue is the only method
     * that uses it.
     */
    private static MethodHandle linkerHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        26,
                        MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException cause) {
                linkage = CallSiteLinkage.keep(
                        26,
                        null,
                        CallSiteLinkage.failure(cause)
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(26, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Slot 27: a ()int site from mixerHandle. prepare calls it before the base preparation.
     */
    private static int mixerCount() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        27,
                        CallSiteLinkage.site(
                            mixerHandle(),
                            MethodHandles.lookup(),
                            "",
                            countType(),
                            2,
                            0,
                            "",
                            "",
                            "",
                            -1436946938,
                            768036810,
                            690437545,
                            1083810853
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 28: an (int)int site from factoryHandle. prepare calls it with 0 to decide whether
     * bitsOther runs.
     */
    private static int bitsOf(int value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        28,
                        CallSiteLinkage.site(
                            factoryHandle(),
                            MethodHandles.lookup(),
                            "",
                            intType(),
                            6,
                            1,
                            "",
                            "",
                            "",
                            -1821142730,
                            -733159538,
                            -1986611534,
                            9931940
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 29: an (int)int site from bootstrapHandle. prepare calls it with 0, and the result is
     * discarded.
     */
    private static int bitsOther(int value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        29,
                        CallSiteLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            intType(),
                            6,
                            3,
                            "",
                            "",
                            "",
                            2082468689,
                            75576979,
                            644239924,
                            -526258593
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    /**
     * Slot 30: an (int)void site. Only prepare's UnsupportedOperationException handler calls it.
     */
    private static void noteStartNanos(int value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        30,
                        CallSiteLinkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            intVoidType(),
                            4,
                            3,
                            "",
                            "",
                            "",
                            1834761953,
                            2035522967,
                            -1681968472,
                            -1650453018
                        ),
                        null
                );
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    // Holds a linked call site or handle, or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * Holds 31 slots, indexed 0 through 30, one for each linking method in the outer class. A
         * slot stays null until its first call and never changes once keep has stored into it.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(31);

        /**
         * The linked CallSite or MethodHandle. It is null whenever error is set.
         */
        final Object value;
        /**
         * Non-null only when linking failed, in which case get() throws it.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only on an empty slot. A losing thread's new holder is dropped,
         * and reading the slot back returns the winner's holder to every thread.
         */
        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the cached error on every call, so a failed link fails the same way each time
         * instead of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Follows invokedynamic linkage: args[0] is the Lookup, args[1] the name and args[2] the
         * expected MethodType, with the static arguments after them. invokeWithArguments spreads
         * args across the bootstrap's parameters.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);

                // Any result that is not a CallSite, null included, is rejected. The handler below
                // wraps the ClassCastException as a BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // Exact type equality is required because callers invoke the target with
                // invokeExact under that same type.
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;

            } catch (Error error) {
                // Errors pass through unwrapped. A LinkageError is then cached by the calling
                // method, but any other Error escapes that catch and leaves the slot empty, so the
                // next call tries to link again.
                throw error;
            } catch (Throwable t) {
                // Any other Throwable becomes the cause of a BootstrapMethodError. That error is a
                // LinkageError, so callers cache it as the slot's failure.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for bootstraps that produce a constant. It requires at least two parameters with
         * a Lookup first, invokes the bootstrap, and passes the result through an identity handle
         * for the class in args[2], which adapts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {

                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));

            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * the matching error, and any other type falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }

            // The new error's cause is the exception's own cause when one exists, otherwise the
            // exception itself, so the reflective detail stays in the stack trace.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * The cast to T is unchecked and erased, so any Throwable is thrown unwrapped without
         * being declared. The RuntimeException return type lets callers write throw pass(t), and
         * the method never returns normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}

/*
 * Reads a whole input stream into a byte array that grows as needed, then turns those bytes into
 * an AWT Image through a call site typed (Toolkit, byte[], int, int)Image. createCandidates hands
 * out one static Descriptor built for java.awt.Image. Most operations go through private static
 * helpers. Each helper links a method-handle call site on first use, stores the result or its
 * LinkageError in a fixed slot of CallSiteLinkage.cells, and calls the target with invokeExact.
 * Text constants come from the local bootstrap method, which XORs characters with the class-wide
 * salt and position-based terms, so salt must be set before codecs is built. The constructor
 * refuses to build an instance when two class-to-int call sites disagree, and write checks the
 * payload type before cycling through count call sites until one of them throws.
 */
package app.image;

import model.Descriptor;

import input.InputSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import linkage.LinkedDispatcher;

import app.runtime.CallSiteFactory;

/**
 * Plugs into LinkedDispatcher by overriding createCandidates, read and write. Instances have no
 * fields of their own, so everything they share lives in the static fields and the call-site
 * cache.
 */
public class ImageStreamCodec extends LinkedDispatcher {

    // Key mixed into every decoded string constant.
    private static int salt = (4894 + 31413) ^ 0xE309FC21 ^ ImageStreamCodec.class.getName().hashCode();

    // Seed read from the clock when the class is initialised.
    private static int nanoSeed = (int) System.nanoTime();

    /**
     * Built during class initialisation and returned as-is by createCandidates, so every caller
     * receives this same array. It sits below salt on purpose: static initialisers run top to
     * bottom, and the two descriptor strings are decoded with salt, which would still be 0 if this
     * field came first.
     */
    private static Descriptor codecs[] = {
            new Descriptor(
                    java.awt.Image.class,
                    imageDescriptorName(),
                    imageDescriptorTag()
            )};

    /**
     * Has no effect beyond the check below; construction fails when the two seal values differ.
     */
    public ImageStreamCodec() {
        // 42 + ~42 + 1 is 42 - 43 + 1 = 0, so expectedDelta is just classSeal of the class behind
        // obtainLookup() minus lookupClassSeal of this class. MethodHandles.lookup() here is
        // ImageStreamCodec's own lookup.
        final int expectedDelta = (42 + ~42 + 1) | (classSeal(obtainLookup().lookupClass()) - lookupClassSeal(MethodHandles.lookup().lookupClass()));
        // Any difference, positive or negative, aborts construction with the decoded sealMessage
        // text.
        if (expectedDelta != 0) {
            throw new RuntimeException(sealMessage());
        }
    }

    /**
     * Returns the shared static codecs array itself, not a copy, so a caller that writes into it
     * changes the result of every later call. Along the way it reads a value from readSeed and
     * passes it to storeSeed.
     */
    @Override
    public Descriptor[] createCandidates() {
        try {
            // Snapshot of the shared seed; XORing it with itself below yields 0.
            final int beforeRef = nanoSeed;
            final int afterRef = nanoSeed;
            if (new byte[0].length != 0) {
                boxSeed(beforeRef);
            }
            final Descriptor[] out = codecs;
            // beforeRef ^ beforeRef is 0 for any value, so neutral equals readSeed()'s result. For
            // example, readSeed() = 5 gives 5 ^ 0 = 5.
            final int neutral = readSeed() ^ (beforeRef ^ beforeRef);
            // readSeed runs first, so storeSeed receives the value read in this same call.
            storeSeed(neutral);
            return out;
        } catch (ExceptionInInitializerError e) {
            // Rewrites the shared nanoSeed by passing it through scrambleSeed first and mixSeed
            // second, then rethrows the same error object. Later calls to read start from the
            // rewritten seed.
            nanoSeed = mixSeed(scrambleSeed(nanoSeed));
            throw e;
        }
    }

    /**
     * Buffers the entire stream before decoding, so memory use grows with input size. The stream
     * from input.openStream() is closed by try-with-resources after decoding, including when an
     * exception escapes.
     */
    @Override
    public Object read(InputSource input) throws IOException {
        // Local copy of the shared seed; only this copy changes, and nanoSeed itself is never
        // written in this method.
        int startA = nanoSeed;
        // readMark runs before the stream is opened; checkMarks runs right after, with the same
        // value in both argument positions.
        final int trace = readMark();
        try (InputStream is = input.openStream()) {
            checkMarks(trace, trace);
            // pos counts the bytes stored so far. buf starts at 1024 bytes and is replaced by a
            // longer copy whenever pos reaches its length.
            int pos = 0;
            byte[] buf = new byte[1024];

            while (true) {
                // Integer.rotateLeft by 32 is the identity because only the low five bits of the
                // distance count, so the left term is startA - startA = 0. The test therefore
                // turns on truthFlag(): Boolean.TRUE.compareTo(FALSE) is 1, which rotates startA,
                // while Boolean.FALSE gives 0, which skips it.
                if ((Integer.rotateLeft(startA, 32) - startA | truthFlag().compareTo(Boolean.FALSE)) != 0) {
                    startA = rotateSeed(startA);
                }
                // Offers only the free tail of the buffer, from offset pos with length buf.length
                // - pos. With buf 1024 long and pos 1000, up to 24 bytes can land in
                // buf[1000..1023].
                final int chunk = readChunk(is, buf, pos, buf.length - pos);
                if ((startA ^ startA | compareFlags(Boolean.FALSE, falseFlag()) | new int[0].length) != 0) {
                    int doubled = startA + startA;
                }
                // -1 is the only result that ends the loop, after which pos holds the total byte
                // count; any other result is added to pos and the loop goes on.
                if (chunk == -1) break;
                pos += chunk;
                // Growth starts once pos reaches the array length, i.e. when the buffer is full.
                if (pos >= buf.length) {
                    final int length = buf.length;
                    // The new length is the old length plus growBy(length, 262144), where 262144
                    // is 1 << 18. If the sum overflows int into a negative number, the new byte[]
                    // below throws NegativeArraySizeException.
                    final int grownLength = length + growBy(length, 1 << 18);
                    if ((diffSeeds(startA, startA) - startA | new byte[0].length) != 0) {
                        int zero = startA - startA;
                        int copyA = startA;
                        int copyB = startA;
                        int offset = startA - 263025;
                        startA = 4;
                    }
                    final byte[] grown = new byte[grownLength];
                    // Only the first pos bytes are carried over, which is all the data read so
                    // far; buf then points to the larger array and the old one is dropped.
                    copyChunk(buf, 0, grown, 0, pos);
                    buf = grown;
                    if ((32767 - 32768 + 1 | (startA >> 31) - (startA >> 31) | 42 + ~42 + 1) != 0) {
                        startA = Integer.bitCount(startA);
                    }
                }
            }

            // The Toolkit is fetched only after the stream has been read to its end.
            final Toolkit kit = defaultToolkit();
            final int finalCheck = (startA | ~startA) + 1 | (startA >> 31) - (startA >> 31);
            if (finalCheck != 0) {
                throw new AssertionError(assertionMessage());
            }
            // Passes offset 0 and length pos, so the unused tail left by growth is excluded. For
            // an empty stream, pos is 0.
            final Image img = decodeImage(kit, buf, 0, pos);
            // Integer.compare of a value with itself is 0, so stegoA is flagSeed()'s result
            // unchanged.
            final int stegoA = flagSeed() ^ Integer.compare(startA, startA);
            // Runs after decoding and before the image is returned; if it throws, the stream is
            // still closed on the way out.
            storeCheck(stegoA);
            return img;
        }
    }

    /**
     * Checks the payload's type against two call-site flags and may throw IOException with a built
     * message; after that it enters the state machine below.
     */
    @Override
    public void write(Object payload, String tag, OutputStream os) throws IOException {
        try {
            // readToken and touchToken are both called, in that order, before the payload is
            // looked at. readToken's value is the seed used in the test below.
            final int seed = readToken();
            touchToken();
            // state picks where the machine starts: 0 for an Image payload that passes its check,
            // 1 for any other payload that passes.
            int state;
            if (new byte[0].length == 0) {
                // A null payload is not an instance of Image, so it takes the non-image branch.
                boolean isImage = payload instanceof Image;
                // new int[1].length - 1 is 0, so this test rests only on whether
                // adjustSeed(shiftSeed(seed)) differs from seed.
                if ((new int[1].length - 1 | adjustSeed(shiftSeed(seed)) - seed) != 0) {
                    int shifted = (seed & seed) << seed << seed << seed;
                }
                if (!isImage) {
                    // The non-image case throws only when checkCode(0) returns 0. The message is
                    // built inner to outer: appendTextC adds typeHintA, then the first descriptor
                    // name from codecsOf(this); appendTextB adds typeHintB; appendTextA adds
                    // payload.getClass().toString(). For a null payload, getClass() throws
                    // NullPointerException instead.
                    if (checkCode(0) == 0) {
                        throw new IOException(appendTextA(appendTextB(appendTextC(new StringBuilder(), typeHintA())
                                .append(codecsOf(this)[0].name()), typeHintB()), payload.getClass().toString()).toString());
                    }
                    state = 1;
                } else {
                    // An Image payload throws only when readyFlag(0) returns 0. The message is the
                    // name of createCandidates()'s first descriptor followed by suffixText, turned
                    // into a String by buildText.
                    if (readyFlag(0) == 0) {
                        throw new IOException(buildText(appendTextD(new StringBuilder(), createCandidates()[0].name()).append(suffixText())));
                    }
                    state = 0;
                }
            } else {
                state = 2;
            }
            // Flattened dispatch loop; it has no exit and is only left through an exception.
            dispatch: while (true) {
                int phase;
                // Every test of the form (v & ~v) == 0 in this machine passes, because a number
                // ANDed with its own complement has no bits set. So state 0 calls countA and
                // countB and moves to state 1, and state 1 calls countC and leaves the switch with
                // phase 3.
                switch (state) {
                    case 0:
                        {
                            // countA and countB are called each time state 0 is entered; the
                            // nanoSeed reads beside them do not change which way the tests go.
                            int probe = countA();
                            if ((probe & ~probe) == 0) {
                                int probe2 = countB();
                                if ((probe2 & ~probe2) == 0) {
                                    int snap = nanoSeed;
                                    if ((snap & ~snap) == 0) {
                                        int snap2 = nanoSeed;
                                        if ((snap2 & ~snap2) == 0) {
                                            state = 1;
                                            continue;
                                        }
                                        phase = 4;
                                        break;
                                    }
                                    phase = 0;
                                    break;
                                }
                                state = 2;
                                continue;
                            }
                            state = 1;
                            continue;
                        }
                    case 1:
                        {
                            // Both payload paths meet here: the Image path arrives from state 0,
                            // and the non-image path starts here. The result is countC being
                            // called and phase 3 being chosen.
                            int snap = nanoSeed;
                            if ((snap & ~snap) == 0) {
                                int probe = countC();
                                if ((probe & ~probe) == 0) {
                                    int snap2 = nanoSeed;
                                    if ((snap2 & ~snap2) == 0) {
                                        int snap3 = nanoSeed;
                                        if ((snap3 & ~snap3) == 0) {
                                            phase = 3;
                                            break;
                                        }
                                        state = 0;
                                        continue;
                                    }
                                    phase = 1;
                                    break;
                                }
                                phase = 0;
                                break;
                            }
                            state = 2;
                            continue;
                        }
                    default:
                        {
                            int probe = countD();
                            if ((probe & ~probe) == 0) {
                                int probe2 = countE();
                                if ((probe2 & ~probe2) == 0) {
                                    int snap = nanoSeed;
                                    if ((snap & ~snap) == 0) {
                                        int probe3 = countF();
                                        if ((probe3 & ~probe3) == 0) {
                                            phase = 2;
                                            break;
                                        }
                                        state = 1;
                                        continue;
                                    }
                                    phase = 2;
                                    break;
                                }
                                phase = 1;
                                break;
                            }
                            phase = 0;
                            break;
                        }
                }
                // Phase loop entered from the state switch; for phase 3, the only value state 1
                // sets, it calls countK and countL, sets step 1, and falls through to the step
                // loop.
                while (true) {
                    int step;
                    switch (phase) {
                        case 0:
                            {
                                int snap = nanoSeed;
                                if ((snap & ~snap) == 0) {
                                    int probe = countG();
                                    if ((probe & ~probe) == 0) {
                                        int snap2 = nanoSeed;
                                        if ((snap2 & ~snap2) == 0) {
                                            int snap3 = nanoSeed;
                                            state = 2;
                                            continue dispatch;
                                        }
                                        step = 0;
                                        break;
                                    }
                                    phase = 2;
                                    continue;
                                }
                                phase = 1;
                                continue;
                            }
                        case 1:
                            {
                                int snap = nanoSeed;
                                if ((snap & ~snap) == 0) {
                                    int probe = countH();
                                    if ((probe & ~probe) == 0) {
                                        int probe2 = countI();
                                        if ((probe2 & ~probe2) == 0) {
                                            int snap2 = nanoSeed;
                                            if ((snap2 & ~snap2) == 0) {
                                                phase = 4;
                                                continue;
                                            }
                                            phase = 0;
                                            continue;
                                        }
                                        step = 1;
                                        break;
                                    }
                                    step = 0;
                                    break;
                                }
                                phase = 2;
                                continue;
                            }
                        case 2:
                            {
                                int snap = nanoSeed;
                                if ((snap & ~snap) == 0) {
                                    int probe = countJ();
                                    if ((probe & ~probe) == 0) {
                                        int snap2 = nanoSeed;
                                        if ((snap2 & ~snap2) == 0) {
                                            int snap3 = nanoSeed;
                                            if ((snap3 & ~snap3) == 0) {
                                                step = 0;
                                                break;
                                            }
                                            phase = 1;
                                            continue;
                                        }
                                        phase = 3;
                                        continue;
                                    }
                                    step = 1;
                                    break;
                                }
                                step = 0;
                                break;
                            }
                        case 3:
                            {
                                // Reached on every cycle from state 1: countK, then countL, then
                                // step = 1.
                                int snap = nanoSeed;
                                if ((snap & ~snap) == 0) {
                                    int probe = countK();
                                    if ((probe & ~probe) == 0) {
                                        int snap2 = nanoSeed;
                                        if ((snap2 & ~snap2) == 0) {
                                            countL();
                                            step = 1;
                                            break;
                                        }
                                        state = 1;
                                        continue dispatch;
                                    }
                                    state = 0;
                                    continue dispatch;
                                }
                                phase = 4;
                                continue;
                            }
                        default:
                            {
                                int probe = countM();
                                if ((probe & ~probe) == 0) {
                                    int snap = nanoSeed;
                                    if ((snap & ~snap) == 0) {
                                        int probe2 = countN();
                                        if ((probe2 & ~probe2) == 0) {
                                            int snap2 = nanoSeed;
                                            if ((snap2 & ~snap2) == 0) {
                                                phase = 1;
                                                continue;
                                            }
                                            phase = 3;
                                            continue;
                                        }
                                        state = 2;
                                        continue dispatch;
                                    }
                                    state = 1;
                                    continue dispatch;
                                }
                                state = 0;
                                continue dispatch;
                            }
                    }
                    // With step 1, countO is called and control jumps back to state 0. The cycle
                    // is therefore countA, countB, countC, countK, countL, countO, repeated until
                    // one of them throws.
                    while (true) {
                        if (step != 0) {
                            int probe = countO();
                            if ((probe & ~probe) == 0) {
                                int snap = nanoSeed;
                                if ((snap & ~snap) == 0) {
                                    int snap2 = nanoSeed;
                                    if ((snap2 & ~snap2) == 0) {
                                        int snap3 = nanoSeed;
                                        if ((snap3 & ~snap3) == 0) {
                                            state = 0;
                                            continue dispatch;
                                        }
                                        step = 0;
                                        continue;
                                    }
                                    state = 0;
                                    continue dispatch;
                                }
                                phase = 4;
                                break;
                            }
                            phase = 3;
                            break;
                        }
                        int snap = nanoSeed;
                        if ((snap & ~snap) == 0) {
                            int probe = countP();
                            if ((probe & ~probe) == 0) {
                                int probe2 = countQ();
                                if ((probe2 & ~probe2) == 0) {
                                    int probe3 = countR();
                                    if ((probe3 & ~probe3) == 0) {
                                        phase = 0;
                                        break;
                                    }
                                    phase = 2;
                                    break;
                                }
                                phase = 4;
                                break;
                            }
                            phase = 3;
                            break;
                        }
                        step = 1;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught here; IOException and other exceptions from
            // the checks or count helpers pass straight through. An empty array from codecsOf
            // would surface here as ArrayIndexOutOfBoundsException.
            final int outcome = failureCount();
            final int fallback = fallbackCount();
            // outcome & ~outcome is 0, so reportFailure receives fallbackCount()'s result;
            // fallback 7 gives 0 | 7 = 7. failureCount still runs first. If reportFailure itself
            // throws, that exception replaces the caught one.
            reportFailure(outcome & ~outcome | fallback);
            throw e;
        }
    }

    // Decodes an XOR-masked string and binds it to a constant call site.
    private static CallSite bootstrap(
            MethodHandles.Lookup lookup, String name, MethodType type,
            String env, int halfOff, int shift, int lengthFactor) {
        // toCharArray returns a fresh array, so XORing it in place leaves env unchanged.
        final char[] raw = env.toCharArray();
        final int len = raw.length;
        // keyHalf depends only on the length: a five-character input with lengthFactor 21 gives
        // 105, which is XORed into every character.
        final int keyHalf = len * lengthFactor;
        for (int i = 0; i < len; i++) {
            // Each character is XORed with salt, i * halfOff, i >> shift and keyHalf. The compound
            // ^= narrows back to char, so only the low 16 bits of that int take effect. For i = 3,
            // halfOff 9 and shift 1, the position terms are 27 and 1. Running the same XOR with
            // the same parameters restores the input, since XOR undoes itself.
            raw[i] ^= salt ^ (i * halfOff) ^ (i >> shift) ^ keyHalf;
        }
        final String cls = new String(raw);
        // MethodHandles.constant gives a target of type ()String that returns cls on each call,
        // matching the noArgStringType that CallSiteLinkage.site checks against its third
        // argument.
        return new ConstantCallSite(MethodHandles.constant(String.class, cls));
    }

    // Each call site below is bootstrapped once and cached in its own slot.
    private static String imageDescriptorName() {
        // Reads slot 0; null means not yet linked. A failed link stores the LinkageError instead,
        // and because get() rethrows it, the slot never tries to link again.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // site() runs imageBootstrap with (lookup, name, type, env, 9, 1, 21) and checks
                // the target's type against noArgStringType(). If two threads link at once, keep
                // stores only the first result and both use that one.
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(imageBootstrap(), MethodHandles.lookup(), "", noArgStringType(),
                        "", 9, 1, 21), null);
            } catch (LinkageError error) {
                // BootstrapMethodError from site() is a LinkageError, so wrapped bootstrap
                // failures land here too, as does a failure rethrown from imageBootstrap's own
                // slot.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly ()String, which is why the
            // result is cast straight to String; a different cast would raise
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            // pass rethrows the original throwable unchanged, so a stored LinkageError reaches the
            // caller as itself, not wrapped.
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Resolves this class's static bootstrap method with the seven-parameter bootstrapType and
     * caches the handle in slot 1; every string helper links through it.
     */
    private static MethodHandle imageBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ImageStreamCodec.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the stored error instead of returning when the lookup failed; callers catch it as
        // a LinkageError during their own linking step.
        return (MethodHandle) linked.get();
    }

    /**
     * Must list bootstrap's parameters in order: Lookup, String, MethodType, the encoded String,
     * then the three ints halfOff, shift and lengthFactor.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class});
    }

    /**
     * ()String, the type every string constant call site must have.
     */
    private static MethodType noArgStringType() {
        return MethodType.methodType(String.class, new Class<?>[]{});
    }

    /**
     * Slot 2, the second Descriptor constructor argument, linked through imageBootstrap with 2, 6
     * and 27 as halfOff, shift and lengthFactor.
     */
    private static String imageDescriptorTag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(imageBootstrap(), MethodHandles.lookup(), "", noArgStringType(),
                        "", 2, 6, 27), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 3: a (Class)int call site from linkerBootstrap. The constructor compares its result for
     * obtainLookup()'s class with lookupClassSeal's result for this class.
     */
    private static int classSeal(Class<?> c) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                // After classIntType() come the bootstrap's remaining arguments in
                // bootstrapSignatureType order: two ints, three Strings and four ints.
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", classIntType(), 5, 2,
                        "", "", "", 1394851669, 1720674248, -349761307, 697508853), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(c);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 4 holds a handle to a static method of CallSiteFactory with the twelve-parameter
     * bootstrapSignatureType. bootstrapBootstrap, mixerBootstrap and factoryBootstrap do the same
     * lookup, but each caches its own copy in its own slot.
     */
    private static MethodHandle linkerBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignatureType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * A bootstrap taking Lookup, String, MethodType, two ints, three Strings and four ints, and
     * returning a CallSite. Every helper linked through CallSiteFactory passes its arguments in
     * this order after the MethodType.
     */
    private static MethodType bootstrapSignatureType() {
        final Class<?>[] p = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, p);
    }

    /**
     * (Class)int, the type of both seal call sites.
     */
    private static MethodType classIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{Class.class});
    }

    /**
     * Slot 5: a ()Lookup call site from bootstrapBootstrap; the constructor uses only its
     * lookupClass().
     */
    private static MethodHandles.Lookup obtainLookup() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", noArgLookupType(), 6, 3,
                        "", "", "", -1290016634, 1241164429, 105588313, -1641658745), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (MethodHandles.Lookup) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 6, the same CallSiteFactory lookup as linkerBootstrap, cached separately.
     */
    private static MethodHandle bootstrapBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignatureType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * ()Lookup, matching the cast in obtainLookup.
     */
    private static MethodType noArgLookupType() {
        return MethodType.methodType(MethodHandles.Lookup.class, new Class<?>[]{});
    }

    /**
     * Slot 7: also (Class)int through linkerBootstrap, but with its own int arguments, so it is a
     * separate call site from classSeal; the constructor passes it this class.
     */
    private static int lookupClassSeal(Class<?> c) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", classIntType(), 5, 2,
                        "", "", "", 2005446336, -1166813562, 1276045965, 1592440922), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(c);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 8: the text of the constructor's RuntimeException, decoded with 4, 5 and 16. It is
     * linked only when construction is being rejected.
     */
    private static String sealMessage() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(imageBootstrap(), MethodHandles.lookup(), "", noArgStringType(),
                        "", 4, 5, 16), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 9: an (int)Integer call site via mixerBootstrap. The parameter shadows the static
     * nanoSeed field, so the call passes only the argument.
     */
    private static Integer boxSeed(int nanoSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", integerType(), 6, 0,
                        "", "", "", -737553800, 1849265462, -1679243874, -108460101), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(nanoSeed);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 10, another separately cached copy of the CallSiteFactory bootstrap handle.
     */
    private static MethodHandle mixerBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignatureType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (int)Integer, matching boxSeed's int argument and Integer cast.
     */
    private static MethodType integerType() {
        return MethodType.methodType(Integer.class, new Class<?>[]{int.class});
    }

    /**
     * Slot 11: an (int)void call site via factoryBootstrap, called from createCandidates with the
     * readSeed value.
     */
    private static void storeSeed(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", intVoidType(), 4, 1,
                        "", "", "", 161517957, 1929763191, 1467897419, -372059323), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        // A void target is invoked as a bare statement so the call's static type stays (int)void;
        // assigning the result would change the type invokeExact checks.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 12, a further separately cached copy of the CallSiteFactory bootstrap handle.
     */
    private static MethodHandle factoryBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapSignatureType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (int)void, shared by storeSeed, storeCheck and reportFailure.
     */
    private static MethodType intVoidType() {
        return MethodType.methodType(void.class, new Class<?>[]{int.class});
    }

    /**
     * Slot 13: a ()int call site via mixerBootstrap whose result createCandidates forwards to
     * storeSeed.
     */
    private static int readSeed() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", -2059236353, -795556485, -1725681570, 1918590642), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * ()int, the type of readSeed, readMark, flagSeed, the two token helpers, countA through
     * countR, failureCount and fallbackCount.
     */
    private static MethodType noArgIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{});
    }

    /**
     * Slot 14: (int)int via factoryBootstrap, applied second, after scrambleSeed, when
     * createCandidates rewrites nanoSeed. The parameter shadows the static field of the same name.
     */
    private static int mixSeed(int nanoSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", intIntType(), 6, 1,
                        "", "", "", -901649751, 1122859845, -1965262636, -187009345), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(nanoSeed);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * (int)int, used by mixSeed, scrambleSeed, rotateSeed, adjustSeed, shiftSeed, checkCode and
     * readyFlag.
     */
    private static MethodType intIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{int.class});
    }

    /**
     * Slot 15: (int)int via linkerBootstrap. It is applied first to nanoSeed in createCandidates'
     * error handler, and its output is mixSeed's input.
     */
    private static int scrambleSeed(int nanoSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", intIntType(), 6, 2,
                        "", "", "", -1302800602, -1290677876, 714362258, 1177837409), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(nanoSeed);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 16: ()int via bootstrapBootstrap, called once per read before the stream is opened.
     */
    private static int readMark() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 3,
                        "", "", "", 2024697049, -640138797, 1745131547, -1194348978), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 17: (int, int)int via bootstrapBootstrap; read passes the readMark value as both
     * arguments.
     */
    private static int checkMarks(int first, int second) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", twoIntType(), 6, 3,
                        "", "", "", -1238348828, -994906300, -850583362, 93763267), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * (int, int)int, also the type of growBy and diffSeeds.
     */
    private static MethodType twoIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{int.class, int.class});
    }

    /**
     * Slot 18: ()Boolean via linkerBootstrap. The result is boxed and read calls compareTo on it,
     * so a null result would throw NullPointerException there.
     */
    private static Boolean truthFlag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", noArgBooleanType(), 2, 2,
                        "", "", "", -437056765, -1297697225, -651490849, 67982641), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * ()Boolean; truthFlag and falseFlag must return the boxed type for their Boolean casts to
     * satisfy invokeExact.
     */
    private static MethodType noArgBooleanType() {
        return MethodType.methodType(Boolean.class, new Class<?>[]{});
    }

    /**
     * Slot 19: (int)int via bootstrapBootstrap; read replaces its local seed with the result
     * whenever truthFlag() is TRUE.
     */
    private static int rotateSeed(int nanoSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", intIntType(), 6, 3,
                        "", "", "", -426938546, 597548681, 1909960394, -571805841), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(nanoSeed);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 20: (InputStream, byte[], int, int)int via mixerBootstrap. read treats the result as
     * the number of bytes placed at buf[pos...], or -1 at end of input. No IOException is declared
     * here, yet pass lets one thrown by the target reach read unchanged.
     */
    private static int readChunk(InputStream is, byte[] buf, int pos, int len) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", streamType(), 5, 0,
                        "", "", "", -1106065878, 42732529, -459203949, -989606901), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(is, buf, pos, len);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Parameter order is stream, array, offset, length.
     */
    private static MethodType streamType() {
        return MethodType.methodType(int.class, new Class<?>[]{InputStream.class, byte[].class, int.class, int.class});
    }

    /**
     * Slot 21: (Boolean, Boolean)int via linkerBootstrap, called on every read pass with
     * Boolean.FALSE and falseFlag().
     */
    private static int compareFlags(Boolean left, Boolean right) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", booleanPairType(), 5, 2,
                        "", "", "", -362107711, 1772713988, -257153801, -1614389369), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * (Boolean, Boolean)int; the arguments are typed Boolean, not boolean, so they must stay boxed
     * for invokeExact.
     */
    private static MethodType booleanPairType() {
        return MethodType.methodType(int.class, new Class<?>[]{Boolean.class, Boolean.class});
    }

    /**
     * Slot 22: ()Boolean via factoryBootstrap, fetched again on each pass of read's loop.
     */
    private static Boolean falseFlag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgBooleanType(), 2, 1,
                        "", "", "", -1672440767, -1568697581, -1103812172, 1471510828), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 23: (int, int)int via factoryBootstrap. read adds its result to the current buffer
     * length, passing that length and 262144.
     */
    private static int growBy(int current, int targetCap) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", twoIntType(), 6, 1,
                        "", "", "", -1942162114, -624615452, -1913542245, 1302521957), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(current, targetCap);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 24: (int, int)int via factoryBootstrap; read passes its local seed as both arguments
     * whenever the buffer grows.
     */
    private static int diffSeeds(int first, int second) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", twoIntType(), 6, 1,
                        "", "", "", -1226896883, -1153797886, 108201026, -1150500278), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 25: (Object, int, Object, int, int)void via linkerBootstrap. read uses it to move
     * buf[0..pos) into the start of the new array. Because the parameters are typed Object, byte
     * arrays pass in without a cast and invokeExact still sees the declared types.
     */
    private static void copyChunk(Object src, int srcPos, Object dest, int destPos, int len) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", objectsType(), 6, 2,
                        "", "", "", -794772592, -2137807609, 2093794092, 519218897), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(src, srcPos, dest, destPos, len);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * (Object, int, Object, int, int)void: source, source offset, destination, destination offset,
     * length.
     */
    private static MethodType objectsType() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class, int.class, Object.class, int.class, int.class});
    }

    /**
     * Slot 26: ()Toolkit via bootstrapBootstrap; read fetches it once per call, after the stream
     * is drained.
     */
    private static Toolkit defaultToolkit() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", toolkitNoArgType(), 6, 3,
                        "", "", "", 1707281305, -672115740, -703633382, -1731407912), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (Toolkit) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * ()Toolkit, matching the cast in defaultToolkit.
     */
    private static MethodType toolkitNoArgType() {
        return MethodType.methodType(Toolkit.class, new Class<?>[]{});
    }

    /**
     * Slot 27: the text for read's AssertionError, decoded with 4, 4 and 30, and linked only when
     * that error is built.
     */
    private static String assertionMessage() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27,
                        CallSiteLinkage.site(imageBootstrap(), MethodHandles.lookup(), "", noArgStringType(),
                        "", 4, 4, 30), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 28: (Toolkit, byte[], int, int)Image via bootstrapBootstrap; the Image it returns is
     * what read hands back.
     */
    private static Image decodeImage(Toolkit kit, byte[] b, int off, int len) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", toolkitImageType(), 5, 3,
                        "", "", "", 2051854235, -1412188329, -573514946, 509238108), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (Image) ((CallSite) linked.get()).getTarget().invokeExact(kit, b, off, len);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * The decode call site's type: toolkit, bytes, offset, length, returning Image.
     */
    private static MethodType toolkitImageType() {
        return MethodType.methodType(Image.class, new Class<?>[]{Toolkit.class, byte[].class, int.class, int.class});
    }

    /**
     * Slot 29: (int)void via mixerBootstrap, the last call read makes before returning the image.
     */
    private static void storeCheck(int stegoA) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", intVoidType(), 4, 0,
                        "", "", "", -342058912, -1901004584, -496448530, -602736446), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stegoA);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 30: ()int via factoryBootstrap; read passes its result straight to storeCheck.
     */
    private static int flagSeed() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -1706226837, -760868939, 1166815346, 628365315), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 31: ()int via factoryBootstrap, the first call in write; its result is the seed fed to
     * shiftSeed.
     */
    private static int readToken() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -1742023943, 1649350807, -884706228, 1785904), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 32: ()int via factoryBootstrap, called right after readToken.
     */
    private static int touchToken() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -869414055, -1496418784, 864536487, 665115255), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 33: (int)int via factoryBootstrap; write compares adjustSeed(shiftSeed(seed)) with seed
     * itself.
     */
    private static int adjustSeed(int nanoSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", intIntType(), 6, 1,
                        "", "", "", 1840667074, -209961922, -1452806015, 1739318158), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(nanoSeed);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 34: (int)int via factoryBootstrap, applied before adjustSeed.
     */
    private static int shiftSeed(int nanoSeed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", intIntType(), 6, 1,
                        "", "", "", -830611607, 1162527544, 602071821, -1043128107), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(nanoSeed);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 35: (int)int via bootstrapBootstrap. write passes 0 and throws IOException for a
     * non-Image payload only when the result is 0.
     */
    private static int checkCode(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", intIntType(), 6, 3,
                        "", "", "", 502640712, -1470973983, -1183552704, 432000243), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 36: (StringBuilder, String)StringBuilder via bootstrapBootstrap. It is the outermost
     * step of the non-Image message, adding the payload's class text, and write calls toString()
     * on the builder it returns.
     */
    private static StringBuilder appendTextA(StringBuilder sb, String str) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", sbStringType(), 5, 3,
                        "", "", "", -1434424990, 1661378114, 364405709, -96464660), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder, shared by the four appendText helpers so that each can
     * take the builder returned by the previous one.
     */
    private static MethodType sbStringType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, String.class});
    }

    /**
     * Slot 37: the same type via mixerBootstrap; adds typeHintB in the middle of the non-Image
     * message.
     */
    private static StringBuilder appendTextB(StringBuilder sb, String str) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", sbStringType(), 5, 0,
                        "", "", "", -998478808, 1915811919, 1937684179, -1216039869), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 38: (ImageStreamCodec)Descriptor[] via linkerBootstrap. write reads element 0's name
     * from the returned array, so an empty array makes write throw ArrayIndexOutOfBoundsException.
     */
    private static Descriptor[] codecsOf(ImageStreamCodec self) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", codecsType(), 5, 2,
                        "", "", "", -49089845, -1542774301, 208858105, -309547508), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (Descriptor[]) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * (ImageStreamCodec)Descriptor[], taking the codec instance as its only argument.
     */
    private static MethodType codecsType() {
        return MethodType.methodType(Descriptor[].class, new Class<?>[]{ImageStreamCodec.class});
    }

    /**
     * Slot 39: the same type via factoryBootstrap; the innermost step, which starts the non-Image
     * message from an empty StringBuilder and typeHintA.
     */
    private static StringBuilder appendTextC(StringBuilder sb, String str) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", sbStringType(), 5, 1,
                        "", "", "", -1181486546, -481113526, -107877604, -418279536), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 40: the first fixed text of the non-Image message, decoded with 14, 6 and 21.
     */
    private static String typeHintA() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40,
                        CallSiteLinkage.site(imageBootstrap(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 6, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 41: the second fixed text of that message, decoded with 1, 4 and 5.
     */
    private static String typeHintB() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41,
                        CallSiteLinkage.site(imageBootstrap(), MethodHandles.lookup(), "", noArgStringType(),
                        "", 1, 4, 5), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 42: (int)int via mixerBootstrap. write passes 0 and throws IOException for an Image
     * payload only when the result is 0.
     */
    private static int readyFlag(int stamp) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", intIntType(), 6, 0,
                        "", "", "", -314551320, -1501280903, 1167073516, -617647004), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(stamp);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 43: (StringBuilder)String via bootstrapBootstrap; produces the final message string for
     * the Image-payload IOException.
     */
    private static String buildText(StringBuilder sb) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", sbToStringType(), 5, 3,
                        "", "", "", -2076975526, 848676792, 1842341531, 1938391434), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * (StringBuilder)String, the type that turns a builder into its text.
     */
    private static MethodType sbToStringType() {
        return MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
    }

    /**
     * Slot 44: text appended with a plain StringBuilder.append after the descriptor name, decoded
     * with 3, 1 and 30.
     */
    private static String suffixText() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44,
                        CallSiteLinkage.site(imageBootstrap(), MethodHandles.lookup(), "", noArgStringType(),
                        "", 3, 1, 30), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 45: via bootstrapBootstrap; starts the Image-payload message with the name of
     * createCandidates()'s first descriptor.
     */
    private static StringBuilder appendTextD(StringBuilder sb, String str) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", sbStringType(), 5, 3,
                        "", "", "", 1995006149, 1370140590, -1750776721, -1809127545), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, str);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 46: ()int via bootstrapBootstrap, called each time write's machine enters state 0.
     */
    private static int countA() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 3,
                        "", "", "", 1824522030, 498689850, 1166606328, 158634636), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 47: ()int via mixerBootstrap, called in state 0 right after countA.
     */
    private static int countB() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", -1734531144, -704368475, -1412601987, 661159779), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 48: ()int via factoryBootstrap, called each time the machine enters state 1.
     */
    private static int countC() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -1643443852, 9316237, -1544615719, 785535135), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 49: ()int via mixerBootstrap, called from the default branch of write's state switch.
     */
    private static int countD() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", -8256365, -548291659, -1374078307, 1819527839), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 50: ()int via factoryBootstrap, called from the same branch after countD.
     */
    private static int countE() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -1669295709, 1052114414, 2125968498, 152252260), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 51: ()int via linkerBootstrap, called from the same branch after countE.
     */
    private static int countF() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 2,
                        "", "", "", 470331860, 1069811477, -1727796640, -1709064932), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 52: ()int via mixerBootstrap, called from phase 0 of write's machine.
     */
    private static int countG() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", 1161994046, 58006605, -354247585, 1507437838), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 53: ()int via factoryBootstrap, called from phase 1.
     */
    private static int countH() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -318454742, -720425118, -381257517, 1883422462), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 54: ()int via factoryBootstrap, called from phase 1 after countH.
     */
    private static int countI() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", 505307714, -420220917, -886704136, 1499816260), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 55: ()int via mixerBootstrap, called from phase 2.
     */
    private static int countJ() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", 1910233481, 852553390, -1087781496, -1194809682), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 56: ()int via mixerBootstrap, called on every pass through phase 3, which state 1
     * always selects.
     */
    private static int countK() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", 455426511, -1358502223, -1916504977, 1036578868), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 57: ()int via factoryBootstrap, called in phase 3 right after countK, just before step
     * is set to 1.
     */
    private static int countL() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -564101169, -1133170232, -885805995, -2041332766), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 58: ()int via mixerBootstrap, called from the default branch of the phase switch.
     */
    private static int countM() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", -1956576370, 766537546, -336615522, -487729060), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 59: ()int via linkerBootstrap, called from that branch after countM.
     */
    private static int countN() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 2,
                        "", "", "", -1715168393, 1493269722, 439625787, 1023235742), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 60: ()int via bootstrapBootstrap, called in the step loop whenever step is nonzero,
     * just before control returns to state 0.
     */
    private static int countO() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 3,
                        "", "", "", -605167309, -1348664044, -2026251224, 1184600958), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 61: ()int via linkerBootstrap, called in the step loop when step is 0.
     */
    private static int countP() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61,
                        CallSiteLinkage.site(linkerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 2,
                        "", "", "", 1168082693, -401540276, 2102506574, 609891516), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 62: ()int via factoryBootstrap, called after countP in the step loop.
     */
    private static int countQ() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", 464900287, 1112723341, 548334474, -1782626557), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 63: ()int via bootstrapBootstrap, called after countQ in the step loop.
     */
    private static int countR() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 3,
                        "", "", "", -1573525100, -1183614078, 792493575, 78524665), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 64: ()int via mixerBootstrap, called first in write's IndexOutOfBoundsException
     * handler. Its value is cancelled out by x & ~x, but the call still runs.
     */
    private static int failureCount() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64,
                        CallSiteLinkage.site(mixerBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 0,
                        "", "", "", 973240120, 1765196330, -464653170, 1232884877), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 65: (int)void via bootstrapBootstrap; it receives fallbackCount()'s result before the
     * caught exception is rethrown.
     */
    private static void reportFailure(int packager) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65,
                        CallSiteLinkage.site(bootstrapBootstrap(), MethodHandles.lookup(), "", intVoidType(), 4, 3,
                        "", "", "", -870017059, 1840530253, 1150892177, -962795672), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packager);
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    /**
     * Slot 66, the highest index in cells: ()int via factoryBootstrap, whose value write passes to
     * reportFailure.
     */
    private static int fallbackCount() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66,
                        CallSiteLinkage.site(factoryBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1,
                        "", "", "", -1132029901, -1674568473, -1552952522, 1815897125), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable linkageError) {
            throw CallSiteLinkage.pass(linkageError);
        }
    }

    // Holds the resolved value or the linkage failure for each call-site slot.
    private static final class CallSiteLinkage {
        /**
         * 67 slots, indices 0 to 66, each used by exactly one helper above. A new helper needs a
         * fresh index and a larger array, since get on an index past the end throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(67);
        /**
         * Every keep call in this class passes null for one of value and error, so an entry holds
         * either a result or a failure.
         */
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet installs the new entry only while the slot is still null, and get(i) then
         * returns whatever is there. When two threads link the same slot, the loser drops its own
         * result and uses the winner's, and a stored failure is never replaced by a later success.
         */
        static CallSiteLinkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }
        /**
         * Rethrows the same stored LinkageError object on every call, so its stack trace is the
         * one from where the failed link built it.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
        /**
         * arguments[0] is the Lookup, [1] the name and [2] the MethodType, the layout every helper
         * uses. invokeWithArguments spreads them into the bootstrap and unboxes the Integer
         * arguments to its int parameters.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                final Object site = bootstrap.invokeWithArguments(arguments);
                // Both checks run inside the try: a non-CallSite result, or a target whose type
                // differs from the requested MethodType, throws. Since neither is an Error, the
                // catch below wraps it in BootstrapMethodError, which the caller stores as its
                // slot's failure.
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // BootstrapMethodError extends LinkageError, which is what the helpers' catch
                // blocks store.
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * A LinkageError cause is returned as is. Otherwise NoSuchMethodException becomes
         * NoSuchMethodError, IllegalAccessException becomes IllegalAccessError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. A NoSuchMethodException with no cause yields a
         * NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage());
            // initCause is allowed here because each error above was built with a message only and
            // has no cause yet; the cause is the original cause when present, otherwise the
            // exception itself.
            out.initCause(e.getCause() == null ? e : e.getCause());
            return out;
        }
        /**
         * T is inferred as RuntimeException at each throw site, so the compiler demands no throws
         * clause, while at run time the unchecked cast does nothing and the original throwable,
         * checked or not, is thrown. The RuntimeException return type only lets callers write
         * throw pass(...) so the compiler sees that path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }
}

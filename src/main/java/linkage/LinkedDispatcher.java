/*
 * Abstract codec base that returns copies of the descriptors a subclass supplies through
 * createCandidates, decodes by scanning a candidate array for the first entry whose matches
 * accepts the requested descriptor, and resolves input through one linked dispatch target. Nearly
 * every helper is a private static accessor that links a CallSite on first use and stores it, or
 * its LinkageError, in a numbered CallSiteCache slot. It then calls the site's target with
 * invokeExact. Sites are linked either by the local bootstrap, which builds constant strings by
 * XOR with key, or by a static method on CallSiteFactory. The static seed is shared by all
 * instances and rewritten throughout.
 */
package linkage;

import model.Descriptor;

import app.runtime.CallSiteFactory;

import codec.Codec;

import input.InputSource;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Subclasses provide createCandidates; everything else is final behaviour built on linked sites.
 * The class declares no instance fields, so all state it keeps is static and common to every
 * subclass instance and every thread.
 */
public abstract class LinkedDispatcher implements Codec {

    // Opaque state, seeded from System.nanoTime() and mixed on each call.
    private static int seed = (int) System.nanoTime();

    /**
     * Runs once per instance and links no call site unless the guard below fires, so constructing
     * a subclass does not by itself fill any cache slot.
     */
    public LinkedDispatcher() {
        Integer.signum(0);
        // String is a class, so isInterface() gives 0, and Long.bitCount(0L) is 0; the OR is 0,
        // and the exception carrying the string from illegalStateMessage is thrown only when that
        // OR is nonzero.
        if (((String.class.isInterface() ? 1 : 0) | Long.bitCount(0L)) != 0) {
            throw new IllegalStateException(illegalStateMessage());
        }
    }

    /**
     * Must return a non-null array: getTypes reads its length at once and copies its elements. It
     * is called afresh on every getTypes call; nothing is cached between calls.
     */
    public abstract Descriptor[] createCandidates();

    /**
     * Returns a new array holding the elements of createCandidates(): a one-element copy when
     * there is one candidate, otherwise a full copy, returned once the lookup-class modifier check
     * and candidateClass() allow it. Only the array is new; the Descriptor objects are the same
     * ones. A nonzero result from offsetOf makes it throw IllegalStateException instead.
     */
    @Override
    public Descriptor[] getTypes() {
        // count is reused later: lengthOf may reduce it to its signum, and it feeds the reseed
        // just before the full copy is returned.
        int count = readCount();
        // The bracketed term is always odd: (x << 1) | 1 with scaleLeft returning 5 gives 11,
        // which is added to readOffset() and handed to writeCount. readShift runs first because
        // its result is scaleLeft's argument.
        writeCount(readOffset() + (scaleLeft(readShift()) << 1 | 1));
        while (true) {
            // snapshot captures seed at the top of each pass; later it appears only in snapshot -
            // snapshot and snapshot & ~snapshot, both 0 for any value.
            int snapshot = seed;
            // The ternary yields 0 or 1, neither equal to the two case labels, so the default
            // block runs on the first pass whatever isPlainClass returns; the call still links
            // cells 14 and 15 on first use.
            switch (isPlainClass(currentClass()) ? 1 : 0) {
                case 708873697:
                case 1755402198:
                    continue;
                default:
                    {
                        // int multiplication wraps: a readMultiplier() of 2 gives 3624866506,
                        // which wraps to -670100790, and adding 1 passes -670100789 to mixSeed.
                        mixSeed(readMultiplier() * 1812433253 + 1);
                        // Called once per pass; a null result would throw NullPointerException at
                        // cs.length just below.
                        final Descriptor[] cs = createCandidates();
                        // The narrowing cast keeps only the low 32 bits of System.nanoTime() for
                        // the XOR.
                        seed ^= (int) System.nanoTime();
                        int length = cs.length;
                        // lengthOf is a linked site; whenever it returns nonzero, count is
                        // narrowed to -1, 0 or 1 by Integer.signum.
                        if (lengthOf("") != 0) {
                            count = Integer.signum(count);
                        }
                        // A single candidate takes a shortcut: a fresh one-element array is
                        // returned, so writes into the result do not reach cs. An empty cs does
                        // not match this test and goes on to the full-copy path.
                        if (length == 1) {
                            Descriptor[] single = { cs[0] };
                            // count & ~count is 0 for every int, so seed keeps its value here.
                            seed ^= count & ~count;
                            return single;
                        }
                        // out has the same length as cs and is filled by System.arraycopy below
                        // before it can be returned.
                        final Descriptor[] out = new Descriptor[cs.length];
                        int state;
                        // 17 | ~17 sets every bit, giving -1, and -1 + 1 is 0; 0 matches neither
                        // case label, so the default branch runs.
                        pick: switch ((0x11 | ~17) + 1) {
                            case 590887662:
                                {
                                    Integer.bitCount(42);
                                    state = 5;
                                    break;
                                }
                            case 1404215105:
                                {
                                    recordEvent("");
                                    state = 1;
                                    break;
                                }
                            default:
                                // A freshly created Object is never a String, so the negation is
                                // true and this body runs.
                                if (!(new Object() instanceof String)) {
                                    int flag = readFlag();
                                    // flag | ~flag has every bit set, which is -1, so this test
                                    // compares -1 with 0.
                                    if ((flag | ~flag) == 0) {
                                        throw new IllegalArgumentException(illegalArgumentMessage());
                                    }
                                    int zero = snapshot - snapshot;
                                    // Copies every candidate reference from cs into out in index
                                    // order; the Descriptor objects are shared, not cloned.
                                    System.arraycopy(cs, 0, out, 0, cs.length);
                                    switch ("".length()) {
                                        case 1241711923:
                                            {
                                                "".length();
                                                state = 2;
                                                break;
                                            }
                                        case 1961860560:
                                            {
                                                "".length();
                                                state = 6;
                                                break;
                                            }
                                        default:
                                            // The cast keeps only the low 32 bits of readNanos()
                                            // before the XOR with seed; the result goes to
                                            // storeSeedMix.
                                            storeSeedMix(seed ^ (int) readNanos());
                                            if (new int[0].length == 0) {
                                                // snapshot & ~snapshot is 0, so offsetOf always
                                                // receives 0; its result decides whether getTypes
                                                // throws IllegalStateException further down.
                                                int offset = offsetOf(snapshot & ~snapshot);
                                                // Integer.max(count, count) is count and reversing
                                                // the bits twice restores count, so both differences
                                                // are 0 and their OR is 0; the block is entered only
                                                // when that OR is nonzero.
                                                if ((Integer.max(count, count) - count
                                                        | Integer.reverse(Integer.reverse(count)) - count) != 0) {
                                                    int depth = readDepth();
                                                    if ((depth | ~depth) == 0) {
                                                        throw new AssertionError(assertionMessage());
                                                    }
                                                    Integer.valueOf(count);
                                                    // The switch value is modifierDelta of one lookup's
                                                    // class minus the modifiers of the class
                                                    // modifiersOfLookup returns; two exact values jump
                                                    // straight to the state loop, any other adds an odd
                                                    // step to seed.
                                                    switch (modifierDelta(lookupClassOf(MethodHandles.lookup()))
                                                            - modifiersOfLookup(MethodHandles.lookup()).getModifiers()) {
                                                        case 278401512:
                                                            {
                                                                "".length();
                                                                state = 0;
                                                                // break pick leaves the whole selection switch with
                                                                // state already set, so control goes next into the
                                                                // state loop.
                                                                break pick;
                                                            }
                                                        case 1415491352:
                                                            {
                                                                "".length();
                                                                state = 5;
                                                                break pick;
                                                            }
                                                        default:
                                                            // scaleRight(readSalt()) << 1 | 1 is odd: a scaled
                                                            // value of 4 gives 9, added to seed with int
                                                            // wraparound.
                                                            seed += scaleRight(readSalt()) << 1 | 1;
                                                            break;
                                                    }
                                                }
                                                // Compares the modifiers seen through two linked
                                                // sites with this class's own modifiers. When they
                                                // differ, state becomes 0 and control goes to the
                                                // state loop; when equal, the offset and
                                                // candidateClass checks decide the outcome.
                                                if (modifiersOf(classOfLookup(currentLookup()))
                                                        - MethodHandles.lookup().lookupClass().getModifiers() == 0) {
                                                    // signum minus itself is 0 and
                                                    // numberOfTrailingZeros(-1) is 0, so the OR is 0;
                                                    // count changes here only when it is nonzero, and
                                                    // bitCount(count ^ count) would then give 0.
                                                    if ((Integer.signum(count) - Integer.signum(count)
                                                            | Integer.numberOfTrailingZeros(-1)) != 0) {
                                                        count = Integer.bitCount(count ^ count);
                                                    }
                                                    // A nonzero offset aborts with IllegalStateException
                                                    // carrying the cell 38 string; the AssertionError
                                                    // branch needs tag | ~tag to be 0, and for an int
                                                    // that expression is -1.
                                                    if (offset != 0) {
                                                        int tag = readTag();
                                                        if ((tag | ~tag) == 0) {
                                                            throw new AssertionError(assertionMessageTwo());
                                                        }
                                                        throw new IllegalStateException(illegalStateMessageTwo());
                                                    }
                                                    // When the class from candidateClass() is not an
                                                    // array type, seed is reset and out, the full copy,
                                                    // is returned; an array class sends control into the
                                                    // state loop at state 1.
                                                    if (!candidateClass().isArray()) {
                                                        int current = seed;
                                                        // current | ~current is -1 for every int, so the
                                                        // comparison with 0 fails and the reseed goes ahead.
                                                        if ((current | ~current) == 0) {
                                                            throw new AssertionError(assertionMessageThree());
                                                        }
                                                        // Additive operators bind tighter than ^, so this is
                                                        // readBits() ^ (bitCount(count) + inverseOf(~count)
                                                        // - 32); with count 0 it becomes readBits() ^
                                                        // (inverseOf(-1) - 32).
                                                        seed = readBits() ^ Integer.bitCount(count) + inverseOf(~count) - 32;
                                                        return out;
                                                    }
                                                    // Array class: the state loop starts at state 1.
                                                    state = 1;
                                                    break;
                                                }
                                                // Modifier check failed: the state loop starts at
                                                // state 0.
                                                state = 0;
                                                break;
                                            }
                                            state = 3;
                                            break;
                                    }
                                    break;
                                }
                                state = 4;
                                break;
                        }
                        // Each case reads linked values and tests x & ~x, which is 0 for every
                        // int, so each test passes whatever is read and the next state is fixed.
                        // From state 0 the path goes to inner 2, whose default case calls runProbe
                        // and moves to 6, then 1, then 0 again. No branch returns or breaks out of
                        // this labelled loop; only an exception from a linked call ends it.
                        states: while (true) {
                            // inner picks the case of the nested loop and is set only by the case
                            // bodies that break out of the state switch.
                            int inner;
                            switch (state) {
                                case 0:
                                    {
                                        int first = readWindowA();
                                        // first & ~first is 0, so the value from readWindowA does
                                        // not steer the branch; a call that throws still ends
                                        // getTypes.
                                        if ((first & ~first) == 0) {
                                            int second = readWindowBd();
                                            if ((second & ~second) == 0) {
                                                int third = readWindowC();
                                                if ((third & ~third) == 0) {
                                                    int fourth = readWindowD();
                                                    if ((fourth & ~fourth) == 0) {
                                                        inner = 2;
                                                        break;
                                                    }
                                                    state = 1;
                                                    continue;
                                                }
                                                inner = 1;
                                                break;
                                            }
                                            state = 4;
                                            continue;
                                        }
                                        state = 3;
                                        continue;
                                    }
                                // State 1 reads readWindowE, seed, readWindowF and readWindowG;
                                // with every test passing it moves to state 0.
                                case 1:
                                    {
                                        int first = readWindowE();
                                        if ((first & ~first) == 0) {
                                            int current = seed;
                                            if ((current & ~current) == 0) {
                                                int second = readWindowF();
                                                if ((second & ~second) == 0) {
                                                    int third = readWindowG();
                                                    if ((third & ~third) == 0) {
                                                        state = 0;
                                                        continue;
                                                    }
                                                    inner = 0;
                                                    break;
                                                }
                                                state = 4;
                                                continue;
                                            }
                                            state = 3;
                                            continue;
                                        }
                                        state = 0;
                                        continue;
                                    }
                                // State 2 checks seed twice, reads readWindowH and checks seed
                                // again; with every test passing it moves to state 4.
                                case 2:
                                    {
                                        int current = seed;
                                        if ((current & ~current) == 0) {
                                            int again = seed;
                                            if ((again & ~again) == 0) {
                                                int first = readWindowH();
                                                if ((first & ~first) == 0) {
                                                    int last = seed;
                                                    if ((last & ~last) == 0) {
                                                        state = 4;
                                                        continue;
                                                    }
                                                    state = 5;
                                                    continue;
                                                }
                                                inner = 0;
                                                break;
                                            }
                                            inner = 2;
                                            break;
                                        }
                                        state = 6;
                                        continue;
                                    }
                                // State 3 checks seed, then reads readWindowI, readWindowJ and
                                // readWindowK; with every test passing it moves to state 5.
                                case 3:
                                    {
                                        int current = seed;
                                        if ((current & ~current) == 0) {
                                            int first = readWindowI();
                                            if ((first & ~first) == 0) {
                                                int second = readWindowJ();
                                                if ((second & ~second) == 0) {
                                                    int third = readWindowK();
                                                    if ((third & ~third) == 0) {
                                                        state = 5;
                                                        continue;
                                                    }
                                                    state = 0;
                                                    continue;
                                                }
                                                state = 5;
                                                continue;
                                            }
                                            inner = 1;
                                            break;
                                        }
                                        state = 4;
                                        continue;
                                    }
                                // State 4 reads readWindowL and readWindowM, then checks seed;
                                // with every test passing it moves to state 3, so states 5, 2, 4
                                // and 3 follow one another in a ring.
                                case 4:
                                    {
                                        int first = readWindowL();
                                        if ((first & ~first) == 0) {
                                            int second = readWindowM();
                                            if ((second & ~second) == 0) {
                                                int current = seed;
                                                if ((current & ~current) == 0) {
                                                    int again = seed;
                                                    state = 3;
                                                    continue;
                                                }
                                                state = 2;
                                                continue;
                                            }
                                            state = 5;
                                            continue;
                                        }
                                        inner = 1;
                                        break;
                                    }
                                // State 5 checks seed twice, then reads readWindowN and
                                // readWindowO; with every test passing it moves to state 2.
                                case 5:
                                    {
                                        int current = seed;
                                        if ((current & ~current) == 0) {
                                            int again = seed;
                                            if ((again & ~again) == 0) {
                                                int first = readWindowN();
                                                if ((first & ~first) == 0) {
                                                    int second = readWindowO();
                                                    if ((second & ~second) == 0) {
                                                        state = 2;
                                                        continue;
                                                    }
                                                    inner = 1;
                                                    break;
                                                }
                                                inner = 2;
                                                break;
                                            }
                                            state = 6;
                                            continue;
                                        }
                                        state = 2;
                                        continue;
                                    }
                                // Any other state, 6 included, reads readWindowP, readWindowQ and
                                // readWindowR after checking seed; with every test passing it
                                // moves to state 1.
                                default:
                                    {
                                        int current = seed;
                                        if ((current & ~current) == 0) {
                                            int first = readWindowP();
                                            if ((first & ~first) == 0) {
                                                int second = readWindowQ();
                                                if ((second & ~second) == 0) {
                                                    int third = readWindowR();
                                                    if ((third & ~third) == 0) {
                                                        state = 1;
                                                        continue;
                                                    }
                                                    state = 2;
                                                    continue;
                                                }
                                                state = 1;
                                                continue;
                                            }
                                            inner = 0;
                                            break;
                                        }
                                        inner = 2;
                                        break;
                                    }
                            }
                            // Nested loop over inner: continue re-enters it with a new inner
                            // value, continue states hands control back to the outer switch with
                            // the state just set.
                            while (true) {
                                switch (inner) {
                                    // Case 0 checks seed twice, reads readWindowS and readWindowT,
                                    // and with every test passing switches to inner 1.
                                    case 0:
                                        {
                                            int current = seed;
                                            if ((current & ~current) == 0) {
                                                int again = seed;
                                                if ((again & ~again) == 0) {
                                                    int first = readWindowS();
                                                    if ((first & ~first) == 0) {
                                                        int second = readWindowT();
                                                        if ((second & ~second) == 0) {
                                                            inner = 1;
                                                            continue;
                                                        }
                                                        inner = 2;
                                                        continue;
                                                    }
                                                    state = 3;
                                                    continue states;
                                                }
                                                state = 0;
                                                continue states;
                                            }
                                            state = 1;
                                            continue states;
                                        }
                                    // Case 1 checks seed, reads readWindowU, checks seed, reads
                                    // readWindowV, and with every test passing switches back to
                                    // inner 0.
                                    case 1:
                                        {
                                            int current = seed;
                                            if ((current & ~current) == 0) {
                                                int first = readWindowU();
                                                if ((first & ~first) == 0) {
                                                    int again = seed;
                                                    if ((again & ~again) == 0) {
                                                        int second = readWindowV();
                                                        if ((second & ~second) == 0) {
                                                            inner = 0;
                                                            continue;
                                                        }
                                                        state = 4;
                                                        continue states;
                                                    }
                                                    state = 6;
                                                    continue states;
                                                }
                                                state = 2;
                                                continue states;
                                            }
                                            state = 5;
                                            continue states;
                                        }
                                    // Default case, reached with inner 2 from state 0: after three
                                    // seed checks it calls runProbe and returns to the outer loop
                                    // at state 6.
                                    default:
                                        {
                                            int current = seed;
                                            if ((current & ~current) == 0) {
                                                int again = seed;
                                                if ((again & ~again) == 0) {
                                                    int last = seed;
                                                    if ((last & ~last) == 0) {
                                                        // runProbe's int result is discarded; the linked
                                                        // call runs on every pass through this case.
                                                        runProbe();
                                                        state = 6;
                                                        continue states;
                                                    }
                                                    state = 0;
                                                    continue states;
                                                }
                                                state = 1;
                                                continue states;
                                            }
                                            inner = 0;
                                            continue;
                                        }
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Scans the array from candidatesOf(this) in index order and hands the first candidate whose
     * matches(descriptor) is true to resolveOne with the input, returning that result. With no
     * match, or an empty array, it returns null. Checked exceptions such as IOException can still
     * surface, because pass rethrows whatever a linked target throws. ExceptionInInitializerError
     * is caught and rethrown.
     */
    @Override
    public Object decode(Descriptor descriptor, InputSource input) throws IOException {
        int flag = 0;
        int mask;
        // failure is assigned only in the catch blocks, so each throw after a try rethrows the
        // error just caught.
        ExceptionInInitializerError failure;
        try {
            // readWindowW's result is ignored; readWindowX supplies mask, which feeds seed updates
            // but not the choice of candidate.
            readWindowW();
            mask = readWindowX();
        } catch (ExceptionInInitializerError error) {
            failure = error;
            int current = seed;
            // (current & ~current) | seed is 0 | seed, so seed keeps its value before the error is
            // rethrown.
            seed = current & ~current | seed;
            throw failure;
        }
        // salt is read between the two try blocks, so an ExceptionInInitializerError here
        // propagates directly, without the seed step.
        int salt = readWindowY();
        try {
            // A null array would throw NullPointerException at candidates.length; a null element
            // throws it when matches is called on it.
            final Descriptor[] candidates = candidatesOf(this);
            // new byte[0].length is 0, so the test is whether the running thread's priority
            // differs from that of the thread currentThread() returns; only then does mask become
            // its own bit count.
            if ((new byte[0].length | Thread.currentThread().getPriority() ^ currentThread().getPriority()) != 0) {
                mask = Integer.bitCount(mask);
            }
            // Integer.reverse flips bit order: a salt of 1 becomes 0x80000000 before reverseOffset
            // sees it, and salt is subtracted from that result.
            int offset = reverseOffset(Integer.reverse(salt)) - salt;
            int i = 0;
            while (true) {
                // 0 | Integer.compare(7, 7) | Integer.reverse(0) is 0 | 0 | 0, so doubled is
                // computed only when that OR is nonzero.
                if ((new byte[0].length | Integer.compare(7, 7) | Integer.reverse(0)) != 0) {
                    int doubled = mask + mask;
                }
                // Running past the last index reports null; with an empty candidates array this
                // happens on the first pass, before any matches call.
                if (i >= candidates.length) {
                    // Parses as seed ^ (bitCount(mask) + scaleNeg(~mask) - 32); a mask of 0 gives
                    // seed ^ (scaleNeg(-1) - 32).
                    storeSeedOffset(seed ^ Integer.bitCount(mask) + scaleNeg(~mask) - 32);
                    return null;
                }
                // The lowest index wins: if two candidates both match, only the earlier one is
                // resolved.
                if (candidates[i].matches(descriptor)) {
                    Object result = resolveOne(this, candidates[i], input);
                    // mask & ~mask is 0, so seed becomes the value of readWindowZ() unchanged.
                    seed = readWindowZ() ^ mask & ~mask;
                    return result;
                }
                i++;
                // mask ^ mask is 0, so the test is whether this class's modifiers differ from
                // those of the class shiftOfTwo returns; only then is mask rewritten.
                if ((mask ^ mask | MethodHandles.lookup().lookupClass().getModifiers() - shiftOfTwo(currentLookupTwo()).getModifiers())
                        != 0) {
                    // & binds tighter than ^, so mask & mask ^ mask is mask ^ mask, which is 0,
                    // and mask becomes -mask.
                    mask = (mask & mask ^ mask) - mask;
                }
                // 127 - 128 + 1 is 0 and the block is empty; each iteration still calls
                // lookupModes through its linked site.
                if ((MethodHandles.lookup().lookupModes() ^ lookupModes(MethodHandles.lookup()) | 127 - 128 + 1) != 0) {}
            }
        } catch (ExceptionInInitializerError error) {
            failure = error;
        }
        // Reached only from the catch above, since the scan loop exits by return or exception:
        // seed keeps its value and the ExceptionInInitializerError is rethrown.
        int current = seed;
        seed = current & ~current | seed;
        throw failure;
    }

    /**
     * Passes this instance and the input to the target in cell 6 and returns whatever it returns;
     * method is not used. readSeedA is called first, and updateSeed runs only after a normal
     * return from the dispatch.
     */
    public Object resolve(Descriptor method, InputSource input) throws IOException {
        int snap = seed;
        // Subtracts this class's modifiers from hashOf applied to the same class; a nonzero
        // difference replaces snap with its signum.
        if (hashOf(MethodHandles.lookup().lookupClass()) - MethodHandles.lookup().lookupClass().getModifiers() != 0) {
            snap = Integer.signum(snap);
        }
        readSeedA();
        final Object result = dispatchWith(this, input);
        // snap & ~snap is 0 for any snap, so updateSeed receives the current seed unchanged.
        updateSeed(seed ^ (snap & ~snap));
        return result;
    }

    // Decodes the payload into a constant string call site.
    private static CallSite bootstrap(
            Lookup lookup,
            String name,
            MethodType type,
            String payload,
            int seedA,
            int seedB,
            int seedC) {
        // Each character is XORed with a mask built from key, its index i and the payload length
        // n. XOR with the same mask is its own inverse, so applying the formula twice with the
        // same arguments restores the input. For index 0 the mask is key ^ (n * seedC), since 0 *
        // seedA and 0 >> seedB are both 0.
        char[] cs = payload.toCharArray();
        int n = cs.length;
        for (int i = 0; i < n; i++) {
            // The int result is cast to char, keeping its low 16 bits; >> is an arithmetic shift
            // whose distance uses the low five bits of seedB, so i = 9 with seedB = 2 contributes
            // 2.
            cs[i] = (char) (cs[i] ^ key ^ (i * seedA) ^ (i >> seedB) ^ (n * seedC));
        }
        String s = new String(cs);
        // MethodHandles.constant gives a handle of type ()String, equal to describeType(), which
        // is the type site() demands; a ConstantCallSite's target can never be replaced.
        return new ConstantCallSite(MethodHandles.constant(String.class, s));
    }

    /**
     * Links cell 0 through the local bootstrap with seeds 1, 2 and 29 on first use, then returns
     * the string built there; the constructor uses it as an exception message.
     */
    private static String illegalStateMessage() {
        CallSiteCache cache_ = CallSiteCache.cells.get(0);
        if (cache_ == null) {
            try {
                // site arguments are lookup, name and type, then the bootstrap's own extras;
                // site() requires the linked target's type to equal the third one, describeType()
                // here.
                cache_ = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), "", 1, 2, 29), null);
            } catch (LinkageError error_) {
                // A failed link is kept in the cell, so every later call rethrows the same
                // LinkageError without trying to link again.
                cache_ = CallSiteCache.keep(0, null, error_);
            }
        }
        try {
            // invokeExact needs the call's types to equal the target's exactly: the (String) cast
            // with no arguments must match ()String, or WrongMethodTypeException is thrown.
            return (String) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            // pass rethrows the original Throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler's flow analysis.
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Finds this class's private static bootstrap method and keeps the handle in cell 1; every
     * string-message accessor links through it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache_ = CallSiteCache.cells.get(1);
        if (cache_ == null) {
            try {
                // findStatic matches the parameter list exactly, so bootstrap's signature must
                // stay identical to bootstrapType(); a lookup made inside this class may see its
                // private members.
                cache_ = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(LinkedDispatcher.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error_) {
                // ReflectiveOperationException is turned into the matching LinkageError by failure
                // and then stored like any other link error.
                cache_ = CallSiteCache.keep(1, null, CallSiteCache.failure(error_));
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(1, null, error_);
            }
        }
        // get() rethrows a stored error; callers invoke this inside their own try, so that error
        // is then cached in their cell as well.
        return (MethodHandle) cache_.get();
    }

    /**
     * Lookup, name, MethodType, payload string and three ints: the same order and count each
     * message accessor passes to site().
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class});
    }

    /**
     * No-argument String type used by every message site; it is also the type of the
     * ConstantCallSite bootstrap builds.
     */
    private static MethodType describeType() {
        return MethodType.methodType(String.class, new Class<?>[]{});
    }

    /**
     * Binary + binds tighter than ^, so this is 41475 ^ 0xfd3d92ab ^ the class name's hash code;
     * renaming or moving the class changes key and so every string bootstrap builds.
     */
    private static int key = 22062 + 19413 ^ 0xfd3d92ab ^ LinkedDispatcher.class.getName().hashCode();

    /**
     * Cell 2, linked through factoryHandle with type (Class)int; resolve compares its result
     * against this class's modifiers.
     */
    private static int hashOf(Class p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(2);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(2, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", classIntType(), 5, 1, "", "", "", 1727398857, 626269137, 1430869887, 730697383), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(2, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Keeps in cell 3 a handle to a static method on CallSiteFactory of type factoryType(); shared
     * by every accessor that names factoryHandle.
     */
    private static MethodHandle factoryHandle() {
        CallSiteCache cache_ = CallSiteCache.cells.get(3);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", factoryType()), null);
            } catch (ReflectiveOperationException error_) {
                cache_ = CallSiteCache.keep(3, null, CallSiteCache.failure(error_));
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(3, null, error_);
            }
        }
        return (MethodHandle) cache_.get();
    }

    /**
     * Twelve parameters: Lookup, String, MethodType, two ints, three strings and four ints. Each
     * factory-linked accessor passes exactly these twelve values, and invokeWithArguments rejects
     * a different count for this fixed-arity type.
     */
    private static MethodType factoryType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class});
    }

    /**
     * (Class)int, shared by hashOf, modifierDelta and modifiersOf.
     */
    private static MethodType classIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{Class.class});
    }

    /**
     * Cell 4 through bootstrapHandleTwo, type ()int; resolve calls it before dispatching and drops
     * the value.
     */
    private static int readSeedA() {
        CallSiteCache cache_ = CallSiteCache.cells.get(4);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", 985025484, -510955560, 974453811, -177226903), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(4, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Same CallSiteFactory lookup as factoryHandle but cached in cell 5, so a failure here is
     * recorded apart from cell 3.
     */
    private static MethodHandle bootstrapHandleTwo() {
        CallSiteCache cache_ = CallSiteCache.cells.get(5);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(5, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", factoryType()), null);
            } catch (ReflectiveOperationException error_) {
                cache_ = CallSiteCache.keep(5, null, CallSiteCache.failure(error_));
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(5, null, error_);
            }
        }
        return (MethodHandle) cache_.get();
    }

    /**
     * ()int, the type of every no-argument int accessor, including every readWindow site and
     * runProbe.
     */
    private static MethodType intType() {
        return MethodType.methodType(int.class, new Class<?>[]{});
    }

    /**
     * Cell 6 through linkerBootstrapHandle with type (LinkedDispatcher, InputSource)Object; the
     * (Object) cast and both argument types must match dispatchType() for invokeExact. resolve
     * returns this result.
     */
    private static Object dispatchWith(LinkedDispatcher p0, InputSource p1) {
        CallSiteCache cache_ = CallSiteCache.cells.get(6);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(6, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", dispatchType(), 5, 2, "", "", "", 1814780590, -1398569037, -531099626, -1492944291), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(6, null, error_);
            }
        }
        try {
            return (Object) ((CallSite) cache_.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * A further cache of the same CallSiteFactory lookup, kept in cell 7 for the sites that name
     * it.
     */
    private static MethodHandle linkerBootstrapHandle() {
        CallSiteCache cache_ = CallSiteCache.cells.get(7);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(7, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", factoryType()), null);
            } catch (ReflectiveOperationException error_) {
                cache_ = CallSiteCache.keep(7, null, CallSiteCache.failure(error_));
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(7, null, error_);
            }
        }
        return (MethodHandle) cache_.get();
    }

    /**
     * (LinkedDispatcher, InputSource)Object, matching the two arguments dispatchWith forwards.
     */
    private static MethodType dispatchType() {
        return MethodType.methodType(Object.class, new Class<?>[]{LinkedDispatcher.class, InputSource.class});
    }

    /**
     * Cell 8 via factoryHandle; the target type is (int)void, so the call is a bare statement with
     * no cast, which invokeExact reads as a void return.
     */
    private static void updateSeed(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(8);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(8, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", voidIntType(), 4, 1, "", "", "", -749512306, 626100652, 2139810913, 1749666456), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(8, null, error_);
            }
        }
        try {
            ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (int)void, shared by updateSeed, writeCount, mixSeed, storeSeedMix and storeSeedOffset.
     */
    private static MethodType voidIntType() {
        return MethodType.methodType(void.class, new Class<?>[]{int.class});
    }

    /**
     * Cell 9 through linkerBootstrapHandle; the first linked call getTypes makes, supplying count.
     */
    private static int readCount() {
        CallSiteCache cache_ = CallSiteCache.cells.get(9);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(9, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 1815436660, -1984594117, 112911764, 865126783), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(9, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 10 through linkerBootstrapHandle, type (int)void; receives the odd-offset sum getTypes
     * computes at entry.
     */
    private static void writeCount(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(10);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(10, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", voidIntType(), 4, 2, "", "", "", 1797525210, -1204637324, -589811161, 425878478), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(10, null, error_);
            }
        }
        try {
            ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 11 through bootstrapHandleTwo; its int is the left operand of the sum passed to
     * writeCount.
     */
    private static int readOffset() {
        CallSiteCache cache_ = CallSiteCache.cells.get(11);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", 174414451, -1910871168, -1990408985, -1314851427), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(11, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 12 through bootstrapHandleTwo with type (int)int; its result is doubled and made odd
     * before being added to readOffset().
     */
    private static int scaleLeft(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(12);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", -427710886, 359584312, 1501965631, 777001471), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(12, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (int)int, shared by scaleLeft, offsetOf, scaleRight, inverseOf, reverseOffset and scaleNeg.
     */
    private static MethodType intToIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{int.class});
    }

    /**
     * Cell 13 through linkerBootstrapHandle; its value is the argument to scaleLeft.
     */
    private static int readShift() {
        CallSiteCache cache_ = CallSiteCache.cells.get(13);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(13, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", -800832226, -1191812705, 202497458, -1410063471), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(13, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 14 through bootstrapHandleTwo with type (Class)boolean; the primitive (boolean) cast is
     * what makes the invokeExact call type match.
     */
    private static boolean isPlainClass(Class p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(14);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", classBooleanType(), 5, 3, "", "", "", -532578642, 116406783, -1976489020, 1896768906), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(14, null, error_);
            }
        }
        try {
            return (boolean) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (Class)boolean, used only by isPlainClass.
     */
    private static MethodType classBooleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Class.class});
    }

    /**
     * Cell 15 through bootstrapHandleTwo, type ()Class; its result is handed straight to
     * isPlainClass.
     */
    private static Class currentClass() {
        CallSiteCache cache_ = CallSiteCache.cells.get(15);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", classNoArgsType(), 2, 3, "", "", "", 266517710, -317801821, -1962869041, -1351092168), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(15, null, error_);
            }
        }
        try {
            return (Class) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * ()Class, used by currentClass and candidateClass.
     */
    private static MethodType classNoArgsType() {
        return MethodType.methodType(Class.class, new Class<?>[]{});
    }

    /**
     * Cell 16 via factoryHandle, type (int)void; receives the wrapped product getTypes builds from
     * readMultiplier.
     */
    private static void mixSeed(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(16);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(16, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", voidIntType(), 4, 1, "", "", "", 633114814, -325145367, 1900582853, 866014494), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(16, null, error_);
            }
        }
        try {
            ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 17 via factoryHandle, type ()int; the value is multiplied with int wraparound before
     * mixSeed sees it.
     */
    private static int readMultiplier() {
        CallSiteCache cache_ = CallSiteCache.cells.get(17);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(17, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", 1597977439, -1722661357, -64518116, -1144447077), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(17, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 18 via factoryHandle, type (String)int; a nonzero result narrows count to its signum in
     * getTypes.
     */
    private static int lengthOf(String p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(18);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(18, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", stringIntType(), 5, 1, "", "", "", 150929792, -1688623026, -1116926257, -2003999493), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(18, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (String)int, used by lengthOf and recordEvent.
     */
    private static MethodType stringIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{String.class});
    }

    /**
     * Cell 19 through linkerBootstrapHandle, type (String)int; getTypes calls it only under a case
     * label the selection switch does not produce, and drops the result.
     */
    private static int recordEvent(String p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(19);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(19, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", stringIntType(), 5, 2, "", "", "", 1163786811, 1968300336, 289852949, 265258098), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(19, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 20 through linkerBootstrapHandle; getTypes tests the value with flag | ~flag before
     * copying.
     */
    private static int readFlag() {
        CallSiteCache cache_ = CallSiteCache.cells.get(20);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(20, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", -1641870096, 1241146901, 9234333, 810659423), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(20, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 21, linked by the local bootstrap with seeds 12, 2 and 10; its string is the
     * IllegalArgumentException message in getTypes.
     */
    private static String illegalArgumentMessage() {
        CallSiteCache cache_ = CallSiteCache.cells.get(21);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), "", 12, 2, 10), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(21, null, error_);
            }
        }
        try {
            return (String) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 22 through linkerBootstrapHandle, type (int)void; receives seed XORed with the low 32
     * bits of readNanos().
     */
    private static void storeSeedMix(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(22);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(22, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", voidIntType(), 4, 2, "", "", "", 1851293534, -1661334183, 605706269, -489093168), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(22, null, error_);
            }
        }
        try {
            ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 23 through mixerHandle with type ()long; the (long) cast must stay, since invokeExact
     * compares the return type exactly.
     */
    private static long readNanos() {
        CallSiteCache cache_ = CallSiteCache.cells.get(23);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(23, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", longType(), 6, 0, "", "", "", 1556488604, -11309095, 73180703, 2001770438), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(23, null, error_);
            }
        }
        try {
            return (long) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Fourth cached copy of the CallSiteFactory lookup, in cell 24, used by every accessor naming
     * mixerHandle.
     */
    private static MethodHandle mixerHandle() {
        CallSiteCache cache_ = CallSiteCache.cells.get(24);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(24, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", factoryType()), null);
            } catch (ReflectiveOperationException error_) {
                cache_ = CallSiteCache.keep(24, null, CallSiteCache.failure(error_));
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(24, null, error_);
            }
        }
        return (MethodHandle) cache_.get();
    }

    /**
     * ()long, used only by readNanos.
     */
    private static MethodType longType() {
        return MethodType.methodType(long.class, new Class<?>[]{});
    }

    /**
     * Cell 25 via factoryHandle, type (int)int; getTypes passes 0 and throws IllegalStateException
     * when the result is nonzero.
     */
    private static int offsetOf(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(25);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(25, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 1944972487, 1947181859, 503030219, 595832497), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(25, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 26 through mixerHandle; getTypes tests it with depth | ~depth.
     */
    private static int readDepth() {
        CallSiteCache cache_ = CallSiteCache.cells.get(26);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(26, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -2059092890, 402206859, 1943431195, -1228863152), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(26, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 27, local bootstrap with seeds 10, 3 and 17; the AssertionError message guarded by the
     * depth test.
     */
    private static String assertionMessage() {
        CallSiteCache cache_ = CallSiteCache.cells.get(27);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), "", 10, 3, 17), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(27, null, error_);
            }
        }
        try {
            return (String) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 28 via factoryHandle, type (Class)int; its result minus the modifiers of another class
     * forms the switch value in getTypes.
     */
    private static int modifierDelta(Class p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(28);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(28, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", classIntType(), 5, 1, "", "", "", -739235455, 131447268, 342827302, 1746753785), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(28, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 29 through linkerBootstrapHandle, type (Lookup)Class; getTypes passes it a fresh
     * MethodHandles.lookup() and feeds the class to modifierDelta.
     */
    private static Class lookupClassOf(Lookup p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(29);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(29, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", lookupClassType(), 5, 2, "", "", "", 852417638, -46945516, -750171594, 994988860), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(29, null, error_);
            }
        }
        try {
            return (Class) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (Lookup)Class, shared by lookupClassOf, modifiersOfLookup, classOfLookup and shiftOfTwo.
     */
    private static MethodType lookupClassType() {
        return MethodType.methodType(Class.class, new Class<?>[]{MethodHandles.Lookup.class});
    }

    /**
     * Cell 30 through mixerHandle; despite the name it returns a Class, on which getTypes calls
     * getModifiers().
     */
    private static Class modifiersOfLookup(Lookup p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(30);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(30, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", lookupClassType(), 5, 0, "", "", "", 1880585887, 1495880094, -157512561, 488130355), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(30, null, error_);
            }
        }
        try {
            return (Class) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 31 through bootstrapHandleTwo, type (int)int; its result becomes the odd increment
     * added to seed.
     */
    private static int scaleRight(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(31);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", 362029573, -1512385875, 647849986, 591065487), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(31, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 32 through mixerHandle; the argument to scaleRight.
     */
    private static int readSalt() {
        CallSiteCache cache_ = CallSiteCache.cells.get(32);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(32, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -1455647227, 965469432, -1571994935, 1388129295), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(32, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 33 through bootstrapHandleTwo, type (Class)int; compared with this class's own
     * modifiers to choose between returning and entering the state loop.
     */
    private static int modifiersOf(Class p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(33);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", classIntType(), 5, 3, "", "", "", -1237912912, 1985359322, 143014430, -1649300366), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(33, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 34 through linkerBootstrapHandle; maps the Lookup from currentLookup to the class whose
     * modifiers getTypes checks.
     */
    private static Class classOfLookup(Lookup p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(34);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(34, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", lookupClassType(), 5, 2, "", "", "", -849653285, -11763312, -467895140, -853766450), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(34, null, error_);
            }
        }
        try {
            return (Class) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 35 through linkerBootstrapHandle with type ()Lookup; its Lookup goes straight to
     * classOfLookup.
     */
    private static Lookup currentLookup() {
        CallSiteCache cache_ = CallSiteCache.cells.get(35);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(35, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", lookupType(), 6, 2, "", "", "", -1746097488, 940914856, 174075131, -1702748668), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(35, null, error_);
            }
        }
        try {
            return (Lookup) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * ()Lookup, used by currentLookup and currentLookupTwo.
     */
    private static MethodType lookupType() {
        return MethodType.methodType(Lookup.class, new Class<?>[]{});
    }

    /**
     * Cell 36 through bootstrapHandleTwo; read only on the nonzero-offset path, just before
     * IllegalStateException.
     */
    private static int readTag() {
        CallSiteCache cache_ = CallSiteCache.cells.get(36);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", 2102948412, -644387760, -136997103, -1813874079), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(36, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 37, local bootstrap with seeds 11, 6 and 26; the AssertionError message guarded by the
     * tag test.
     */
    private static String assertionMessageTwo() {
        CallSiteCache cache_ = CallSiteCache.cells.get(37);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), "", 11, 6, 26), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(37, null, error_);
            }
        }
        try {
            return (String) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 38, local bootstrap with seeds 10, 4 and 17; the message of the IllegalStateException
     * thrown for a nonzero offset.
     */
    private static String illegalStateMessageTwo() {
        CallSiteCache cache_ = CallSiteCache.cells.get(38);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), "", 10, 4, 17), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(38, null, error_);
            }
        }
        try {
            return (String) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 39 through bootstrapHandleTwo, type ()Class; whether that class is an array type
     * decides between returning the full copy and entering state 1.
     */
    private static Class candidateClass() {
        CallSiteCache cache_ = CallSiteCache.cells.get(39);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", classNoArgsType(), 2, 3, "", "", "", -1580641158, -1105370140, -1987740862, 360447166), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(39, null, error_);
            }
        }
        try {
            return (Class) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 40, local bootstrap with seeds 14, 3 and 19; the AssertionError message guarded by the
     * seed test before the final reseed.
     */
    private static String assertionMessageThree() {
        CallSiteCache cache_ = CallSiteCache.cells.get(40);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), "", 14, 3, 19), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(40, null, error_);
            }
        }
        try {
            return (String) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 41 through bootstrapHandleTwo; the left side of the XOR that resets seed before the
     * full copy is returned.
     */
    private static int readBits() {
        CallSiteCache cache_ = CallSiteCache.cells.get(41);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", -677684773, -432729562, -382289137, -6888749), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(41, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 42 through bootstrapHandleTwo, type (int)int; receives ~count during the reseed, so
     * count 0 passes -1.
     */
    private static int inverseOf(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(42);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", 1255309560, -1115470682, -373265046, 1374574309), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(42, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 43 through mixerHandle; the first value read in state 0 of the getTypes state loop.
     */
    private static int readWindowA() {
        CallSiteCache cache_ = CallSiteCache.cells.get(43);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(43, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -723295517, -1547996212, -612584560, 935140000), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(43, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 44 through bootstrapHandleTwo; second read in state 0.
     */
    private static int readWindowBd() {
        CallSiteCache cache_ = CallSiteCache.cells.get(44);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", 994891619, -453513551, -1507232016, -1027137422), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(44, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 45 through linkerBootstrapHandle; third read in state 0.
     */
    private static int readWindowC() {
        CallSiteCache cache_ = CallSiteCache.cells.get(45);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(45, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 1125201125, 901246223, -2083389266, -373722546), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(45, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 46 via factoryHandle; fourth read in state 0, after which the state loop moves to inner
     * 2.
     */
    private static int readWindowD() {
        CallSiteCache cache_ = CallSiteCache.cells.get(46);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(46, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", -1262697749, -1187553393, -760473998, 781932711), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(46, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 47 through mixerHandle; first read in state 1.
     */
    private static int readWindowE() {
        CallSiteCache cache_ = CallSiteCache.cells.get(47);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(47, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", 2017064506, -1607014427, 974052413, -332117014), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(47, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 48 through linkerBootstrapHandle; read in state 1 after the seed check.
     */
    private static int readWindowF() {
        CallSiteCache cache_ = CallSiteCache.cells.get(48);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(48, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 1730295640, -100544313, -1212655961, 213838171), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(48, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 49 through bootstrapHandleTwo; last read in state 1 before moving to state 0.
     */
    private static int readWindowG() {
        CallSiteCache cache_ = CallSiteCache.cells.get(49);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", 1131724463, 213852976, -95856526, -1309422289), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(49, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 50 through mixerHandle; the only linked read in state 2, between the seed checks.
     */
    private static int readWindowH() {
        CallSiteCache cache_ = CallSiteCache.cells.get(50);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(50, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -1731312065, -1750961400, 548657250, 1679274310), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(50, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 51 via factoryHandle; first read in state 3.
     */
    private static int readWindowI() {
        CallSiteCache cache_ = CallSiteCache.cells.get(51);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(51, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", 966842024, -922577382, 554672585, 1331457552), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(51, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 52 through bootstrapHandleTwo; second read in state 3.
     */
    private static int readWindowJ() {
        CallSiteCache cache_ = CallSiteCache.cells.get(52);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", -1328113345, -1139346341, -1737441252, 2146876514), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(52, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 53 via factoryHandle; last read in state 3 before moving to state 5.
     */
    private static int readWindowK() {
        CallSiteCache cache_ = CallSiteCache.cells.get(53);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(53, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", -1859727850, 1292060099, -283530139, -2138811455), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(53, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 54 via factoryHandle; first read in state 4.
     */
    private static int readWindowL() {
        CallSiteCache cache_ = CallSiteCache.cells.get(54);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(54, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", 634306078, 5300935, -781806676, 1585776922), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(54, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 55 through linkerBootstrapHandle; second read in state 4, before the seed check that
     * moves to state 3.
     */
    private static int readWindowM() {
        CallSiteCache cache_ = CallSiteCache.cells.get(55);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(55, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 1652825967, -1734966909, -627377334, 806765758), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(55, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 56 through mixerHandle; first linked read in state 5.
     */
    private static int readWindowN() {
        CallSiteCache cache_ = CallSiteCache.cells.get(56);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(56, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", 1920341010, -447569831, -932221392, -1050033150), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(56, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 57 through mixerHandle; last read in state 5 before moving to state 2.
     */
    private static int readWindowO() {
        CallSiteCache cache_ = CallSiteCache.cells.get(57);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(57, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -2072311382, 1465980876, -1869103551, 1733366214), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(57, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 58 through mixerHandle; first linked read in the default state, state 6 included.
     */
    private static int readWindowP() {
        CallSiteCache cache_ = CallSiteCache.cells.get(58);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(58, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", 734920744, 899100803, 1954636917, -1788981144), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(58, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 59 via factoryHandle; second read in the default state.
     */
    private static int readWindowQ() {
        CallSiteCache cache_ = CallSiteCache.cells.get(59);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(59, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", 165502931, -384681707, 1440442139, -1026819887), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(59, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 60 through linkerBootstrapHandle; last read in the default state before moving to state
     * 1.
     */
    private static int readWindowR() {
        CallSiteCache cache_ = CallSiteCache.cells.get(60);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(60, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", -1030359198, -1895191418, 667366018, -1045642793), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(60, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 61 through linkerBootstrapHandle; first linked read in inner case 0.
     */
    private static int readWindowS() {
        CallSiteCache cache_ = CallSiteCache.cells.get(61);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(61, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", -1993964112, 285529899, 1966541021, 1398656440), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(61, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 62 through mixerHandle; last read in inner case 0 before switching to inner 1.
     */
    private static int readWindowT() {
        CallSiteCache cache_ = CallSiteCache.cells.get(62);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(62, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -1138514229, 2144826773, -1420791227, 1907932770), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(62, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 63 through linkerBootstrapHandle; first linked read in inner case 1.
     */
    private static int readWindowU() {
        CallSiteCache cache_ = CallSiteCache.cells.get(63);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(63, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 1686464879, 216307715, 1798079762, 364021312), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(63, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 64 via factoryHandle; last read in inner case 1 before switching back to inner 0.
     */
    private static int readWindowV() {
        CallSiteCache cache_ = CallSiteCache.cells.get(64);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(64, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", -1678979469, 512538189, -1829594201, -350720815), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(64, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 65 through linkerBootstrapHandle, type ()int; called from the default inner case, which
     * drops the value.
     */
    private static int runProbe() {
        CallSiteCache cache_ = CallSiteCache.cells.get(65);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(65, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 2099842436, 1676110722, 93660386, -1838039878), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(65, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 66 through mixerHandle; the first call decode makes, inside the try that catches
     * ExceptionInInitializerError.
     */
    private static int readWindowW() {
        CallSiteCache cache_ = CallSiteCache.cells.get(66);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(66, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", -164755998, -1103666430, -1698325509, -332914715), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(66, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 67 through linkerBootstrapHandle; supplies mask in decode.
     */
    private static int readWindowX() {
        CallSiteCache cache_ = CallSiteCache.cells.get(67);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(67, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", -143577547, -1631927275, -1771316025, 740557332), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(67, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 68 via factoryHandle; supplies salt in decode, read outside both try blocks.
     */
    private static int readWindowY() {
        CallSiteCache cache_ = CallSiteCache.cells.get(68);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(68, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", 560141596, 259719356, 419434778, 1947276746), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(68, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 69 through mixerHandle with type (LinkedDispatcher)Descriptor[]; decode scans the array
     * it returns, and the (Descriptor[]) cast must match that return type exactly.
     */
    private static Descriptor[] candidatesOf(LinkedDispatcher p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(69);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(69, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", candidatesType(), 5, 0, "", "", "", 618202622, 1935456377, 999873788, 1474646120), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(69, null, error_);
            }
        }
        try {
            return (Descriptor[]) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (LinkedDispatcher)Descriptor[], used only by candidatesOf.
     */
    private static MethodType candidatesType() {
        return MethodType.methodType(Descriptor[].class, new Class<?>[]{LinkedDispatcher.class});
    }

    /**
     * Cell 70 through mixerHandle, type ()Thread; decode compares that thread's priority with the
     * running thread's.
     */
    private static Thread currentThread() {
        CallSiteCache cache_ = CallSiteCache.cells.get(70);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(70, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", threadType(), 6, 0, "", "", "", 634398299, -233168029, 1800299638, 1874171488), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(70, null, error_);
            }
        }
        try {
            return (Thread) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * ()Thread, used only by currentThread.
     */
    private static MethodType threadType() {
        return MethodType.methodType(Thread.class, new Class<?>[]{});
    }

    /**
     * Cell 71 through linkerBootstrapHandle, type (int)int; decode passes it the bit-reversed
     * salt.
     */
    private static int reverseOffset(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(71);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(71, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "", "", "", 1808556848, -547496895, 666508783, 414037096), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(71, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 72 through linkerBootstrapHandle, type (int)void; called only when decode finds no
     * matching candidate.
     */
    private static void storeSeedOffset(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(72);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(72, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", voidIntType(), 4, 2, "", "", "", -715272259, 342310160, 1877387849, 722058530), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(72, null, error_);
            }
        }
        try {
            ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 73 via factoryHandle, type (int)int; receives ~mask on the no-match path of decode.
     */
    private static int scaleNeg(int p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(73);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(73, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 804055759, -498252765, 1947503099, 516864682), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(73, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 74 through mixerHandle with type (LinkedDispatcher, Descriptor, InputSource)Object;
     * decode passes itself, the matching candidate and the input, and returns the result.
     */
    private static Object resolveOne(LinkedDispatcher p0, Descriptor p1, InputSource p2) {
        CallSiteCache cache_ = CallSiteCache.cells.get(74);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(74, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", resolveType(), 5, 0, "", "", "", -234448613, 5086357, -281885978, 1430352993), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(74, null, error_);
            }
        }
        try {
            return (Object) ((CallSite) cache_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (LinkedDispatcher, Descriptor, InputSource)Object, matching the three arguments resolveOne
     * forwards.
     */
    private static MethodType resolveType() {
        return MethodType.methodType(Object.class, new Class<?>[]{LinkedDispatcher.class, Descriptor.class, InputSource.class});
    }

    /**
     * Cell 75 through bootstrapHandleTwo; its value replaces seed after a successful match in
     * decode.
     */
    private static int readWindowZ() {
        CallSiteCache cache_ = CallSiteCache.cells.get(75);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(75, CallSiteCache.site(bootstrapHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", -1431457801, 1021563777, -567057692, -1439578251), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(75, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 76 through linkerBootstrapHandle, type (Lookup)Class; decode compares that class's
     * modifiers with this class's after each failed match.
     */
    private static Class shiftOfTwo(Lookup p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(76);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(76, CallSiteCache.site(linkerBootstrapHandle(), MethodHandles.lookup(), "", lookupClassType(), 5, 2, "", "", "", -787277595, 1309898403, 668590459, -391198903), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(76, null, error_);
            }
        }
        try {
            return (Class) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 77 through mixerHandle, type ()Lookup; its Lookup is the argument to shiftOfTwo.
     */
    private static Lookup currentLookupTwo() {
        CallSiteCache cache_ = CallSiteCache.cells.get(77);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(77, CallSiteCache.site(mixerHandle(), MethodHandles.lookup(), "", lookupType(), 6, 0, "", "", "", 310761822, -1131679509, -140640658, 682987634), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(77, null, error_);
            }
        }
        try {
            return (Lookup) ((CallSite) cache_.get()).getTarget().invokeExact();
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * Cell 78 via factoryHandle, type (Lookup)int; the highest slot index, called once per
     * iteration of the decode scan.
     */
    private static int lookupModes(Lookup p0) {
        CallSiteCache cache_ = CallSiteCache.cells.get(78);
        if (cache_ == null) {
            try {
                cache_ = CallSiteCache.keep(78, CallSiteCache.site(factoryHandle(), MethodHandles.lookup(), "", lookupIntType(), 5, 1, "", "", "", 2002404902, -931555911, -2089039319, -1683895341), null);
            } catch (LinkageError error_) {
                cache_ = CallSiteCache.keep(78, null, error_);
            }
        }
        try {
            return (int) ((CallSite) cache_.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown_) {
            throw CallSiteCache.pass(thrown_);
        }
    }

    /**
     * (Lookup)int, used only by lookupModes.
     */
    private static MethodType lookupIntType() {
        return MethodType.methodType(int.class, new Class<?>[]{MethodHandles.Lookup.class});
    }

    // Lazily linked call sites and handles, one cell per site; link failures are kept and rethrown.
    private static final class CallSiteCache {
        /**
         * 79 slots, indices 0 to 78, one per accessor or handle; a new site needs its own unused
         * index and, past 78, a larger array. A slot stays null until its first link attempt
         * finishes.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(79);
        /**
         * The linked CallSite or MethodHandle; null whenever error is set.
         */
        final Object value;
        /**
         * The link failure to rethrow on each get(); null after a successful link.
         */
        final LinkageError error;

        CallSiteCache(Object value_, LinkageError error_) {
            this.value = value_;
            this.error = error_;
        }

        /**
         * compareAndSet installs the entry only while the slot is still empty, then the slot is
         * read back, so when two threads link at once both get whichever entry landed first and
         * the other result is dropped.
         */
        static CallSiteCache keep(int cell, Object value_, LinkageError error_) {
            cells.compareAndSet(cell, null, new CallSiteCache(value_, error_));
            return (CallSiteCache) cells.get(cell);
        }

        /**
         * A failed entry throws the very same error object each time, so one failed link is final
         * for that slot.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with all arguments; arguments_[2] is the MethodType, because callers
         * pass lookup, name and type first. A result that is not a CallSite, or whose target has
         * any other type, is rejected.
         */
        static Object site(MethodHandle bootstrap_, Object... arguments_) {
            try {
                Object made_ = bootstrap_.invokeWithArguments(arguments_);
                if (!(made_ instanceof CallSite)) throw new ClassCastException();
                // ClassCastException and WrongMethodTypeException are not Errors, so the catch
                // below wraps them in BootstrapMethodError, a LinkageError that the accessors then
                // cache.
                if (!((CallSite) made_).getTarget().type().equals(arguments_[2])) throw new WrongMethodTypeException();
                return made_;
            } catch (Error error_) {
                // Errors from the bootstrap, LinkageErrors included, pass through unwrapped and
                // keep their original type.
                throw error_;
            } catch (Throwable thrown_) {
                throw new BootstrapMethodError(thrown_);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first, calls it, and passes
         * the result through an identity handle for the class at arguments_[2], so invoke converts
         * the value to that type. Failures are wrapped the same way as in site().
         */
        static Object constant(MethodHandle bootstrap_, Object... arguments_) {
            try {
                if (bootstrap_.type().parameterCount() < 2 || bootstrap_.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments_[2]).invoke(bootstrap_.invokeWithArguments(arguments_));
            } catch (Error error_) {
                throw error_;
            } catch (Throwable thrown_) {
                throw new BootstrapMethodError(thrown_);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and anything else, a
         * ClassNotFoundException for example, becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown_) {
            if (thrown_.getCause() instanceof LinkageError) return (LinkageError) thrown_.getCause();
            LinkageError error_ = new IncompatibleClassChangeError(thrown_.getMessage());
            if (thrown_ instanceof IllegalAccessException) error_ = new IllegalAccessError(thrown_.getMessage());
            if (thrown_ instanceof NoSuchMethodException) error_ = new NoSuchMethodError(thrown_.getMessage());
            if (thrown_ instanceof NoSuchFieldException) error_ = new NoSuchFieldError(thrown_.getMessage());
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error_.initCause(thrown_.getCause() == null ? thrown_ : thrown_.getCause());
            return error_;
        }

        /**
         * Generic rethrow: T is inferred as RuntimeException at each call, so no throws clause is
         * required, while the erased cast lets any Throwable, checked or not, leave unchanged. The
         * RuntimeException return type lets callers write throw pass(t); the method itself always
         * throws.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown_) throws T {
            throw (T) thrown_;
        }
    }

}

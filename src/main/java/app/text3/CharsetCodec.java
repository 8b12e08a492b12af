/*
 * Decodes an InputSource's byte stream into one String and encodes a String into a caller's
 * OutputStream. Both directions pick the charset through resolveCharset, which reads a parameter
 * from a header value, falls back to a default name and normalizes the result with Charsets. Most
 * message texts, numbers and single operations come from private accessors; each links a CallSite
 * on first use and caches it, or the LinkageError it hit, in a shared 90-slot CallSiteLinkage
 * table. The static seed field is shared by every method and is rewritten by read and write.
 */
package app.text3;

import app.runtime.CallSiteFactory;

import charset.Charsets;

import header.HeaderValue;

import input.InputSource;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import linkage.LinkedDispatcher;

import model.Descriptor;

/**
 * Overrides createCandidates, read and write from LinkedDispatcher. Instances hold no fields of
 * their own, so every call works only on the static fields and the shared linkage table, and
 * separate instances see the same state.
 */
public class CharsetCodec extends LinkedDispatcher {

    /**
     * Filled once in the static initializer with a single Descriptor for String.class, whose other
     * two arguments come from the cell-0 and cell-1 string accessors. createCandidates builds its
     * array through descriptors8 and does not read this field.
     */
    private static Descriptor[] descriptors;

    /**
     * Shared, mutable int for the whole class. It starts from the nanoTime of class initialization
     * and is reassigned by read (from number29 and compute30) and by write (with XORs of reversed
     * values). read and resolveCharset take snapshots of it into locals before doing any checks.
     */
    private static int seed;

    /**
     * Mask key for this class's bootstrap. Java precedence adds first, so 30429 + 12745 = 43174 is
     * XORed with the hex constant and then with the hash of this class's binary name. Renaming or
     * moving the class therefore changes the key, and with it every String that the bootstrap
     * produces.
     */
    private static int key = 30429 + 12745 ^ 0xcc8d2a85 ^ CharsetCodec.class.getName().hashCode();

    static {
        // Truncates the nanoTime long to its low 32 bits. The value differs from run to run, so no
        // code may depend on the starting value of seed.
        seed = (int) System.nanoTime();
        // Runs text0 and text1 during class initialization. A linking failure in either one is
        // thrown from here, so it would surface as an error while CharsetCodec is being
        // initialized, not later during read or write.
        descriptors = new Descriptor[] {new Descriptor(String.class, text0(), text1())};
    }

    /**
     * Sets up no instance state. The guard compares a one-element array's length minus one with
     * zero, so it does not depend on any input.
     */
    public CharsetCodec() {
        if (new int[1].length - 1 != 0) {
            throw new IllegalStateException(text2());
        }
    }

    /**
     * The array it returns comes from the linked descriptors8 call site, not from the descriptors
     * field. write reads element [0].name() from this result when it builds its error message, so
     * that path needs the array to hold at least one element.
     */
    @Override
    public Descriptor[] createCandidates() {
        // The returned value is used only in the guard below and in the seed update at the end of
        // this method.
        int _Integer_Char_Flag = number3();
        // The two Class tests are both false for these JDK types. x & ~x is zero for every int
        // (for example 6 & ~6 = 0b110 & ...11111001 = 0), so compute4 always receives 0, and the
        // branch depends only on what compute4 returns.
        if (((String.class.isAssignableFrom(Integer.class) | Thread.class.isInterface() ? 1 : 0)
                | compute4(_Integer_Char_Flag & ~_Integer_Char_Flag)) != 0) {
            // Replaces the local with the result of the linked compute5. The value returned by the
            // method is unaffected.
            _Integer_Char_Flag = compute5(_Integer_Char_Flag);
        }

        // Fetched only so that it can be tested in the next line.
        int _Short_Flag2 = number6();
        // A value ANDed with its own complement is zero for every int, so this AssertionError is
        // not raised, whatever number6 returns.
        if ((_Short_Flag2 & ~_Short_Flag2) != 0) {
            throw new AssertionError(text7());
        }

        // The linked descriptors8 call site produces the array this method returns. Its first call
        // links cell 11.
        Descriptor[] descriptors8 = descriptors8();
        // Integer.compare of a value with itself is 0, and XOR with 0 leaves seed as it was.
        seed ^= Integer.compare(_Integer_Char_Flag, _Integer_Char_Flag);
        return descriptors8;
    }

    /**
     * Decodes the whole stream of src as text in the charset named by src's content type and
     * returns it as a String. Failures while linking, reading or checking are funneled through the
     * outer catch and rethrow, so any Throwable, checked or not, reaches the caller unwrapped,
     * even though only IOException is declared.
     */
    @Override
    public Object read(InputSource src) throws IOException {
        try {
            // Assigned only in the catch block of the reading loop. The labeled break below is the
            // only way to reach the throw readError statement, so the compiler can see that the
            // variable is definitely assigned there.
            Throwable readError;
            // Breaking out of this block skips the success path and lands on throw readError. A
            // normal return from inside the block never reaches that throw.
            readFailed: {
                try {
                    // This local is passed to and compared with several linked calls below. It is
                    // reassigned in some branches but never feeds into the returned String.
                    int _Integer_Flag9 = number9();
                    // Snapshot of seed taken before any of the linked calls below can change it.
                    // The closing check compares compute23(i, 0x20) against this snapshot.
                    int i = seed;
                    // Starts as null so that the catch below can name it in the exception. If
                    // resolveCharset has already returned, the message carries that name.
                    String charName = null;
                    InputStreamReader is;
                    try {
                        // resolveCharset returns null if parsing or normalizing the content type
                        // throws. The InputStreamReader is then given that null name.
                        charName = this.resolveCharset(src.getContentType());
                        is = new InputStreamReader(src.openStream(), charName);
                    } catch (IllegalArgumentException e) {
                        // Has no effect. The next line converts the IllegalArgumentException that
                        // InputStreamReader raises for an illegal charset name into the declared
                        // UnsupportedEncodingException, with charName as its message.
                        Integer.signum(0);
                        throw new UnsupportedEncodingException(charName);
                    }

                    // String.class.equals(Integer.class) is false, so the guard throws only when
                    // Integer.reverse of compute10's result differs from the flag value.
                    if (((String.class.equals(Integer.class) ? 1 : 0)
                            | Integer.reverse(compute10(_Integer_Flag9)) - _Integer_Flag9) != 0) {
                        throw new RuntimeException(text11());
                    }

                    // Set only on the success path of the loop. If the loop fails, control leaves
                    // through break readFailed before result is ever read.
                    String result;
                    try {
                        // Counts the chars filled so far. It is also the index at which compute12
                        // stores the next chunk.
                        int pos = 0;
                        // Starting capacity of 1024 chars. The buffer grows only when it is
                        // completely full.
                        char[] buf = new char[1024];
                        int read;
                        // compute12 receives the reader, the buffer, the next free index and the
                        // room left (buf.length - pos). The loop stops when it returns -1 and
                        // otherwise treats the value as the number of chars just stored, so pos
                        // keeps counting the filled chars.
                        while ((read = compute12(is, buf, pos, buf.length - pos)) != -1) {
                            // After this addition pos may equal buf.length. That case triggers the
                            // growth below before compute12 is called again.
                            pos += read;
                            int currentBufferLength = buf.length;
                            // Reads the shared seed only to build the argument for the next call.
                            int current = seed;
                            // current & ~current is 0, so compute13 is always called with 0, and
                            // its result is discarded.
                            compute13(current & ~current);
                            // Growth happens only when the buffer is exactly full. For example,
                            // after 1024 chars have been stored, pos = 1024 >= 1024 and the buffer
                            // is enlarged before the next read.
                            if (pos >= currentBufferLength) {
                                currentBufferLength = buf.length;
                                // The increment comes from the linked compute14, which is given
                                // the current length and the constant 262144. With a 1024-char
                                // buffer the new length is 1024 plus whatever compute14(1024,
                                // 262144) returns.
                                int newLength = currentBufferLength + compute14(currentBufferLength, 262144);
                                // new Object() is never a String, and f ^ f is 0, so compute15
                                // receives 0 and only its result decides this branch.
                                if (((new Object() instanceof String ? 1 : 0)
                                        | compute15(_Integer_Flag9 ^ _Integer_Flag9)) != 0) {
                                    _Integer_Flag9 = Integer.numberOfLeadingZeros(_Integer_Flag9);
                                }

                                // Allocated before the copy, so the old buf stays intact until
                                // store18 has copied it into the new array.
                                char[] newBuffer = new char[newLength];
                                // compute17 is called with -1, and compute16's result is compared
                                // with the sign of the flag. Either result only affects the local
                                // flag.
                                if ((compute16(_Integer_Flag9) - Integer.signum(_Integer_Flag9)
                                        | compute17(-1)) != 0) {
                                    _Integer_Flag9 = Integer.compare(_Integer_Flag9, _Integer_Flag9);
                                }

                                // Passes the old buffer, offset 0, the new buffer, offset 0 and
                                // pos, in store18's (source, sourcePos, target, targetPos, count)
                                // order. Only the pos chars already filled need to move into the
                                // new buffer.
                                store18(buf, 0, newBuffer, 0, pos);
                                // From here on compute12 writes into the larger array, starting at
                                // index pos.
                                buf = newBuffer;
                            }
                        }

                        // Keeps only the filled prefix of the buffer. A stream that ends at once
                        // yields a zero-length String.
                        result = new String(buf, 0, pos);
                    } catch (Throwable e) {
                        // Stored so the failure can be rethrown after the labeled block, once the
                        // reader has been closed.
                        readError = e;
                        try {
                            // On failure the reader is closed here. On success it is handed to
                            // run22 instead.
                            is.close();
                        } catch (IOException ignored) {
                        }

                        // Java precedence reads the second term as f ^ (f & ~0), which is f ^ f =
                        // 0, and Integer.min(f, f) - f is also 0. The branch therefore does not
                        // run.
                        if ((Integer.min(_Integer_Flag9, _Integer_Flag9) - _Integer_Flag9
                                | _Integer_Flag9 ^ _Integer_Flag9 & ~0) != 0) {
                            _Integer_Flag9 = 1;
                        }

                        // Called with -1 only for its linking of cell 24; its result is discarded.
                        number19(-1);
                        if (((new Object() instanceof Cloneable ? 1 : 0) | Integer.reverse(0)
                                | (Thread.class.isInterface() ? 1 : 0)) != 0) {
                            Integer.valueOf(_Integer_Flag9);
                        }
                        // Jumps to throw readError, skipping the success path below.
                        break readFailed;
                    }

                    // Breaking out of this block skips the compute23 check. An IOException from
                    // run22 therefore only bypasses that check and still returns the decoded
                    // result.
                    closed: {
                        try {
                            // lets the IOException that run22 may raise be caught here
                            if (false) {
                                throw (IOException) null;
                            }
                            // Compares the results of the linked compute20 and compute21 on the
                            // same flag. A difference only resets the local flag, because
                            // bitCount(f ^ f) is 0.
                            if (compute20(_Integer_Flag9) - compute21(_Integer_Flag9) != 0) {
                                _Integer_Flag9 = Integer.bitCount(_Integer_Flag9 ^ _Integer_Flag9);
                            }

                            // Receives the reader that has just been read to its end. It runs only
                            // after result has been built.
                            run22(is);
                        } catch (IOException e) {
                            // Catches the IOException that run22's linked target may throw. It is
                            // not rethrown, so such a failure does not fail the read.
                            break closed;
                        }

                        // Compares compute23(i, 0x20) against the seed snapshot taken at the
                        // start. When they differ, the already-built result is discarded and an
                        // IllegalStateException is thrown instead.
                        if (compute23(i, 0x20) - i != 0) {
                            throw new IllegalStateException(text24());
                        }
                    }

                    // Calls text26, text25, thread28 and compute27, which links their cells on
                    // first use. The if body is empty, so the outcome has no effect on the
                    // returned value.
                    if ((text26().compareTo(text25()) | compute27(thread28()) ^ Thread.currentThread().getPriority())
                            != 0) {
                    }

                    // Overwrites the shared seed, discarding any earlier value, with number29
                    // XORed with compute30 applied to the flag twice.
                    seed = number29() ^ compute30(_Integer_Flag9, _Integer_Flag9);
                    return result;
                } catch (AssertionError e) {
                    run31(number32() ^ 0b110011 ^ 0b110011);
                    throw e;
                }
            }
            // Reached only through break readFailed. It rethrows the stored failure from the
            // reading loop.
            throw readError;
        } catch (Throwable undeclared) {
            // rethrow casts the Throwable to an unchecked type variable and throws it as is, so
            // checked exceptions and Errors escape without being wrapped. Its RuntimeException
            // return type lets this be written as a throw statement.
            throw rethrow(undeclared);
        }
    }

    /**
     * Encodes data, which must be a String, into target using the charset resolved from
     * charsetName. The target is wrapped so that closing the writer does not close it. The bytes
     * are written before the final checks, so an exception from those checks arrives after the
     * output has already been produced.
     */
    @Override
    public void write(Object data, String charsetName, OutputStream target) throws IOException {
        // Used only in guards. It is never written to the output.
        int flag = number33();
        // Precedence makes the first term flag ^ (flag & -1), which is 0. The exception then
        // depends on whether compute34 and compute35 return different values for this class's
        // lookup class and for lookup36's lookup class, and on compute37 applied to an empty list.
        if ((flag ^ flag & ~0
                | compute34(MethodHandles.lookup().lookupClass()) - compute35(lookup36().lookupClass())
                | compute37(Collections.emptyList())) != 0) {
            throw new IllegalArgumentException(text38());
        }

        // Snapshot of seed that feeds only the bitCount check at the end of this method.
        int i = seed;
        // int arithmetic wraps on overflow, so number40() * 1812433253 + 1 stays a 32-bit value.
        // For an input of 0 it gives 1.
        run39(number40() * 1812433253 + 1);
        // Integer.bitCount(flag & ~flag) is bitCount(0) = 0, so compute41(0L) alone decides this
        // branch.
        if ((compute41(0x0L) | Integer.bitCount(flag & ~flag)) != 0) {
            Integer.valueOf(flag);
            // << binds tighter than |, so the added amount is (2 * bitCount(seed)) | 1, which is
            // always odd. For a seed with 3 set bits it adds 6 | 1 = 7.
            run42(seed + (Integer.bitCount(seed) << 1 | 1));
        }

        // null also fails the instanceof test and takes this path. No bytes reach target before
        // the type check passes.
        if (!(data instanceof String)) {
            // Builds the message from the innermost call outward: text47 goes into a new
            // StringBuilder through builder46, then the first candidate's name() through
            // builder45, then text48 through builder44, and last text49 of data's class through
            // builder43. Calling createCandidates here runs its guards as well.
            throw new IOException(builder43(builder44(builder45(builder46(new StringBuilder(), text47()),
                    this.createCandidates()[0].name()), text48()), text49(classOf50(data))).toString());
        }

        // Starts as null so the catch below can report the name even when resolveCharset has not
        // returned.
        String charName = null;
        // Integer.reverse flips the bit order. For example, a seed of 1 reverses to 0x80000000, so
        // the XOR makes seed 0x80000001.
        seed ^= Integer.reverse(seed);
        // A second XOR mixes the bit-reversed number51 into the shared seed.
        seed ^= Integer.reverse(number51());
        OutputStreamWriter w;
        try {
            // ~42 is -43, so 42 + ~42 + 1 = 0, and 32767 - 32768 + 1 = 0. The OR is 0 and the
            // local flag keeps its value.
            if ((42 + ~42 + 1 | 32767 - 32768 + 1) != 0) {
                flag = Integer.signum(flag);
            }

            // May return null, since resolveCharset returns null when header parsing or
            // normalization throws.
            charName = resolveCharset(charsetName);
            // Compares compute52 of this class with the class's modifier bits, and the priorities
            // of the threads returned by thread53 and thread54. Only a boxing call depends on the
            // outcome.
            if ((compute52(MethodHandles.lookup().lookupClass())
                    - MethodHandles.lookup().lookupClass().getModifiers()
                    | thread53().getPriority()
                            - thread54().getPriority())
                            != 0) {
                Integer.valueOf(flag);
            }

            // Called with 90 and 90 only for its linking of cell 60; its result is discarded.
            compute55(90, 90);
            // Wraps target so that w.close() below ends the writer without closing the caller's
            // stream.
            FlushingOutputStream fos = new FlushingOutputStream(target);
            // Creating the writer resolves the charset. An illegal charset name surfaces as
            // IllegalArgumentException, which the catch below turns into
            // UnsupportedEncodingException.
            w = new OutputStreamWriter(fos, charName);
        } catch (IllegalArgumentException e) {
            // Reports charName, which is null if resolveCharset itself did not return a value.
            throw new UnsupportedEncodingException(charName);
        }

        String text = (String) data;
        // String.class.isInterface() is false and new byte[0].length is 0, so the RuntimeException
        // depends only on compute56(-1).
        if ((compute56(-1) | (String.class.isInterface() ? 1 : 0) | new byte[0].length) != 0) {
            throw new RuntimeException(text57());
        }

        // Writes from index 0 for as many chars as compute58 returns for this text.
        w.write(text, 0, compute58(text));
        // Completes the encoding and pushes any buffered bytes through the wrapper. The wrapper's
        // close override leaves target open for the caller.
        w.close();
        // i & ~i is 0 for every int, so bitCount is 0 and the IllegalArgumentException below does
        // not fire.
        int bitCount = Integer.bitCount(i & ~i);
        // Integer.signum(flag ^ flag) is 0, so the exception depends only on
        // compute59(compute60(flag)) differing from flag. The bytes have already been written when
        // this check runs.
        if ((Integer.signum(flag ^ flag)
                | compute59(compute60(flag)) - flag)
                != 0) {
            throw new RuntimeException(text61());
        }

        if (bitCount != 0) {
            throw new IllegalArgumentException(text62());
        }
    }

    /**
     * Turns a header-style value into a normalized charset name: it reads one parameter (its name
     * comes from text68), falls back to text69 when that parameter is absent, and passes the
     * result to Charsets.normalize. Any Exception from these steps or from the checks makes it
     * return null instead of throwing.
     */
    private String resolveCharset(String charsetName) {
        // Copy of seed that is used only in the guard expressions of this method.
        int tmp = seed;
        try {
            // Second snapshot of seed, compared with compute64(i, i) in the check below.
            int i = seed;
            try {
                if ((Integer.numberOfTrailingZeros(-1) | compute63(tmp, 32) - tmp | "".length()) != 0) {
                    tmp = Integer.reverse(tmp);
                }

                // Computed before the header is parsed, so a non-zero difference stops the lookup
                // early with an IllegalStateException.
                int check = compute64(i, i) - i;
                // Calls compute66 and then compute65 on the snapshot, which links cells 71 and 70.
                // The if body is empty.
                if (compute65(compute66(tmp)) - tmp != 0) {
                }

                if (check != 0) {
                    // The IllegalStateException is an Exception, so the catch below swallows it
                    // and the method returns null rather than throwing.
                    throw new IllegalStateException(text67());
                }

                // charsetName is wrapped in a HeaderValue and asked for the parameter named by
                // text68. read passes a content type here, and write passes its charsetName
                // argument.
                String charName = new HeaderValue(charsetName).parameter(text68());
                if (charName == null) {
                    // Used only when the parameter is absent, so every non-failing call ends with
                    // a non-null name passed to Charsets.normalize.
                    charName = text69();
                }

                // A new Object() is never a String, so this AssertionError is not raised. An
                // AssertionError is an Error and would not be caught by catch (Exception e).
                if (new Object() instanceof String) {
                    throw new AssertionError(text70());
                }

                // Normalization is the last step. If it throws an Exception, the method returns
                // null.
                return Charsets.normalize(charName);
            } catch (Exception e) {
                // Integer.reverse applied twice gives back the original value, so the last term is
                // 0. boxed73 runs only if flag71 or compute72 reports a non-zero result.
                if (((flag71(String.class) ? 1 : 0) | compute72(-1)
                        | Integer.reverse(Integer.reverse(tmp)) - tmp) != 0) {
                    boxed73(tmp);
                }

                // Callers get null, not an exception. read and write then pass that null on to the
                // reader or writer constructor.
                return null;
            }
        } catch (IndexOutOfBoundsException e) {
            int current = seed;
            run74(current & ~current | number75());
            throw e;
        }
    }

    /**
     * Bootstrap for the string accessors of this class. It XORs each char of encryptedString with
     * a mask built from key, its index i and m, n, k, then fixes the result in a ConstantCallSite.
     * Every call through that site returns the same String, and the site's target type is
     * ()String.
     */
    private static CallSite bootstrap(Lookup caller, String name, MethodType type, String encryptedString, int m, int n,
            int k) {
        // toCharArray returns a fresh array, so the masking changes a copy and leaves the argument
        // String untouched.
        char[] data = encryptedString.toCharArray();
        int len = data.length;
        // One value for the whole string, so the mask depends on the string's length. For a 3-char
        // input with k = 17, extra = 51.
        int extra = len * k;

        for (int i = 0; i < len; i++) {
            // * and >> bind tighter than ^, so the mask is key ^ (i * m) ^ (i >> n) ^ extra. For i
            // = 2, m = 9, n = 4 that gives key ^ 18 ^ 0 ^ extra. The low 16 bits are applied to
            // the char.
            data[i] ^= key ^ i * m ^ i >> n ^ extra;
        }

        // Built from the masked copy once per link. Because the call site caches it, later calls
        // do no masking.
        String decrypted = new String(data);
        // MethodHandles.constant has type ()String, which is what site checks against type1 before
        // the linked site is accepted.
        return new ConstantCallSite(MethodHandles.constant(String.class, decrypted));
    }

    /**
     * The unchecked cast to T is erased at run time, so e is thrown as it is, without wrapping.
     * Declaring a RuntimeException return lets callers write throw rethrow(x), which satisfies the
     * compiler's flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Returns the String linked in cell 0, which the static initializer passes as the Descriptor's
     * second argument. The first call runs this class's bootstrap through handle0 with m = 9, n =
     * 4 and k = 17. Every later call reuses the cached ConstantCallSite, so the value never
     * changes after the first link.
     */
    private static String text0() {
        CallSite localCallSite = null;
        try {
            // AtomicReferenceArray.get is a volatile read, so a thread sees either null or the
            // fully built CallSiteLinkage published by keep.
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
            // Only the first call, or calls racing to be first, do the linking. Once cell 0 holds
            // a result, success or failure, this branch is skipped for good.
            if (linkage == null) {
                try {
                    // If handle0 could not resolve the bootstrap, its get() throws the cached
                    // LinkageError. The catch below then records that same error in cell 0 too.
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    // m, n and k become the bootstrap's mask parameters. Changing any of them
                    // changes the String this call site yields.
                    int m = 9;
                    int n = 4;
                    int k = 17;
                    // site calls the bootstrap with these seven values in type0's order. It
                    // accepts the result only if the CallSite's target type equals the ()String
                    // type built by type1.
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    // If another thread filled cell 0 first, keep drops this site and returns the
                    // stored one, so all threads share one result.
                    linkage = CallSiteLinkage.keep(0, localCallSite, null);
                } catch (LinkageError se) {
                    // Covers the BootstrapMethodError from site and any LinkageError from handle0.
                    // The error is cached, so every later call throws it again without retrying.
                    linkage = CallSiteLinkage.keep(0, null, se);
                }
            }
            // get throws the cached LinkageError if linking failed. Otherwise it returns the
            // linked site.
            localCallSite = (CallSite) linkage.get();
            // invokeExact requires the call's static type to be exactly ()String, and the (String)
            // cast supplies it. Without the cast every call would fail with
            // WrongMethodTypeException, which the catch passes on unchanged.
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Resolves this class's own private static bootstrap, once, into cell 1. All the string
     * accessors of the outer class (text0 through text70) share the handle or the cached failure.
     */
    private static MethodHandle handle0() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // MethodHandles.lookup() here has private access to CharsetCodec, which findStatic
                // needs to reach the private bootstrap. type0 must match its declared parameters
                // exactly.
                MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CharsetCodec.class, "bootstrap", type0());
                linkage = CallSiteLinkage.keep(1, bootstrapMethod, null);
            } catch (ReflectiveOperationException e) {
                // A NoSuchMethodException or IllegalAccessException is turned into the matching
                // LinkageError subclass, so it can be cached and rethrown like any other linking
                // failure.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError ex) {
                // Errors raised while the class is being resolved are cached as they are.
                linkage = CallSiteLinkage.keep(1, null, ex);
            }
        }
        // Either the resolved handle, or the cached error thrown again on every call.
        return (MethodHandle) linkage.get();
    }

    /**
     * Lists exactly the parameters of bootstrap: Lookup, String, MethodType, String and three
     * ints, returning CallSite. If the two ever differ, findStatic fails, and the
     * NoSuchMethodError stays cached in cell 1.
     */
    private static MethodType type0() {
        Class[] params = new Class[] { Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE,
                Integer.TYPE, Integer.TYPE };
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * The ()String type that every string call site must have. site compares each linked target
     * against it, and the (String) invokeExact calls rely on it.
     */
    private static MethodType type1() {
        Class[] params = new Class[] {};
        return MethodType.methodType(String.class, params);
    }

    /**
     * String from cell 2, linked with m = 3, n = 5 and k = 24. The static initializer uses it as
     * the Descriptor's third argument, so a linking failure here also surfaces during class
     * initialization.
     */
    private static String text1() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 3;
                    int n = 5;
                    int k = 24;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(2, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(2, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * String from cell 3 (m = 6, n = 5, k = 13), used only as the constructor's
     * IllegalStateException message. It is linked only if that exception is built.
     */
    private static String text2() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 6;
                    int n = 5;
                    int k = 13;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(3, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(3, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * int from cell 4, linked through the CallSiteFactory bootstrap that handle1 resolves.
     * createCandidates reads it first. The twelve values below are passed in type2's order, and
     * the linked target must have type3's ()int type.
     */
    private static int number3() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
            if (linkage == null) {
                try {
                    // handle1's get() throws the LinkageError cached in cell 5 if the factory
                    // method could not be resolved. That error is then cached in cell 4 too.
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    // Together with the next values these are handed to the factory unchanged,
                    // boxed as Integers where the parameter is int. invokeWithArguments unboxes
                    // them to match type2.
                    int numType = 2;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1570677393;
                    int hash = -628759067;
                    int salt = 1671834458;
                    int timestamp = -1879439030;
                    // The array order must follow type2 position by position: Lookup, name,
                    // MethodType, two ints, three Strings, four ints.
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    // The first cell 4 result to be stored wins. A site built by a losing thread
                    // is discarded.
                    linkage = CallSiteLinkage.keep(4, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(4, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            // The (int) cast makes the exact type ()int, which is the type site has already
            // checked.
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Resolves a static method of CallSiteFactory with type2's twelve-parameter signature into
     * cell 5. The accessors that pass handle1 as their bootstrap all share this one result.
     */
    private static MethodHandle handle1() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                // Uses the name given here and the type2 signature. A failing lookup is cached as
                // a LinkageError by the handlers below.
                MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type2());
                linkage = CallSiteLinkage.keep(5, bootstrapMethod, null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(e));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(5, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Parameter order must match the Object arrays built by every CallSiteFactory-based accessor:
     * Lookup, String, MethodType, int, int, String, String, String, int, int, int, int, returning
     * CallSite.
     */
    private static MethodType type2() {
        Class[] params = new Class[] { Lookup.class, String.class, MethodType.class, Integer.TYPE, Integer.TYPE,
                String.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE };
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * ()int: the type of every no-argument accessor in this class that returns an int.
     */
    private static MethodType type3() {
        Class[] params = new Class[] {};
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * (int)int accessor linked in cell 6 through handle2. createCandidates passes it the value of
     * x & ~x, which is always 0.
     */
    private static int compute4(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 97247516;
                    int hash = -493206240;
                    int salt = 887262027;
                    int timestamp = 386273029;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(6, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(6, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Same factory lookup as handle1 but cached separately in cell 7. Accessors built on handle2
     * fail or succeed independently of those built on handle1.
     */
    private static MethodHandle handle2() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type2());
                linkage = CallSiteLinkage.keep(7, bootstrapMethod, null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(e));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(7, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (int)int: one int in and one int out, shared by many single-value accessors.
     */
    private static MethodType type4() {
        Class[] params = new Class[] { Integer.TYPE };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * (int)int accessor in cell 8 through handle2. Its result replaces the local flag in
     * createCandidates.
     */
    private static int compute5(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -83751643;
                    int hash = 118003861;
                    int salt = -402516281;
                    int timestamp = 1001924210;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(8, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(8, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()int accessor in cell 9 through handle2. createCandidates reads it once for a check that
     * ANDs the value with its own complement.
     */
    private static int number6() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1517395779;
                    int hash = 1276469158;
                    int salt = 1973176711;
                    int timestamp = 2076405584;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(9, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(9, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 10 (m = 7, n = 1, k = 27), built only when createCandidates would
     * throw its AssertionError.
     */
    private static String text7() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 7;
                    int n = 1;
                    int k = 27;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(10, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(10, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Produces the Descriptor[] that createCandidates returns, from cell 11 through handle1. The
     * target must have the type built by type5. write later indexes [0] of this array.
     */
    private static Descriptor[] descriptors8() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type5();
                    int numType = 2;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 335947057;
                    int hash = 252375766;
                    int salt = 785271217;
                    int timestamp = 684569302;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(11, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(11, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (Descriptor[]) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()Descriptor[]: the exact type the descriptors8 call site must have, and the type its
     * invokeExact cast supplies.
     */
    private static MethodType type5() {
        Class[] params = new Class[] {};
        return MethodType.methodType(Descriptor[].class, params);
    }

    /**
     * ()int accessor in cell 12 through handle3. It gives read its starting flag value.
     */
    private static int number9() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1832255364;
                    int hash = 1825261003;
                    int salt = -2113420518;
                    int timestamp = -473064217;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(12, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(12, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * A third, separately cached resolution of the CallSiteFactory method, stored in cell 13 for
     * the accessors that use handle3.
     */
    private static MethodHandle handle3() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type2());
                linkage = CallSiteLinkage.keep(13, bootstrapMethod, null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(13, null, CallSiteLinkage.failure(e));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(13, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (int)int accessor in cell 14 through handle1. read bit-reverses its result and compares it
     * with the flag, throwing a RuntimeException when the two differ.
     */
    private static int compute10(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -523174821;
                    int hash = -690543430;
                    int salt = 1868244894;
                    int timestamp = 175443928;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(14, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(14, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 15 (m = 14, n = 6, k = 18) for read's RuntimeException.
     */
    private static String text11() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 14;
                    int n = 6;
                    int k = 18;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(15, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(15, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * The chunk reader for read's loop, linked in cell 16 through handle1. It takes the reader,
     * the buffer, the offset and the length, and returns an int that read adds to pos, treating -1
     * as the end. Whatever the target throws passes through unchanged and is caught by read's loop
     * handler.
     */
    private static int compute12(InputStreamReader reader, char[] buffer, int offset, int length) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type6();
                    int numType = 5;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1715210788;
                    int hash = 1392855284;
                    int salt = -1856114807;
                    int timestamp = 1913499580;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(16, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(16, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            // All four arguments go into invokeExact with their declared static types, so they
            // match type6 exactly.
            return (int) localCallSite.getTarget().invokeExact(reader, buffer, offset, length);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (InputStreamReader, char[], int, int)int, the exact type of the compute12 call site.
     */
    private static MethodType type6() {
        Class[] params = new Class[] { InputStreamReader.class, char[].class, Integer.TYPE, Integer.TYPE };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * (int)int accessor in cell 17 through handle1. read calls it with 0 on every loop pass and
     * discards the result.
     */
    private static int compute13(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1836911068;
                    int hash = 1797778637;
                    int salt = -1414814198;
                    int timestamp = -128519562;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(17, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(17, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int, int)int accessor in cell 18 through handle1. read adds its result to the current
     * buffer length to get the new capacity, passing the length and 262144.
     */
    private static int compute14(int first, int second) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type7();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1132880957;
                    int hash = -342975739;
                    int salt = 794301585;
                    int timestamp = 52356799;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(18, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(18, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(first, second);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int, int)int: shared by every two-int accessor in the outer class.
     */
    private static MethodType type7() {
        Class[] params = new Class[] { Integer.TYPE, Integer.TYPE };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * (int)int accessor in cell 19 through handle3. read calls it with f ^ f, which is 0, during
     * buffer growth.
     */
    private static int compute15(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1197853743;
                    int hash = 1357276541;
                    int salt = -1893758518;
                    int timestamp = -1537891752;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(19, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(19, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 20 through handle3. read compares its result with the sign of the
     * flag.
     */
    private static int compute16(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 856847167;
                    int hash = 724988515;
                    int salt = -1150396027;
                    int timestamp = -46462354;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(20, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(20, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 21 through handle4. read calls it with -1 during buffer growth.
     */
    private static int compute17(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1630858503;
                    int hash = -1533195179;
                    int salt = 832342557;
                    int timestamp = 387367009;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(21, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(21, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Fourth separately cached resolution of the CallSiteFactory method, stored in cell 22 for the
     * accessors that use handle4.
     */
    private static MethodHandle handle4() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CallSiteFactory.class, "",
                        type2());
                linkage = CallSiteLinkage.keep(22, bootstrapMethod, null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(22, null, CallSiteLinkage.failure(e));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(22, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Void accessor in cell 23 through handle2 with (Object, int, Object, int, int) parameters.
     * read uses it to move the filled chars from the old buffer into the enlarged one before
     * switching buf.
     */
    private static void store18(Object source, int sourcePos, Object target, int targetPos, int count) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type8();
                    int numType = 6;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1482474060;
                    int hash = -1300810224;
                    int salt = 208207914;
                    int timestamp = -241775534;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(23, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(23, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            // A void call site is called as a statement with no cast. This matches type8's void
            // return, which invokeExact requires.
            localCallSite.getTarget().invokeExact(source, sourcePos, target, targetPos, count);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Object, int, Object, int, int)void. Both arrays are passed as Object, so the call site
     * itself does no char[] type check.
     */
    private static MethodType type8() {
        Class[] params = new Class[] { Object.class, Integer.TYPE, Object.class, Integer.TYPE, Integer.TYPE };
        return MethodType.methodType(Void.TYPE, params);
    }

    /**
     * (int)int accessor in cell 24 through handle3. read calls it with -1 on the failure path and
     * discards the result.
     */
    private static int number19(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -2100358027;
                    int hash = 1958565953;
                    int salt = 887392168;
                    int timestamp = -981037438;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(24, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(24, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 25 through handle3. read compares its result with compute21's
     * result for the same flag.
     */
    private static int compute20(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1398500365;
                    int hash = 1052659661;
                    int salt = 1917003044;
                    int timestamp = -1212576868;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(25, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(25, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 26 through handle4, the other side of read's comparison with
     * compute20.
     */
    private static int compute21(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 2092130452;
                    int hash = -726506621;
                    int salt = 532488572;
                    int timestamp = 1253969924;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(26, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(26, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Void accessor in cell 27 through handle4 that takes the fully read reader. The target's
     * checked exceptions pass through pass untouched, which is why read guards this call with an
     * IOException handler.
     */
    private static void run22(InputStreamReader reader) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type9();
                    int numType = 5;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -540245685;
                    int hash = 523287623;
                    int salt = -1369322841;
                    int timestamp = 357153591;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(27, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(27, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            localCallSite.getTarget().invokeExact(reader);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (InputStreamReader)void, the exact type of the run22 call site.
     */
    private static MethodType type9() {
        Class[] params = new Class[] { InputStreamReader.class };
        return MethodType.methodType(Void.TYPE, params);
    }

    /**
     * (int, int)int accessor in cell 28 through handle3. read passes its seed snapshot and 0x20
     * and throws IllegalStateException if the result differs from that snapshot.
     */
    private static int compute23(int first, int second) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type7();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 640890001;
                    int hash = 518887386;
                    int salt = 157886268;
                    int timestamp = 2042925120;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(28, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(28, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(first, second);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 29 (m = 1, n = 4, k = 5) for read's IllegalStateException.
     */
    private static String text24() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 1;
                    int n = 4;
                    int k = 5;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(29, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(29, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Text from cell 30 (m = 1, n = 2, k = 5). read compares it with text26 in a check whose body
     * is empty.
     */
    private static String text25() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 1;
                    int n = 2;
                    int k = 5;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(30, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(30, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Text from cell 31 (m = 12, n = 2, k = 10), the receiver of the compareTo in read.
     */
    private static String text26() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 12;
                    int n = 2;
                    int k = 10;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(31, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(31, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Thread)int accessor in cell 32 through handle3. read passes it the Thread from thread28 and
     * XORs the result with the current thread's priority.
     */
    private static int compute27(Thread thread) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type10();
                    int numType = 5;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1903364648;
                    int hash = 930044558;
                    int salt = -697321374;
                    int timestamp = -1228014380;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(32, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(32, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(thread);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Thread)int, the exact type of the compute27 call site.
     */
    private static MethodType type10() {
        Class[] params = new Class[] { Thread.class };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * ()Thread accessor in cell 33 through handle1. Its result is handed straight to compute27.
     */
    private static Thread thread28() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type11();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1392737573;
                    int hash = -830932131;
                    int salt = 1081636231;
                    int timestamp = -257679861;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(33, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(33, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (Thread) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()Thread, shared by the three Thread-returning accessors.
     */
    private static MethodType type11() {
        Class[] params = new Class[] {};
        return MethodType.methodType(Thread.class, params);
    }

    /**
     * ()int accessor in cell 34 through handle1. Its value becomes the new seed after a successful
     * read, XORed with compute30's result.
     */
    private static int number29() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 967262085;
                    int hash = 949756541;
                    int salt = 1985208082;
                    int timestamp = 467756792;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(34, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(34, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int, int)int accessor in cell 35 through handle1. read passes the flag as both arguments
     * when it rewrites seed.
     */
    private static int compute30(int first, int second) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type7();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 329759494;
                    int hash = -137051054;
                    int salt = 1326572538;
                    int timestamp = -2143482123;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(35, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(35, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(first, second);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Void (int) accessor in cell 36 through handle1. read calls it just before rethrowing an
     * AssertionError.
     */
    private static void run31(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(36);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type12();
                    int numType = 4;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -267686335;
                    int hash = 378093668;
                    int salt = 1118619955;
                    int timestamp = -1902336626;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(36, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(36, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)void, used by every void accessor that takes one int.
     */
    private static MethodType type12() {
        Class[] params = new Class[] { Integer.TYPE };
        return MethodType.methodType(Void.TYPE, params);
    }

    /**
     * ()int accessor in cell 37 through handle1. Its value reaches run31 unchanged, because the
     * two XORs with 0b110011 cancel.
     */
    private static int number32() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(37);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1398085130;
                    int hash = 738917373;
                    int salt = -210084734;
                    int timestamp = -362085002;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(37, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(37, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()int accessor in cell 38 through handle1. It gives write its local flag.
     */
    private static int number33() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(38);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 871007045;
                    int hash = -1009744893;
                    int salt = 2016963061;
                    int timestamp = -694082000;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(38, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(38, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Class)int accessor in cell 39 through handle1. write passes it this class's lookup class
     * and compares the result with compute35's.
     */
    private static int compute34(Class clazz) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(39);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type13();
                    int numType = 5;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -752917742;
                    int hash = -771458753;
                    int salt = 215656549;
                    int timestamp = -449574312;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(39, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(39, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(clazz);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Class)int, shared by the Class-to-int accessors.
     */
    private static MethodType type13() {
        Class[] params = new Class[] { Class.class };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * (Class)int accessor in cell 40 through handle3. write passes it the lookup class of the
     * Lookup that lookup36 returns.
     */
    private static int compute35(Class clazz) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(40);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type13();
                    int numType = 5;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1921668676;
                    int hash = 1489822224;
                    int salt = -843182674;
                    int timestamp = -121224711;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(40, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(40, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(clazz);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Accessor in cell 41 through handle4 that returns a MethodHandles.Lookup. Only its
     * lookupClass() is used, as compute35's argument.
     */
    private static MethodHandles.Lookup lookup36() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(41);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type14();
                    int numType = 6;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 378303684;
                    int hash = 273811100;
                    int salt = 1976380327;
                    int timestamp = -2079469410;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(41, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(41, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (MethodHandles.Lookup) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()Lookup, the exact type of the lookup36 call site.
     */
    private static MethodType type14() {
        Class[] params = new Class[] {};
        return MethodType.methodType(MethodHandles.Lookup.class, params);
    }

    /**
     * (List)int accessor in cell 42 through handle3. write calls it with Collections.emptyList()
     * as part of its first guard.
     */
    private static int compute37(List list) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(42);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type15();
                    int numType = 9;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1794648415;
                    int hash = 961036543;
                    int salt = 326738397;
                    int timestamp = -1930913719;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(42, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(42, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(list);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (List)int, the exact type of the compute37 call site.
     */
    private static MethodType type15() {
        Class[] params = new Class[] { List.class };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * Message text from cell 43 (m = 9, n = 4, k = 4) for write's first IllegalArgumentException.
     */
    private static String text38() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(43);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 9;
                    int n = 4;
                    int k = 4;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(43, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(43, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Void (int) accessor in cell 44 through handle3. write passes it number40() * 1812433253 + 1,
     * computed with wrapping int arithmetic.
     */
    private static void run39(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(44);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type12();
                    int numType = 4;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -171350314;
                    int hash = -1178389099;
                    int salt = -1063685449;
                    int timestamp = -231461615;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(44, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(44, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()int accessor in cell 45 through handle2. It is the multiplicand in write's run39 argument.
     */
    private static int number40() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(45);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 988171950;
                    int hash = -472032465;
                    int salt = 1121510575;
                    int timestamp = 1967495225;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(45, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(45, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (long)int accessor in cell 46 through handle4. write calls it with 0L to decide whether seed
     * is passed on to run42.
     */
    private static int compute41(long value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(46);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type16();
                    int numType = 6;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1037082213;
                    int hash = 1127966415;
                    int salt = -206945216;
                    int timestamp = -1331784302;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(46, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(46, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (long)int, the exact type of the compute41 call site. The argument must be a long, which
     * 0x0L is.
     */
    private static MethodType type16() {
        Class[] params = new Class[] { Long.TYPE };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * Void (int) accessor in cell 47 through handle4. It receives seed plus an odd amount derived
     * from seed's bit count.
     */
    private static void run42(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(47);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type12();
                    int numType = 4;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 142593721;
                    int hash = -359959258;
                    int salt = 1403942008;
                    int timestamp = 969264351;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(47, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(47, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (StringBuilder, String)StringBuilder accessor in cell 48 through handle2. It is the
     * outermost step of write's message chain and receives text49's class text last.
     */
    private static StringBuilder builder43(StringBuilder builder, String text) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(48);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type17();
                    int numType = 5;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -179631590;
                    int hash = -1379660854;
                    int salt = -1483183529;
                    int timestamp = 599449651;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(48, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(48, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (StringBuilder) localCallSite.getTarget().invokeExact(builder, text);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (StringBuilder, String)StringBuilder, shared by the four builder steps. Each returns a
     * StringBuilder that the next step takes as its first argument.
     */
    private static MethodType type17() {
        Class[] params = new Class[] { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, params);
    }

    /**
     * Builder step in cell 49 through handle2. It adds text48 after the candidate name in write's
     * message.
     */
    private static StringBuilder builder44(StringBuilder builder, String text) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(49);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type17();
                    int numType = 5;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1361311262;
                    int hash = 1538207262;
                    int salt = -1251118381;
                    int timestamp = 1778587543;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(49, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(49, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (StringBuilder) localCallSite.getTarget().invokeExact(builder, text);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Builder step in cell 50 through handle1. It adds the name() of the first element from
     * createCandidates.
     */
    private static StringBuilder builder45(StringBuilder builder, String text) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(50);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type17();
                    int numType = 5;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1558096740;
                    int hash = -1901661374;
                    int salt = -1247861919;
                    int timestamp = -294917841;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(50, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(50, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (StringBuilder) localCallSite.getTarget().invokeExact(builder, text);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Builder step in cell 51 through handle4. It receives the new StringBuilder and text47, so it
     * starts the message.
     */
    private static StringBuilder builder46(StringBuilder builder, String text) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(51);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type17();
                    int numType = 5;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 203063478;
                    int hash = -9163646;
                    int salt = 588022359;
                    int timestamp = -238392690;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(51, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(51, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (StringBuilder) localCallSite.getTarget().invokeExact(builder, text);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Text from cell 52 (m = 9, n = 6, k = 21) that starts write's type-error message.
     */
    private static String text47() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(52);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 9;
                    int n = 6;
                    int k = 21;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(52, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(52, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Text from cell 53 (m = 4, n = 1, k = 3) that sits between the candidate name and the class
     * text in the message.
     */
    private static String text48() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(53);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 4;
                    int n = 1;
                    int k = 3;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(53, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(53, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Class)String accessor in cell 54 through handle2. It turns the class of the rejected data
     * object into text for the message.
     */
    private static String text49(Class clazz) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(54);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type18();
                    int numType = 5;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 531844616;
                    int hash = -227986358;
                    int salt = -1262186306;
                    int timestamp = 2021299618;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(54, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(54, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact(clazz);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Class)String, the exact type of the text49 call site.
     */
    private static MethodType type18() {
        Class[] params = new Class[] { Class.class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * (Object)Class accessor in cell 55 through handle1. write passes it the rejected data, which
     * may be null.
     */
    private static Class classOf50(Object object) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(55);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type19();
                    int numType = 5;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1633024129;
                    int hash = -1761940307;
                    int salt = 845645735;
                    int timestamp = 1196336172;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(55, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(55, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (Class) localCallSite.getTarget().invokeExact(object);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Object)Class, the exact type of the classOf50 call site.
     */
    private static MethodType type19() {
        Class[] params = new Class[] { Object.class };
        return MethodType.methodType(Class.class, params);
    }

    /**
     * ()int accessor in cell 56 through handle1. write bit-reverses its value and XORs it into
     * seed.
     */
    private static int number51() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(56);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -785510312;
                    int hash = -1470972760;
                    int salt = -12397097;
                    int timestamp = 438962974;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(56, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(56, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Class)int accessor in cell 57 through handle1. write compares its result for this class
     * with the class's modifier bits.
     */
    private static int compute52(Class clazz) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(57);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type13();
                    int numType = 5;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1123843460;
                    int hash = -1678026670;
                    int salt = 215937026;
                    int timestamp = -1481685366;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(57, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(57, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(clazz);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()Thread accessor in cell 58 through handle3. Only its priority is used, in write's
     * comparison with thread54.
     */
    private static Thread thread53() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(58);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type11();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -673450126;
                    int hash = 1594849762;
                    int salt = 1341615045;
                    int timestamp = -572521418;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(58, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(58, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (Thread) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()Thread accessor in cell 59 through handle2, the other side of write's priority comparison.
     */
    private static Thread thread54() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(59);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type11();
                    int numType = 6;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1863540520;
                    int hash = -1452719660;
                    int salt = -74558364;
                    int timestamp = 1978859440;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(59, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(59, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (Thread) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int, int)int accessor in cell 60 through handle2. write calls it with 90 and 90 and
     * discards the result.
     */
    private static int compute55(int first, int second) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(60);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type7();
                    int numType = 6;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 2069366832;
                    int hash = -1576177203;
                    int salt = -888804311;
                    int timestamp = -416833737;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(60, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(60, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(first, second);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 61 through handle3. write calls it with -1, and a non-zero result
     * stops the write before any text is written.
     */
    private static int compute56(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(61);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1802994489;
                    int hash = 1907014371;
                    int salt = -1494957096;
                    int timestamp = -111950780;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(61, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(61, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 62 (m = 4, n = 4, k = 11) for the RuntimeException that write raises
     * before writing.
     */
    private static String text57() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(62);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 4;
                    int n = 4;
                    int k = 11;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(62, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(62, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (String)int accessor in cell 63 through handle4. Its result is the number of chars write
     * sends, starting at index 0.
     */
    private static int compute58(String text) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(63);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type20();
                    int numType = 5;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 2125586228;
                    int hash = 259766858;
                    int salt = 1005345157;
                    int timestamp = 1746539409;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(63, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(63, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(text);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (String)int, the exact type of the compute58 call site.
     */
    private static MethodType type20() {
        Class[] params = new Class[] { String.class };
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * (int)int accessor in cell 64 through handle1. write compares compute59(compute60(flag)) with
     * flag after the writer has been closed.
     */
    private static int compute59(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(64);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 92925552;
                    int hash = 233670493;
                    int salt = -34156919;
                    int timestamp = 2080168660;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(64, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(64, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 65 through handle3. Its result is the inner argument of write's
     * final comparison.
     */
    private static int compute60(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(65);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle3();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 0;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1537119534;
                    int hash = -48749459;
                    int salt = -79133065;
                    int timestamp = -1014867293;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(65, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(65, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 66 (m = 14, n = 2, k = 1) for write's late RuntimeException.
     */
    private static String text61() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(66);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 14;
                    int n = 2;
                    int k = 1;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(66, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(66, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 67 (m = 7, n = 4, k = 2) for write's final IllegalArgumentException.
     */
    private static String text62() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(67);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 7;
                    int n = 4;
                    int k = 2;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(67, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(67, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int, int)int accessor in cell 68 through handle4. resolveCharset passes its seed copy and
     * 32, and bit-reverses that copy when the result differs.
     */
    private static int compute63(int first, int second) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(68);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type7();
                    int numType = 6;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -764279600;
                    int hash = 435145685;
                    int salt = -553909976;
                    int timestamp = -1731222248;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(68, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(68, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(first, second);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int, int)int accessor in cell 69 through handle1. resolveCharset passes the same value
     * twice and fails with IllegalStateException, turned into a null return, when the result
     * differs from that value.
     */
    private static int compute64(int first, int second) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(69);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type7();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -1457202532;
                    int hash = -1483942620;
                    int salt = 166561329;
                    int timestamp = -1018665343;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(69, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(69, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(first, second);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 70 through handle1. It wraps compute66's result in
     * resolveCharset's check with an empty body.
     */
    private static int compute65(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(70);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle1();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 1;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -907759764;
                    int hash = -1869854384;
                    int salt = 838413223;
                    int timestamp = -1335489693;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(70, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(70, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)int accessor in cell 71 through handle4. It is applied to resolveCharset's seed copy.
     */
    private static int compute66(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(71);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -317383096;
                    int hash = -840536184;
                    int salt = 1813120281;
                    int timestamp = -634384948;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(71, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(71, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 72 (m = 3, n = 2, k = 19) for resolveCharset's IllegalStateException,
     * which its own catch swallows.
     */
    private static String text67() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(72);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 3;
                    int n = 2;
                    int k = 19;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(72, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(72, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Text from cell 73 (m = 12, n = 4, k = 11), passed to HeaderValue.parameter as the name of
     * the parameter to read.
     */
    private static String text68() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(73);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 12;
                    int n = 4;
                    int k = 11;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(73, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(73, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Text from cell 74 (m = 3, n = 3, k = 24), the fallback name that resolveCharset normalizes
     * when the header has no such parameter.
     */
    private static String text69() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(74);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 3;
                    int n = 3;
                    int k = 24;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(74, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(74, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Message text from cell 75 (m = 12, n = 2, k = 20) for resolveCharset's AssertionError.
     */
    private static String text70() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(75);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle0();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type1();
                    String encryptedString = "";
                    int m = 12;
                    int n = 2;
                    int k = 20;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                            encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                    linkage = CallSiteLinkage.keep(75, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(75, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (String) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Class)boolean accessor in cell 76 through handle4. resolveCharset's failure path calls it
     * with String.class.
     */
    private static boolean flag71(Class clazz) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(76);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type21();
                    int numType = 5;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 540791119;
                    int hash = -1075944233;
                    int salt = -1055803117;
                    int timestamp = 1822414146;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(76, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(76, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            // The (boolean) cast gives the exact (Class)boolean type that type21 declares and site
            // has checked.
            return (boolean) localCallSite.getTarget().invokeExact(clazz);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (Class)boolean, the exact type of the flag71 call site.
     */
    private static MethodType type21() {
        Class[] params = new Class[] { Class.class };
        return MethodType.methodType(Boolean.TYPE, params);
    }

    /**
     * (int)int accessor in cell 77 through handle2. resolveCharset's failure path calls it with
     * -1.
     */
    private static int compute72(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(77);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type4();
                    int numType = 6;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 2106883913;
                    int hash = -1546372721;
                    int salt = 817427330;
                    int timestamp = 1440514742;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(77, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(77, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Accessor in cell 78 through handle4 that returns a boxed Integer for an int.
     * resolveCharset's failure path discards its result.
     */
    private static Integer boxed73(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(78);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type22();
                    int numType = 6;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1865109992;
                    int hash = 752392209;
                    int salt = 2007241538;
                    int timestamp = 71480537;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(78, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(78, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (Integer) localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * (int)Integer. The return type is the wrapper class, not int, so the call needs the (Integer)
     * cast.
     */
    private static MethodType type22() {
        Class[] params = new Class[] { Integer.TYPE };
        return MethodType.methodType(Integer.class, params);
    }

    /**
     * Void (int) accessor in cell 79 through handle2. resolveCharset calls it before rethrowing an
     * IndexOutOfBoundsException.
     */
    private static void run74(int value) {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(79);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle2();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type12();
                    int numType = 4;
                    int index = 2;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = -899378982;
                    int hash = -1145909689;
                    int salt = -1302368913;
                    int timestamp = 1651994906;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(79, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(79, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            localCallSite.getTarget().invokeExact(value);
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * ()int accessor in cell 80 through handle4. Its value is ORed with 0 to form run74's
     * argument.
     */
    private static int number75() {
        CallSite localCallSite = null;
        try {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(80);
            if (linkage == null) {
                try {
                    MethodHandle bootstrap = handle4();
                    Lookup caller = MethodHandles.lookup();
                    String name = "";
                    MethodType type = type3();
                    int numType = 2;
                    int index = 3;
                    String filter = "";
                    String encryptedInt = "";
                    String time = "";
                    int seed = 1370872104;
                    int hash = -1752799296;
                    int salt = -1618581062;
                    int timestamp = 1991014889;
                    localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                            new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index), filter,
                                    encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                    Integer.valueOf(salt), Integer.valueOf(timestamp) });
                    linkage = CallSiteLinkage.keep(80, localCallSite, null);
                } catch (LinkageError se) {
                    linkage = CallSiteLinkage.keep(80, null, se);
                }
            }
            localCallSite = (CallSite) linkage.get();
            return (int) localCallSite.getTarget().invokeExact();
        } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

    }

    /**
     * Keeps the target stream open when the writer on top of it is closed.
     */
    private static class FlushingOutputStream extends FilterOutputStream {
        /**
         * Separate from the outer seed. It is reassigned by each close() call on any instance.
         */
        private static int seed;

        /**
         * Built the same way as the outer key, from 27872 + 5636 = 33508 and the nested class's
         * own binary name, so this class's bootstrap masks with a different key.
         */
        private static int key = 27872 + 5636 ^ 0x48f5b806 ^ FlushingOutputStream.class.getName().hashCode();

        static {
            // Low 32 bits of nanoTime at nested-class initialization, so the value differs from
            // run to run.
            seed = (int) System.nanoTime();
        }

        /**
         * The stream passed in is stored as out by FilterOutputStream. Writes go to it through
         * FilterOutputStream's inherited methods.
         */
        public FlushingOutputStream(OutputStream out) {
            // Must run first: a Java constructor has to call super before any other statement.
            super(out);
            int length = "".length();
            // Objects.hashCode(null) returns 0, so this RuntimeException is not thrown.
            if (Objects.hashCode(null) != 0) {
                throw new RuntimeException(text76());
            }
            if (length != 0) {
                throw new IllegalArgumentException(text77());
            }
        }

        /**
         * Overrides FilterOutputStream.close without calling super.close() or out.close(). Closing
         * the wrapper neither closes nor flushes the wrapped stream, so the caller of write still
         * owns it. The body only updates the nested seed.
         */
        @Override
        public void close() {
            // Read only to feed the bit counts below. close produces nothing that callers see.
            int flag = number78();
            // The flag is reversed only when compute79(0L) is non-zero. That change cannot alter
            // the seed below, since its term does not depend on flag.
            if (compute79(0x0L) != 0) {
                flag = Integer.reverse(flag);
            }
            // + and - bind tighter than ^, and bitCount(flag) + bitCount(~flag) is 32 for every
            // int. For flag = 5 that is 2 + 30 - 32 = 0, so seed ends up equal to number80().
            seed = number80() ^ Integer.bitCount(flag) + Integer.bitCount(~flag) - 32;
        }

        /**
         * Same per-character masking as the outer bootstrap, but it uses this class's key, so
         * text76 and text77 must be linked through handle5 and not handle0.
         */
        private static CallSite bootstrap(Lookup caller, String name, MethodType type, String encryptedString, int m,
                int n,
                int k) {
            // Masks a fresh copy of the argument's chars.
            char[] data = encryptedString.toCharArray();
            int len = data.length;
            // Length times k, the same term in every mask of one string.
            int extra = len * k;

            for (int i = 0; i < len; i++) {
                // Mask is key ^ (i * m) ^ (i >> n) ^ extra by precedence. For i = 0 it reduces to
                // key ^ extra.
                data[i] ^= key ^ i * m ^ i >> n ^ extra;
            }

            String decrypted = new String(data);
            // Constant handle of type ()String, which site verifies against type24.
            return new ConstantCallSite(MethodHandles.constant(String.class, decrypted));
        }

        /**
         * Message text from cell 81 (m = 14, n = 4, k = 26), linked through the nested class's own
         * bootstrap. It is built only if the constructor's first check fires.
         */
        private static String text76() {
            CallSite localCallSite = null;
            try {
                CallSiteLinkage linkage = CallSiteLinkage.cells.get(81);
                if (linkage == null) {
                    try {
                        MethodHandle bootstrap = handle5();
                        Lookup caller = MethodHandles.lookup();
                        String name = "";
                        MethodType type = type24();
                        String encryptedString = "";
                        int m = 14;
                        int n = 4;
                        int k = 26;
                        localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                                encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                        linkage = CallSiteLinkage.keep(81, localCallSite, null);
                    } catch (LinkageError se) {
                        linkage = CallSiteLinkage.keep(81, null, se);
                    }
                }
                localCallSite = (CallSite) linkage.get();
                return (String) localCallSite.getTarget().invokeExact();
            } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

        }

        /**
         * Resolves the nested class's private bootstrap into cell 82. A lookup created inside
         * FlushingOutputStream has private access to it.
         */
        private static MethodHandle handle5() {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(82);
            if (linkage == null) {
                try {
                    MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(FlushingOutputStream.class, "bootstrap",
                            type23());
                    linkage = CallSiteLinkage.keep(82, bootstrapMethod, null);
                } catch (ReflectiveOperationException e) {
                    linkage = CallSiteLinkage.keep(82, null, CallSiteLinkage.failure(e));
                } catch (LinkageError ex) {
                    linkage = CallSiteLinkage.keep(82, null, ex);
                }
            }
            return (MethodHandle) linkage.get();
        }

        /**
         * Must match the nested bootstrap's parameters (Lookup, String, MethodType, String, int,
         * int, int) and its CallSite return type for findStatic to succeed.
         */
        private static MethodType type23() {
            Class[] params = new Class[] { Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE,
                    Integer.TYPE, Integer.TYPE };
            return MethodType.methodType(CallSite.class, params);
        }

        /**
         * ()String, the type that site requires of both nested string call sites.
         */
        private static MethodType type24() {
            Class[] params = new Class[] {};
            return MethodType.methodType(String.class, params);
        }

        /**
         * Message text from cell 83 (m = 6, n = 1, k = 6) for the constructor's
         * IllegalArgumentException.
         */
        private static String text77() {
            CallSite localCallSite = null;
            try {
                CallSiteLinkage linkage = CallSiteLinkage.cells.get(83);
                if (linkage == null) {
                    try {
                        MethodHandle bootstrap = handle5();
                        Lookup caller = MethodHandles.lookup();
                        String name = "";
                        MethodType type = type24();
                        String encryptedString = "";
                        int m = 6;
                        int n = 1;
                        int k = 6;
                        localCallSite = (CallSite) CallSiteLinkage.site(bootstrap, new Object[] { caller, name, type,
                                encryptedString, Integer.valueOf(m), Integer.valueOf(n), Integer.valueOf(k) });
                        linkage = CallSiteLinkage.keep(83, localCallSite, null);
                    } catch (LinkageError se) {
                        linkage = CallSiteLinkage.keep(83, null, se);
                    }
                }
                localCallSite = (CallSite) linkage.get();
                return (String) localCallSite.getTarget().invokeExact();
            } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

        }

        /**
         * ()int accessor in cell 84 through handle6. close reads it as its starting flag.
         */
        private static int number78() {
            CallSite localCallSite = null;
            try {
                CallSiteLinkage linkage = CallSiteLinkage.cells.get(84);
                if (linkage == null) {
                    try {
                        MethodHandle bootstrap = handle6();
                        Lookup caller = MethodHandles.lookup();
                        String name = "";
                        MethodType type = type26();
                        int numType = 2;
                        int index = 2;
                        String filter = "";
                        String encryptedInt = "";
                        String time = "";
                        int seed = 1162835811;
                        int hash = -991309459;
                        int salt = -1966446352;
                        int timestamp = -935640779;
                        localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                                new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index),
                                        filter,
                                        encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                        Integer.valueOf(salt), Integer.valueOf(timestamp) });
                        linkage = CallSiteLinkage.keep(84, localCallSite, null);
                    } catch (LinkageError se) {
                        linkage = CallSiteLinkage.keep(84, null, se);
                    }
                }
                localCallSite = (CallSite) linkage.get();
                return (int) localCallSite.getTarget().invokeExact();
            } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

        }

        /**
         * Resolves the CallSiteFactory method for the nested class into cell 85, with the same
         * twelve-parameter type as the outer class's factory lookups.
         */
        private static MethodHandle handle6() {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(85);
            if (linkage == null) {
                try {
                    MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type25());
                    linkage = CallSiteLinkage.keep(85, bootstrapMethod, null);
                } catch (ReflectiveOperationException e) {
                    linkage = CallSiteLinkage.keep(85, null, CallSiteLinkage.failure(e));
                } catch (LinkageError ex) {
                    linkage = CallSiteLinkage.keep(85, null, ex);
                }
            }
            return (MethodHandle) linkage.get();
        }

        /**
         * Same parameter order as type2. The nested accessors build their Object arrays in that
         * order.
         */
        private static MethodType type25() {
            Class[] params = new Class[] { Lookup.class, String.class, MethodType.class, Integer.TYPE, Integer.TYPE,
                    String.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE };
            return MethodType.methodType(CallSite.class, params);
        }

        /**
         * ()int, the exact type of the nested no-argument int accessors.
         */
        private static MethodType type26() {
            Class[] params = new Class[] {};
            return MethodType.methodType(Integer.TYPE, params);
        }

        /**
         * (long)int accessor in cell 86 through handle7. close calls it with 0L.
         */
        private static int compute79(long value) {
            CallSite localCallSite = null;
            try {
                CallSiteLinkage linkage = CallSiteLinkage.cells.get(86);
                if (linkage == null) {
                    try {
                        MethodHandle bootstrap = handle7();
                        Lookup caller = MethodHandles.lookup();
                        String name = "";
                        MethodType type = type27();
                        int numType = 6;
                        int index = 0;
                        String filter = "";
                        String encryptedInt = "";
                        String time = "";
                        int seed = 1439898877;
                        int hash = -619911399;
                        int salt = -1195299699;
                        int timestamp = 79074603;
                        localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                                new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index),
                                        filter,
                                        encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                        Integer.valueOf(salt), Integer.valueOf(timestamp) });
                        linkage = CallSiteLinkage.keep(86, localCallSite, null);
                    } catch (LinkageError se) {
                        linkage = CallSiteLinkage.keep(86, null, se);
                    }
                }
                localCallSite = (CallSite) linkage.get();
                return (int) localCallSite.getTarget().invokeExact(value);
            } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

        }

        /**
         * Another separately cached factory resolution, stored in cell 87 for compute79.
         */
        private static MethodHandle handle7() {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(87);
            if (linkage == null) {
                try {
                    MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CallSiteFactory.class, "", type25());
                    linkage = CallSiteLinkage.keep(87, bootstrapMethod, null);
                } catch (ReflectiveOperationException e) {
                    linkage = CallSiteLinkage.keep(87, null, CallSiteLinkage.failure(e));
                } catch (LinkageError ex) {
                    linkage = CallSiteLinkage.keep(87, null, ex);
                }
            }
            return (MethodHandle) linkage.get();
        }

        /**
         * (long)int, the exact type of the compute79 call site.
         */
        private static MethodType type27() {
            Class[] params = new Class[] { Long.TYPE };
            return MethodType.methodType(Integer.TYPE, params);
        }

        /**
         * ()int accessor in cell 88 through handle8. Its value becomes the nested seed on each
         * close.
         */
        private static int number80() {
            CallSite localCallSite = null;
            try {
                CallSiteLinkage linkage = CallSiteLinkage.cells.get(88);
                if (linkage == null) {
                    try {
                        MethodHandle bootstrap = handle8();
                        Lookup caller = MethodHandles.lookup();
                        String name = "";
                        MethodType type = type26();
                        int numType = 2;
                        int index = 1;
                        String filter = "";
                        String encryptedInt = "";
                        String time = "";
                        int seed = 1806887158;
                        int hash = 697135255;
                        int salt = -1085223566;
                        int timestamp = -1171101174;
                        localCallSite = (CallSite) CallSiteLinkage.site(bootstrap,
                                new Object[] { caller, name, type, Integer.valueOf(numType), Integer.valueOf(index),
                                        filter,
                                        encryptedInt, time, Integer.valueOf(seed), Integer.valueOf(hash),
                                        Integer.valueOf(salt), Integer.valueOf(timestamp) });
                        linkage = CallSiteLinkage.keep(88, localCallSite, null);
                    } catch (LinkageError se) {
                        linkage = CallSiteLinkage.keep(88, null, se);
                    }
                }
                localCallSite = (CallSite) linkage.get();
                return (int) localCallSite.getTarget().invokeExact();
            } catch (Throwable se) { throw CallSiteLinkage.pass(se); }

        }

        /**
         * Factory resolution cached in cell 89, the last slot of the 90-cell table.
         */
        private static MethodHandle handle8() {
            CallSiteLinkage linkage = CallSiteLinkage.cells.get(89);
            if (linkage == null) {
                try {
                    MethodHandle bootstrapMethod = MethodHandles.lookup().findStatic(CallSiteFactory.class, "",
                            type25());
                    linkage = CallSiteLinkage.keep(89, bootstrapMethod, null);
                } catch (ReflectiveOperationException e) {
                    linkage = CallSiteLinkage.keep(89, null, CallSiteLinkage.failure(e));
                } catch (LinkageError ex) {
                    linkage = CallSiteLinkage.keep(89, null, ex);
                }
            }
            return (MethodHandle) linkage.get();
        }
    }

    /**
     * One linking attempt recorded in the shared table: either the linked value or the
     * LinkageError that stopped it. Entries are immutable, so a cell's outcome is fixed for the
     * life of the class.
     */
    private static final class CallSiteLinkage {
        /**
         * Holds a CallSite for call-site cells and a MethodHandle for bootstrap-handle cells. It
         * is null when error is set.
         */
        final Object value;

        /**
         * When non-null, get throws it on every call, so a failed link is never retried.
         */
        final LinkageError error;

        /**
         * 90 slots shared by the outer and nested classes: 0 to 80 are used by CharsetCodec's
         * accessors and 81 to 89 by FlushingOutputStream's, each index by a single method. Adding
         * an accessor needs a new unused index and a larger array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(90);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result for index only if the slot is still empty, then returns whatever the
         * slot holds. When threads race, the first stored result wins and later ones are dropped,
         * so callers always use the stored entry rather than their own.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet succeeds only while the slot is null, so an existing success or
            // failure is never replaced.
            CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            // Re-reads the slot so that the caller gets the winning entry even when its own
            // compareAndSet lost.
            return CallSiteLinkage.cells.get(index);
        }

        /**
         * Returns the stored value or throws the stored LinkageError. Callers cast the value to
         * CallSite or MethodHandle according to the cell.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Calls factory with the place values as its arguments and accepts only a CallSite whose
         * target type equals place[2], the MethodType the caller expects. Any Error passes
         * through, and every other Throwable, including the WrongMethodTypeException and
         * ClassCastException thrown here, becomes a BootstrapMethodError. Since that is a
         * LinkageError, the accessors cache it.
         */
        static Object site(MethodHandle factory, Object... place) {
            try {
                // invokeWithArguments adapts the Object array to the factory's parameters,
                // unboxing the Integer values into int parameters.
                Object value = factory.invokeWithArguments(place);
                if (value instanceof CallSite) {
                    // Requires an exact type match, so a factory returning a site of a different
                    // type is rejected here, before any invokeExact call could fail on it.
                    if (((CallSite) value).getTarget().type().equals(place[2])) return value;
                    // Thrown inside the try, so the catch below wraps it in BootstrapMethodError.
                    throw new WrongMethodTypeException();
                }
                // Reached when the factory returns a non-CallSite object or null. It is also
                // wrapped as a BootstrapMethodError.
                throw new ClassCastException();
            } catch (Error e) {
                // Errors, LinkageErrors included, are rethrown as they are and not wrapped.
                throw e;
            } catch (Throwable other) {
                // Keeps the original problem as the cause, so the cached error can still be traced
                // to it.
                throw new BootstrapMethodError(other);
            }
        }

        /**
         * Calls factory to produce a plain value, not a CallSite. The factory must take at least
         * two parameters with a Lookup first, and place[2] must be a Class, which the result is
         * passed through as identity. Failures are wrapped the same way as in site.
         */
        static Object constant(MethodHandle factory, Object... place) {
            try {
                // Checked before invoking, so a factory without a leading Lookup parameter is
                // rejected with BootstrapMethodError.
                boolean hasLookup = (factory.type().parameterCount() >= 2
                        && factory.type().parameterType(0) == MethodHandles.Lookup.class);
                if (!hasLookup) throw new BootstrapMethodError();
                // Here place[2] is the expected result Class, not a MethodType as it is in site.
                Class<?> type = (Class<?> ) place[2];
                // The identity handle of that Class checks and converts the factory's result to
                // the expected type.
                return MethodHandles.identity(type).invoke(factory.invokeWithArguments(place));
            } catch (Error e) {
                throw e;
            } catch (Throwable other) {
                throw new BootstrapMethodError(other);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError that can be cached. A LinkageError
         * cause is returned as it is. Otherwise IllegalAccessException gives IllegalAccessError,
         * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
         * NoSuchFieldError, and any other exception gives IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // Reuses an existing LinkageError cause directly, so no second error is wrapped around
            // it.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            // Default for any ReflectiveOperationException not matched below. The later checks
            // overwrite it.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause becomes e's own cause when it has one, otherwise e. For a
            // NoSuchMethodException with no cause, the NoSuchMethodError's cause is that
            // exception.
            error.initCause(((e.getCause() == null) ? e : e.getCause()));
            return error;
        }

        /**
         * Throws e as it is, through an unchecked cast to T, so accessors can rethrow checked
         * exceptions from linked targets without declaring them. The return type lets callers
         * write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}

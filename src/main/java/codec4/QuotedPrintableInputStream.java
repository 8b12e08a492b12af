/*
 * Decodes a byte stream in which '_' stands for a space and '=' starts a two-byte hex escape, and
 * passes every other value read, including the end-of-stream -1, through unchanged. Most work in
 * the constructor and in read goes through small static helpers rather than direct calls. On first
 * use, each helper links a call site through a bootstrap method, either a static method of
 * CallSiteFactory or the local decodeString, and caches it in its own slot of the shared CC array.
 * CallSiteCache keeps the first linked value or linkage error per slot, so later calls reuse it
 * and a failed link fails the same way every time.
 */
package codec4;

import app.runtime.CallSiteFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import text.HexParser;

import io.StreamException;

import codec5.HexInputStream;

/**
 * InputStream that decodes '_' as a space and '=' followed by two hex digits as the byte they encode.
 */
public class QuotedPrintableInputStream extends HexInputStream
{
    /**
     * Static, so one value is shared by every instance; it starts from System.nanoTime at class
     * initialisation and is rewritten by read after each successfully parsed escape.
     */
    private static int seed = (int) System.nanoTime();

    /**
     * Hands the stream to HexInputStream first, so the inherited in field is set before the check
     * below runs.
     */
    public QuotedPrintableInputStream(final InputStream in)
    {
        super(in);
        // The Cloneable test always contributes 0, because a plain Object does not implement
        // Cloneable, so the outcome rests on the priority XOR: the exception is thrown only when
        // the linked priorityOf(currentThread()) differs from the current thread's priority.
        if ((Thread.currentThread().getPriority() ^ priorityOf(currentThread()) | (new Object() instanceof Cloneable ? 1 : 0)) != 0)
            throw new IllegalArgumentException(ctorMessage());
    }

    /**
     * Reads exactly one byte from in, plus whatever the linked helpers consume for an escape, and
     * returns 32 for '_', the parsed value for '=', or the raw byte otherwise.
     */
    @Override
    public int read() throws IOException
    {
        if (seed != seed) throw new IllegalStateException(stateMessage());
        // Snapshot taken before any input is consumed; the remix after an escape is based on this
        // value, not on a seed changed in the meantime.
        final int initialSeed = seed;
        // k is 0..255 for a byte or -1 at end of stream; -1 matches neither branch, so it falls
        // through to the final return.
        final int k = in.read();

        if (k == '_')
            return ' ';

        if (k == '=')
        {
            // The two helper results are stored in order, index 0 then index 1, and each int is
            // narrowed to a byte, so only its low 8 bits survive.
            hexBuffer[0] = (byte) highNibble(inputOf(this));
            hexBuffer[1] = (byte) lowNibble(nextInputOf(this));
            final int value;
            try
            {
                // Passes the bytes returned by pairBytes together with 0, 2 and 16; a failure
                // arrives as NumberFormatException and is handled below.
                value = HexParser.parseInt(pairBytes(this), 0, 2, 16);
            }
            catch (NumberFormatException nfe)
            {
                int mixOnFailure = initialSeed ^ initialSeed;
                // The NumberFormatException is rethrown as a StreamException whose message is
                // errorPrefix() followed by the exception's own message, joined through the linked
                // appendText helper.
                throw new StreamException(appendText(new StringBuilder().append(errorPrefix()), nfe.getMessage()).toString());
            }
            // Because + and - bind tighter than ^, this computes maskValue() ^
            // ((mixFirst(initialSeed) + mixSecond(~initialSeed)) - 32); for example, results 0, 10
            // and 30 give 0 ^ 8 = 8. It is reached only when parsing succeeded, since the failure
            // path throws first.
            seed = maskValue() ^ mixFirst(initialSeed) + mixSecond(~initialSeed) - 32;
            return value;
        }

        // initialSeed ^ initialSeed is always 0, so touch receives the current seed unchanged.
        touch(seed ^ (initialSeed ^ initialSeed));
        return k;
    }

    /**
     * Since + binds tighter than ^, this is 11530 ^ 0x2b40b6a2 ^ the hash of the fully qualified
     * class name. Renaming or moving the class therefore changes K1, and with it every string that
     * decodeString produces.
     */
    private static int K1 = 5576 + 5954 ^ 0x2b40b6a2 ^ QuotedPrintableInputStream.class.getName().hashCode();

    // Bootstrap that unmasks an encoded string constant into a constant call site.
    private static CallSite decodeString(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int factor)
    {
        // The char array is a fresh copy, so the encoded argument is not altered. Each char is
        // XORed with K1 ^ (i * multiplier) ^ (i >> shift) ^ salt, and the compound assignment
        // keeps only the low 16 bits. For example, with length 4 and factor 13 the salt is 52, and
        // at i = 2 with multiplier 8 and shift 1 the mask is K1 ^ 16 ^ 1 ^ 52.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int salt = length * factor;
        for (int i = 0; i < length; i++) chars[i] ^= K1 ^ (i * multiplier) ^ (i >> shift) ^ salt;
        String decoded = new String(chars);
        // The target takes no arguments and returns String, which matches stringType(), so the
        // type check in CallSiteCache.on accepts it.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * Uses slot 1 to resolve a CallSiteFactory static method with bootstrapType(). A
     * ReflectiveOperationException is converted by failure and a LinkageError is stored as is, so
     * get() rethrows the same error on this and every later call. bootstrapHandle, mixerHandle and
     * linkerHandle do the same lookup in slots 3, 8 and 10.
     */
    private static MethodHandle factoryHandle()
    {
        CallSiteCache cached = CC.get(1);
        if (cached == null) try { cached = CallSiteCache.store(1, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null); } catch (ReflectiveOperationException e) { cached = CallSiteCache.store(1, null, CallSiteCache.failure(e)); } catch (LinkageError e) { cached = CallSiteCache.store(1, null, e); }
        return (MethodHandle) cached.get();
    }

    private static MethodHandle bootstrapHandle()
    {
        CallSiteCache cached = CC.get(3);
        if (cached == null) try { cached = CallSiteCache.store(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null); } catch (ReflectiveOperationException e) { cached = CallSiteCache.store(3, null, CallSiteCache.failure(e)); } catch (LinkageError e) { cached = CallSiteCache.store(3, null, e); }
        return (MethodHandle) cached.get();
    }

    /**
     * Resolves decodeString in slot 5; stringBootstrapType() must list exactly decodeString's
     * parameters, or the lookup fails with NoSuchMethodException and a NoSuchMethodError is
     * cached.
     */
    private static MethodHandle stringHandle()
    {
        CallSiteCache cached = CC.get(5);
        if (cached == null) try { cached = CallSiteCache.store(5, MethodHandles.lookup().findStatic(QuotedPrintableInputStream.class, "decodeString", stringBootstrapType()), null); } catch (ReflectiveOperationException e) { cached = CallSiteCache.store(5, null, CallSiteCache.failure(e)); } catch (LinkageError e) { cached = CallSiteCache.store(5, null, e); }
        return (MethodHandle) cached.get();
    }

    private static MethodHandle mixerHandle()
    {
        CallSiteCache cached = CC.get(8);
        if (cached == null) try { cached = CallSiteCache.store(8, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null); } catch (ReflectiveOperationException e) { cached = CallSiteCache.store(8, null, CallSiteCache.failure(e)); } catch (LinkageError e) { cached = CallSiteCache.store(8, null, e); }
        return (MethodHandle) cached.get();
    }

    private static MethodHandle linkerHandle()
    {
        CallSiteCache cached = CC.get(10);
        if (cached == null) try { cached = CallSiteCache.store(10, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null); } catch (ReflectiveOperationException e) { cached = CallSiteCache.store(10, null, CallSiteCache.failure(e)); } catch (LinkageError e) { cached = CallSiteCache.store(10, null, e); }
        return (MethodHandle) cached.get();
    }

    /**
     * These twelve parameters must line up with the arguments every CallSiteFactory-linked helper
     * passes to CallSiteCache.on: lookup, name, type, two ints, three strings and four ints.
     */
    private static MethodType bootstrapType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
                String.class, String.class, String.class, int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringBootstrapType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each of these type builders must agree exactly with the static signature of the matching
     * invokeExact call and its cast, or the call throws WrongMethodTypeException; the type is also
     * what CallSiteCache.on compares the linked target against.
     */
    private static MethodType threadToIntType()
    {
        return MethodType.methodType(int.class, new Class<?>[] {Thread.class});
    }

    private static MethodType threadType()
    {
        return MethodType.methodType(Thread.class, new Class<?>[] {});
    }

    private static MethodType stringType()
    {
        return MethodType.methodType(String.class, new Class<?>[] {});
    }

    private static MethodType streamToIntType()
    {
        return MethodType.methodType(int.class, new Class<?>[] {InputStream.class});
    }

    private static MethodType selfToStreamType()
    {
        return MethodType.methodType(InputStream.class, new Class<?>[] {QuotedPrintableInputStream.class});
    }

    private static MethodType selfToBytesType()
    {
        return MethodType.methodType(byte[].class, new Class<?>[] {QuotedPrintableInputStream.class});
    }

    private static MethodType appendType()
    {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {StringBuilder.class, String.class});
    }

    private static MethodType intType()
    {
        return MethodType.methodType(int.class, new Class<?>[] {});
    }

    private static MethodType intToIntType()
    {
        return MethodType.methodType(int.class, new Class<?>[] {int.class});
    }

    private static MethodType intToVoidType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {int.class});
    }

    // Lazily linked call sites and handles, one slot each.
    private static final AtomicReferenceArray<CallSiteCache> CC = new AtomicReferenceArray<>(20);

    /**
     * One immutable entry per CC slot, holding either a linked object or the LinkageError raised
     * while linking it; slots 0 through 19 are all in use, which matches the array's size of 20.
     */
    private static final class CallSiteCache
    {
        final Object v; final LinkageError e;
        CallSiteCache(Object v, LinkageError e){this.v=v; this.e=e;}
        /**
         * compareAndSet succeeds only while the slot is empty, and re-reading the slot means a
         * thread that lost a race returns the winner's entry, so all callers agree on one result
         * per slot.
         */
        static CallSiteCache store(int i, Object v, LinkageError e)
        {
            CC.compareAndSet(i, null, new CallSiteCache(v, e));
            return CC.get(i);
        }
        /**
         * A stored failure is thrown again on each call rather than retried.
         */
        Object get(){ if(e != null) throw e; return v; }
        /**
         * Runs the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals arg[2], the requested MethodType. Errors pass through
         * unchanged; everything else, including the ClassCastException and
         * WrongMethodTypeException raised inside the try, is wrapped in BootstrapMethodError, a
         * LinkageError that callers cache.
         */
        static Object on(MethodHandle b, Object... arg)
        {
            try
            {
                Object v = b.invokeWithArguments(arg);
                if (!(v instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) v).getTarget().type().equals(arg[2])) throw new WrongMethodTypeException();
                return v;
            }
            catch (Error err) { throw err; }
            catch (Throwable th) { throw new BootstrapMethodError(th); }
        }
        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then passes its
         * result through an identity handle for the class in arg[2], which casts the returned
         * constant to that type.
         */
        static Object constant(MethodHandle b, Object... arg)
        {
            try
            {
                if (b.type().parameterCount() < 2 || b.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arg[2]).invoke(b.invokeWithArguments(arg));
            }
            catch (Error err) { throw err; }
            catch (Throwable th) { throw new BootstrapMethodError(th); }
        }
        /**
         * Maps a reflective failure to the matching LinkageError, keeping the message. An existing
         * LinkageError cause is returned directly; otherwise the later checks override the
         * IncompatibleClassChangeError default, so NoSuchMethodException becomes
         * NoSuchMethodError, with the original cause, or the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException cause)
        {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError e = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) e = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) e = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) e = new NoSuchFieldError(cause.getMessage());
            e.initCause(cause.getCause() == null ? cause : cause.getCause());
            return e;
        }
        /**
         * The unchecked cast to T lets any Throwable, checked ones included, leave a method that
         * does not declare it; callers write throw propagate(...) so the compiler sees the branch
         * end, and the method never actually returns.
         */
        static <T extends Throwable> RuntimeException propagate(Throwable th) throws T
        {
            throw (T) th;
        }
    }

    /**
     * Shows the pattern shared by every helper below. On the first call it links through a
     * bootstrap handle and caches either the call site or the LinkageError, then invokes the
     * target with invokeExact. Anything thrown by the target, or a cached error rethrown by get(),
     * is propagated unchanged. Errors that are not LinkageErrors are left uncached.
     */
    private static int priorityOf(Thread t)
    {
        CallSiteCache cached = CC.get(0);
        if (cached == null) try { cached = CallSiteCache.store(0, CallSiteCache.on(factoryHandle(), MethodHandles.lookup(), "", threadToIntType(), 5, 1, "","","",-1033490267, -1667489238, 108768259, -589248950), null); } catch (LinkageError e) { cached = CallSiteCache.store(0, null, e); }
        try { return (int)((CallSite) cached.get()).getTarget().invokeExact(t); } catch (Throwable th) { throw CallSiteCache.propagate(th); }
    }

    /**
     * Slot 2, linked through bootstrapHandle; the target takes no arguments and must return
     * Thread.
     */
    private static Thread currentThread()
    {
        CallSiteCache cached = CC.get(2);
        if (cached == null) try { cached = CallSiteCache.store(2, CallSiteCache.on(bootstrapHandle(), MethodHandles.lookup(), "", threadType(), 6, 3, "","","",1975138234, -915907194, 1373773304, 466643221), null); } catch (LinkageError e) { cached = CallSiteCache.store(2, null, e); }
        try { return (Thread)((CallSite) cached.get()).getTarget().invokeExact(); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    /**
     * Slots 4 and 6 and later 15 each link a decodeString constant, so the String is decoded once
     * per slot and then returned by the constant call site.
     */
    private static String ctorMessage()
    {
        CallSiteCache cached = CC.get(4);
        if (cached == null) try { cached = CallSiteCache.store(4, CallSiteCache.on(stringHandle(), MethodHandles.lookup(), "", stringType(), "", 8, 1, 13), null); } catch (LinkageError e) { cached = CallSiteCache.store(4, null, e); }
        try { return (String)((CallSite) cached.get()).getTarget().invokeExact(); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    private static String stateMessage()
    {
        CallSiteCache cached = CC.get(6);
        if (cached == null) try { cached = CallSiteCache.store(6, CallSiteCache.on(stringHandle(), MethodHandles.lookup(), "", stringType(), "", 11, 1, 12), null); } catch (LinkageError e) { cached = CallSiteCache.store(6, null, e); }
        try { return (String)((CallSite) cached.get()).getTarget().invokeExact(); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    /**
     * Slots 7 and 11 are separate call sites of the same stream-to-int type, each linked through
     * mixerHandle with its own bootstrap constants.
     */
    private static int highNibble(InputStream pairInput)
    {
        CallSiteCache cached = CC.get(7);
        if (cached == null) try { cached = CallSiteCache.store(7, CallSiteCache.on(mixerHandle(), MethodHandles.lookup(), "", streamToIntType(), 5, 0, "","","",1712644764, 1763240438, 1240222791, -858310442), null); } catch (LinkageError e) { cached = CallSiteCache.store(7, null, e); }
        try { return (int)((CallSite) cached.get()).getTarget().invokeExact(pairInput); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    /**
     * Slot 9, linked through linkerHandle; nextInputOf uses slot 12 with the same type but links
     * through factoryHandle.
     */
    private static InputStream inputOf(QuotedPrintableInputStream stream)
    {
        CallSiteCache cached = CC.get(9);
        if (cached == null) try { cached = CallSiteCache.store(9, CallSiteCache.on(linkerHandle(), MethodHandles.lookup(), "", selfToStreamType(), 1, 2, "","","",-1899498504, 1891532954, 843752184, 1415994374), null); } catch (LinkageError e) { cached = CallSiteCache.store(9, null, e); }
        try { return (InputStream)((CallSite) cached.get()).getTarget().invokeExact(stream); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    private static int lowNibble(InputStream pairInput)
    {
        CallSiteCache cached = CC.get(11);
        if (cached == null) try { cached = CallSiteCache.store(11, CallSiteCache.on(mixerHandle(), MethodHandles.lookup(), "", streamToIntType(), 5, 0, "","","",226624539, 1904773968, -759760339, 765064874), null); } catch (LinkageError e) { cached = CallSiteCache.store(11, null, e); }
        try { return (int)((CallSite) cached.get()).getTarget().invokeExact(pairInput); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    private static InputStream nextInputOf(QuotedPrintableInputStream stream)
    {
        CallSiteCache cached = CC.get(12);
        if (cached == null) try { cached = CallSiteCache.store(12, CallSiteCache.on(factoryHandle(), MethodHandles.lookup(), "", selfToStreamType(), 1, 1, "","","",1098230601, 1435211343, -157136240, 2067664550), null); } catch (LinkageError e) { cached = CallSiteCache.store(12, null, e); }
        try { return (InputStream)((CallSite) cached.get()).getTarget().invokeExact(stream); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    /**
     * Slot 13; the returned array is what read passes to HexParser.parseInt.
     */
    private static byte[] pairBytes(QuotedPrintableInputStream stream)
    {
        CallSiteCache cached = CC.get(13);
        if (cached == null) try { cached = CallSiteCache.store(13, CallSiteCache.on(mixerHandle(), MethodHandles.lookup(), "", selfToBytesType(), 1, 0, "","","",302323029, 1249056559, -1875015078, 1963740209), null); } catch (LinkageError e) { cached = CallSiteCache.store(13, null, e); }
        try { return (byte[])((CallSite) cached.get()).getTarget().invokeExact(stream); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    /**
     * Slot 14, typed (StringBuilder, String) to StringBuilder; read calls toString on the result
     * to build the StreamException message.
     */
    private static StringBuilder appendText(StringBuilder stringBuilder, String message)
    {
        CallSiteCache cached = CC.get(14);
        if (cached == null) try { cached = CallSiteCache.store(14, CallSiteCache.on(factoryHandle(), MethodHandles.lookup(), "", appendType(), 5, 1, "","","",-217799927, -838836480, -625480469, -1436669074), null); } catch (LinkageError e) { cached = CallSiteCache.store(14, null, e); }
        try { return (StringBuilder)((CallSite) cached.get()).getTarget().invokeExact(stringBuilder, message); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    private static String errorPrefix()
    {
        CallSiteCache cached = CC.get(15);
        if (cached == null) try { cached = CallSiteCache.store(15, CallSiteCache.on(stringHandle(), MethodHandles.lookup(), "", stringType(), "", 3, 1, 9), null); } catch (LinkageError e) { cached = CallSiteCache.store(15, null, e); }
        try { return (String)((CallSite) cached.get()).getTarget().invokeExact(); } catch (Throwable t) { throw CallSiteCache.propagate(t); }
    }

    /**
     * Slots 16 to 18 supply the three terms of the seed update in read; mixFirst and mixSecond
     * share intToIntType but keep separate slots and constants.
     */
    private static int maskValue()
    {
        CallSiteCache cached = CC.get(16);
        if (cached == null) try { cached = CallSiteCache.store(16, CallSiteCache.on(bootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 3, "","","",842341774, -547046050, 1592401508, 65504099), null); } catch (LinkageError e) { cached = CallSiteCache.store(16, null, e); }
        try { return (int)((CallSite) cached.get()).getTarget().invokeExact(); } catch (Throwable th) { throw CallSiteCache.propagate(th); }
    }

    private static int mixFirst(int value)
    {
        CallSiteCache cached = CC.get(17);
        if (cached == null) try { cached = CallSiteCache.store(17, CallSiteCache.on(linkerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "","","",48406744, -688683367, -2095979307, -1870855846), null); } catch (LinkageError e) { cached = CallSiteCache.store(17, null, e); }
        try { return (int)((CallSite) cached.get()).getTarget().invokeExact(value); } catch (Throwable th) { throw CallSiteCache.propagate(th); }
    }

    private static int mixSecond(int value)
    {
        CallSiteCache cached = CC.get(18);
        if (cached == null) try { cached = CallSiteCache.store(18, CallSiteCache.on(linkerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "","","",42639442, 223686598, 961966134, -945528125), null); } catch (LinkageError e) { cached = CallSiteCache.store(18, null, e); }
        try { return (int)((CallSite) cached.get()).getTarget().invokeExact(value); } catch (Throwable th) { throw CallSiteCache.propagate(th); }
    }

    /**
     * Slot 19, the only void-returning target here, so invokeExact is called without a cast.
     */
    private static void touch(int value)
    {
        CallSiteCache cached = CC.get(19);
        if (cached == null) try { cached = CallSiteCache.store(19, CallSiteCache.on(bootstrapHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 3, "","","",-334196000, -1039442155, 868609358, -1332390406), null); } catch (LinkageError e) { cached = CallSiteCache.store(19, null, e); }
        try { ((CallSite) cached.get()).getTarget().invokeExact(value); } catch (Throwable th) { throw CallSiteCache.propagate(th); }
    }
}

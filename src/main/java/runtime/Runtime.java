/*
 * Implements the three batch-event callbacks by sending its own helper calls through lazily linked
 * method-handle call sites rather than direct calls. Each private helper owns one slot of the
 * shared Linkage$ array. On first use it fetches a bootstrap handle, runs it once through
 * Linkage$.site to get a CallSite whose target type must equal the requested MethodType, and
 * stores either that site or the LinkageError raised while linking. Later calls read the slot and
 * invoke the stored target with invokeExact, so a failed link keeps rethrowing the same error. The
 * two message helpers link to the local bootstrap, which rebuilds a String by XOR with the
 * class-dependent key; the other helpers link to CallSiteFactory.
 */
package runtime;

import app.render.events.BatchEvent;

import app.render.listeners.BatchListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.runtime.CallSiteFactory;

/**
 * All linking state is static, so sites linked while serving one instance serve every other
 * instance too.
 */
public abstract class Runtime implements BatchListener {

    /**
     * Set once in the static initializer from the low 32 bits of System.nanoTime, so it differs
     * from run to run; the callbacks read it and onTypeOne's catch block writes it back.
     */
    private static int seed;

    /**
     * Evaluated as (4412 + 26000) ^ 0x1669609f ^ the class-name hash, because + binds tighter than
     * ^. Runtime here means runtime.Runtime, so renaming or moving the class changes key and with
     * it every string bootstrap produces.
     */
    private static int key =
        4412
            + 26000 ^ 0x1669609f ^
                Runtime.class
                    .getName()
                    .hashCode();

    static {
        seed = (int) System.nanoTime();
    }

    public Runtime() {

        // Building the first instance forces slot 0 to link through combine, and slot 1 for its
        // bootstrap handle. A LinkageError, or anything the target throws, propagates out of the
        // constructor.
        combine(8, 8);

        // opaque, side-effect-free condition
        if (((String.class.isAssignableFrom(Integer.class) ? 1 : 0)
                | MethodHandles.lookup().lookupModes() ^ MethodHandles.lookup().lookupModes()) != 0) {
        }
    }

    @Override
    public void onTypeOne(BatchEvent event) {
        try {
            int z = seed;
            int copy = seed;
            // ~~z - z is zero for every int and a plain Object is never a Runnable, so this branch
            // is taken exactly when collide(String.class, Integer.class) returns true.
            if ((~~z - z | (collide(String.class, Integer.class) ? 1 : 0) | (new Object() instanceof Runnable ? 1 : 0))
                    != 0) {
                // runtimeMessage links slot 4 on first use, so building the message can itself
                // throw a LinkageError before the RuntimeException exists.
                throw new RuntimeException(runtimeMessage());
            }
            // Reached only after the first check passes; any nonzero result from slot 6 raises
            // IllegalArgumentException with the second decoded message.
            if (dispatch(0) != 0) {
                throw new IllegalArgumentException(argumentMessage());
            }
            return;
        } catch (ClassCircularityError e) {
            // XOR with 0x48 twice cancels out, so seed keeps its value before the same error
            // object is rethrown.
            seed = seed ^ 0x48 ^ 0x48;
            throw e;
        }
    }

    @Override
    public void onTypeTwo(BatchEvent event) {
        int x = seed;
        // Integer.bitCount(0) is zero, so fold runs only when compare(flag(), Boolean.FALSE) is
        // nonzero; flag is evaluated first and links slot 10, then compare links slot 9.
        if ((Integer.bitCount(0) | compare(flag(), Boolean.FALSE)) != 0) {
            x = fold(x, x);
        }
        int sampled = sample();
        // max(s, s) - s is zero for any sampled value s.
        int difference = Integer.max(sampled, sampled) - sampled;
        // & binds tighter than ^, and x & ~x is zero, so sink receives the current seed whatever
        // fold returned.
        sink(seed ^ x & ~x);
    }

    @Override
    public void onTypeThree(BatchEvent event) {
        int x = seed;
        // ~x equals -x - 1 in two's complement, so x + ~x + 1 wraps to zero for every int,
        // Integer.MIN_VALUE included.
        if (x + ~x + 1 != 0) {
            box(x);
        }
        // Links slot 15 on the first call and invokes its target each time.
        lastValue();
        // x ^ x is zero, so sinkAgain receives exactly currentValue(); the argument is evaluated
        // first, so slot 17 links before slot 16.
        sinkAgain(currentValue() ^ (x ^ x));
    }

    // Decodes an XOR-scrambled string into a constant call site
    private static CallSite bootstrap(
        MethodHandles.Lookup caller,
        String name,
        MethodType type,
        String payload,
        int terms,
        int nonce,
        int state
    ) {

        // toCharArray returns a new array, so decoding in place leaves payload itself untouched.
        char[] chars =
            payload
                .toCharArray();

        int length =
            chars.length;

        // Mixes the payload length into the mask for every position; the int product wraps on
        // overflow.
        int acc =
            length
                * state;

        for (int i = 0; i < length; i++) {

            // Since * and >> bind tighter than ^, the mask is key ^ (i * terms) ^ (i >> nonce) ^
            // acc. With terms 14 and nonce 5, index 3 uses key ^ 42 ^ 0 ^ acc and index 40 uses
            // key ^ 560 ^ 1 ^ acc. The compound ^= keeps only the low 16 bits in the char, and
            // applying the same mask twice restores it.
            chars[i] ^=
                key
                    ^ i
                        * terms
                    ^ i >> nonce
                    ^ acc;
        }

        String decoded =
            new String(chars);

        // The constant handle has type ()String, which equals stringType, so site's type check
        // passes; decoding runs once per slot, at link time.
        return new ConstantCallSite(
            MethodHandles
                .constant(
                    String.class,
                    decoded
                )
        );
    }

    /**
     * Pattern shared by every helper below: read the cell, link and keep on a miss, then invoke.
     * Only LinkageError is caught while linking, but site turns other throwables into
     * BootstrapMethodError, a LinkageError subtype, so those are stored as well.
     */
    private static int combine(int first, int second) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // Arguments after the handle follow bootstrapType: lookup, name, call type, two
                // ints, three Strings and four ints. keep may return an entry another thread
                // stored first.
                linked = Linkage$.keep(0,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", intIntToIntType(), 6, 2,
                        "",
                        "",
                        "", -1121028437, -205804758,
                        2076578190, 835569535), null);
            } catch (LinkageError error) {
                // If bootstrapHandle rethrows the error stored in slot 1, that same error is also
                // stored here, so later calls rethrow it from get without linking again.
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the (int) cast and the int arguments to match intIntToIntType
            // exactly; any other static type fails with WrongMethodTypeException.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target throws as it is, checked exceptions included,
            // without this method declaring them.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Looks up a static method on CallSiteFactory with bootstrapType and stores the handle in slot
     * 1. failure turns a reflective exception into the LinkageError kept in its place.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must line up with the argument lists that combine, collide, dispatch and the other
        // factory-linked helpers pass to site, since invokeWithArguments checks them against it.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
                String.class, String.class, String.class, int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType intIntToIntType() {
        Class<?>[] parameters = {int.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static boolean collide(Object first, Object second) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        Linkage$.site(mixerHandle(), MethodHandles.lookup(), "", objectsToBooleanType(), 5, 0,
                        "",
                        "",
                        "",
                        -20222335, 1759111419, 1802200713, -1244680530), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            // The (boolean) cast and the Object-typed parameters give the symbolic type
            // (Object,Object)boolean that objectsToBooleanType requires.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Same lookup as bootstrapHandle but stored in slot 3, so each factory handle links and fails
     * on its own.
     */
    private static MethodHandle mixerHandle() {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(3, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType objectsToBooleanType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static String runtimeMessage() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                // Arguments after the call type are payload, terms, nonce and state, in the order
                // of decoderBootstrapType.
                linked = Linkage$.keep(4,
                        Linkage$.site(decoderHandle(), MethodHandles.lookup(), "", stringType(),
                        "",
                        14, 5, 25), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle decoderHandle() {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                // The private bootstrap can be found because MethodHandles.lookup() here has
                // private access. Renaming bootstrap or changing its parameters makes this slot
                // store a NoSuchMethodError.
                linked = Linkage$.keep(5, MethodHandles.lookup().findStatic(Runtime.class, "bootstrap", decoderBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(5, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType decoderBootstrapType() {
        // Must list bootstrap's declared parameters in order, or findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    private static int dispatch(int value) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                // Linked through the dispatcher handle with an (int)int call type; onTypeOne
                // treats any nonzero result as an error.
                linked = Linkage$.keep(6,
                        Linkage$.site(dispatcherHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 3,
                        "",
                        "",
                        "", 821766681, 1504638123, -1245019248, -141116669), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle dispatcherHandle() {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(7, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType intToIntType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static String argumentMessage() {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                // Shares slot 5's decoder handle with runtimeMessage but keeps its own site in
                // slot 8, decoded with terms 10, nonce 5 and state 29.
                linked = Linkage$.keep(8,
                        Linkage$.site(decoderHandle(), MethodHandles.lookup(), "", stringType(),
                        "",
                        10, 5, 29), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int compare(Boolean first, Boolean second) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(mixerHandle(), MethodHandles.lookup(), "", booleansToIntType(), 5, 0,
                        "",
                        "",
                        "",
                        899384481, -690739950, 2134132241, 1436329818), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            // first and second are Boolean locals, so the symbolic type is (Boolean,Boolean)int,
            // as booleansToIntType demands.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType booleansToIntType() {
        Class<?>[] parameters = {Boolean.class, Boolean.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static Boolean flag() {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(mixerHandle(), MethodHandles.lookup(), "", booleanType(), 2, 0,
                        "",
                        "",
                        "",
                        1209409096, 565129001, 496283113, 1463361275), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            // The target returns a boxed Boolean, which goes to compare in onTypeTwo as it is.
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType booleanType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static int fold(int first, int second) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                // Same (int,int)int call type as combine, but linked through the mixer handle in
                // slot 11.
                linked = Linkage$.keep(11,
                        Linkage$.site(mixerHandle(), MethodHandles.lookup(), "", intIntToIntType(), 6, 0,
                        "",
                        "",
                        "", 2025828648, -242629997, 579250670, -1959842136), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int sample() {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                // Shares bootstrapHandle with combine but keeps its own slot 12 and its own
                // constant arguments.
                linked = Linkage$.keep(12,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2,
                        "",
                        "",
                        "", 622943590, -863714243,
                        -1343924159, -1300465712), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType intType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int.class, parameters);
    }

    private static void sink(int value) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13,
                        Linkage$.site(mixerHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 0, "",
                        "", "", -187896799, -1145688275, 788402429, 711794173),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType intToVoidType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Integer box(int value) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                // An (int)Integer site through the dispatcher handle, stored in slot 14.
                linked = Linkage$.keep(14,
                        Linkage$.site(dispatcherHandle(), MethodHandles.lookup(), "", intToIntegerType(), 6, 3,
                        "",
                        "",
                        "",
                        652081485, -1797480029, 511378043, -2015854380), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType intToIntegerType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static int lastValue() {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                // No-argument int site through bootstrapHandle, stored in slot 15.
                linked = Linkage$.keep(15,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2,
                        "",
                        "",
                        "", -1914114169, -164650561,
                        -633058181, -1158891419), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static void sinkAgain(int value) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                // Same void call type as sink but stored separately in slot 16.
                linked = Linkage$.keep(16,
                        Linkage$.site(mixerHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 0, "",
                        "", "", 26753637, 161282170, 2124782874, -235790722), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int currentValue() {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                // No-argument int site through bootstrapHandle, stored in slot 17.
                linked = Linkage$.keep(17,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 2,
                        "",
                        "",
                        "", 161849221, -1219985051,
                        1643287653, -1110025615), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Caches each linked call site or handle, or the linkage error, per slot
    private static final class Linkage$ {
        /**
         * One slot per helper, indices 0 to 17; a new helper needs an unused index and a longer
         * array.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        /**
         * Every caller in this class passes either a value or an error, with the other left null.
         */
        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            // compareAndSet fills only an empty slot, so when two threads link at once the first
            // stored entry wins and both get it back; the other thread's result, success or error,
            // is dropped.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on every call, so a slot that failed once never links
            // again.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[0] to arguments[2] are the lookup, name and MethodType, as in a JVM
                // bootstrap call. The result must be a CallSite whose target type equals
                // arguments[2].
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two parameters with Lookup first; then identity of the class
                // in arguments[2], called with invoke, casts or unboxes the bootstrap result to
                // that type.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Defaults to IncompatibleClassChangeError, replaced by the Error type matching the
            // exception's class. The cause becomes the original's cause or, when that is null, the
            // exception itself.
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

        // Rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so the throwable leaves as its real type; the
            // RuntimeException return type only lets callers write throw pass(...) so the compiler
            // treats the path as ended.
            throw (T) thrown;
        }
    }
}

/*
 * Builds a BufferedChunkBase writer over the given stream, passing Integer.MAX_VALUE as the second
 * base argument, and its constructor compares two strings obtained through lazily linked call
 * sites. Each resolve method looks up a bootstrap handle and invokes it once to get a CallSite. It
 * stores the site, or the LinkageError raised, in a slot of the shared CallSiteCache.cells array
 * so later calls reuse it. The two string sites share one handle to the local bootstrap, which
 * rebuilds a string by XOR with key and returns it as a constant. The compare site's bootstrap is
 * looked up on CallSiteFactory.
 */
package app.buffer;

import app.runtime.CallSiteFactory;

import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import chunk.BufferedChunkBase;

public class BufferedChunkWriter extends BufferedChunkBase {
    /**
     * Holds the low 32 bits of System.nanoTime() taken when the class is initialized.
     */
    private static int loadTime;
    /**
     * Addition binds tighter than XOR, so this is 24420 XORed with the hex constant and the class
     * name's hash; renaming or moving the class changes key and so every string bootstrap
     * rebuilds.
     */
    private static int key = 8739 + 15681 ^ 0x6aa39767
            ^ BufferedChunkWriter.class.getName().hashCode();

    public BufferedChunkWriter(OutputStream out) {
        super(out, Integer.MAX_VALUE);
        Integer.compare(40, 40);
        // 127 - 128 + 1 is 0 and 0 | x is x, so the test is just resolveCompare(...) != 0; the
        // branch has no statements, so the effect is linking the three sites on first use and
        // propagating any error they raise.
        if ((127 - 128 + 1 | resolveCompare(resolveName(), resolveAltName())) != 0) {
        }
    }

    // Builds a constant call site holding the decoded form of the given string.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type,
            String encoded, int multiplier, int shift, int scale) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // lengthMask is the same for every character; for a 5-character input with scale 2 it is
        // 10.
        int lengthMask = length * scale;
        for (int index = 0; index < length; index++) {
            // Multiplication and shift bind tighter than XOR, so each char becomes c ^ key ^
            // (index * multiplier) ^ (index >> shift) ^ lengthMask, cut to 16 bits; with
            // multiplier 6 and shift 2, index 3 contributes 18 and 0. Since XOR undoes itself,
            // applying the same parameters twice restores the input.
            chars[index] = (char) (chars[index]
                    ^ key ^ index * multiplier ^ index >> shift ^ lengthMask);
        }
        String decoded = new String(chars);
        // The constant handle has type ()String, which is what site() demands when the string
        // resolvers pass nameType() as the expected type.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * Slot 0 caches the compare site; the first call links it and later calls go straight to
     * invokeExact.
     */
    private static int resolveCompare(String first, String second) {
        CallSiteCache link = CallSiteCache.cells.get(0);
        if (link == null) {
            try {
                // The arguments line up with bootstrapType(): lookup, name, the (String,String)int
                // type that site() checks, two ints, three strings and four ints.
                link = CallSiteCache.keep(0, CallSiteCache.site(compareHandle(), MethodHandles.lookup(), "",
                        compareType(), 5, 1, "", "", "", 102927356, -529122606, 1038190560, -905813943), null);
            } catch (LinkageError error) {
                // Linking errors are cached too, so every later call rethrows the same error
                // instead of retrying.
                link = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call shape to match (String,String)int exactly, which is why
            // the result is cast straight to int.
            return (int) ((CallSite) link.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle compareHandle() {
        // Slot 1 caches the bootstrap handle looked up on CallSiteFactory with the
        // twelve-parameter bootstrapType.
        CallSiteCache link = CallSiteCache.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CallSiteFactory.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // failure turns the reflective exception into the matching LinkageError so it can
                // be cached like any other linkage error.
                link = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
            } catch (LinkageError error) {
                link = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        // This list must match the target method's parameters exactly, or findStatic fails with
        // NoSuchMethodException.
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
                String.class, String.class, String.class, int.class, int.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType compareType() {
        Class<?>[] parameters = { String.class, String.class };
        return MethodType.methodType(int.class, parameters);
    }

    private static String resolveName() {
        // Slot 2 caches the first string site, bootstrapped with multiplier 6, shift 2 and scale
        // 25.
        CallSiteCache link = CallSiteCache.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteCache.keep(2, CallSiteCache.site(nameHandle(), MethodHandles.lookup(), "",
                        nameType(), "", 6, 2, 25), null);
            } catch (LinkageError error) {
                link = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle nameHandle() {
        // Slot 3 holds the single handle to bootstrap that both string sites share;
        // nameBootstrapType must match its seven parameters.
        CallSiteCache link = CallSiteCache.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteCache.keep(3, MethodHandles.lookup().findStatic(BufferedChunkWriter.class, "bootstrap",
                        nameBootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                link = CallSiteCache.keep(3, null, CallSiteCache.failure(exception));
            } catch (LinkageError error) {
                link = CallSiteCache.keep(3, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType nameBootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class,
                int.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType nameType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    private static String resolveAltName() {
        // Slot 4 uses the same bootstrap handle as resolveName but with multiplier 6, shift 5 and
        // scale 5, so it gets its own site and its own string.
        CallSiteCache link = CallSiteCache.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteCache.keep(4, CallSiteCache.site(nameHandle(), MethodHandles.lookup(), "",
                        nameType(), "", 6, 5, 5), null);
            } catch (LinkageError error) {
                link = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    static {
        loadTime = (int) System.nanoTime();
    }

    // Holds each linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        /**
         * Five slots, indexed 0 to 4 by the methods above, shared by every instance.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet fills only an empty slot, so if two threads link at once the first
            // entry wins and both return that entry from cells.get.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[0] is the lookup and arguments[2] the expected MethodType, so the
                // returned site's target must have exactly the caller's type.
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                // Errors pass through unchanged; anything else, including the ClassCastException
                // and WrongMethodTypeException above, is wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap with fewer than two parameters or a first parameter other
                // than Lookup; the result then goes through identity on the class in arguments[2],
                // so it is cast to that type or the call fails.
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
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The checks below test unrelated exception types, so at most one replaces this
            // default; a NoSuchMethodException without a cause becomes a NoSuchMethodError whose
            // cause is that exception.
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
         * T is inferred as RuntimeException at each call, so a checked Throwable escapes
         * undeclared; the return type only lets callers write throw pass(...), since the method
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

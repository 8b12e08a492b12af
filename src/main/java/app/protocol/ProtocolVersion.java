/*
 * Builds protocol version records from a YAML registry that is loaded once when the class
 * initializes, and answers feature checks by comparing the protocol number against fixed
 * thresholds. The static block reads a classpath resource into a nested map, and findByNumber
 * walks that map by string keys to assemble a record holding copied maps. The resource path, the
 * map keys and the error messages all come from decode, which links each string once through the
 * bootstrap method a and caches the call site, or the linkage error, in Linkage's atomic slot
 * array. Static initializers run in textual order, so key is assigned before the static block
 * calls registryFile.
 */
package app.protocol;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.yaml.snakeyaml.Yaml;

/**
 * Each of the four maps holds the name-to-integer entries of one registry submap, copied so that
 * instances never share state with the registry.
 */
public record ProtocolVersion(int number, String version, Map<String, Integer> configClient,
                              Map<String, Integer> configServer, Map<String, Integer> playClient,
                              Map<String, Integer> playServer) {
    /**
     * The whole parsed registry tree, set once by the static block and only read afterwards; it is
     * null if the resource is an empty YAML document.
     */
    private static final Map<String, Object> registry;

    /**
     * Looks the number up by its decimal string, so 767 is found only under the key "767", and an
     * absent entry gives an empty Optional. A present entry must hold the version value and both
     * phase maps with their two direction submaps, or the Map.copyOf calls throw
     * NullPointerException.
     */
    public static Optional<ProtocolVersion> findByNumber(int protocolVersionNumber) {
        @SuppressWarnings("unchecked")
        var entriesPvn = (Map<String, Object>) registry.get(versionsKey());
        @SuppressWarnings("unchecked")
        var pvn = (Map<String, Object>) entriesPvn.get(Integer.toString(protocolVersionNumber));
        if (pvn == null) {
            return Optional.empty();
        }

        // The cast checks only that the value is a Map; its generic types are unchecked, so
        // non-integer entries pass through Map.copyOf and fail only when a caller reads them as
        // Integer.
        @SuppressWarnings("unchecked")
        var configEntries = (Map<String, Map<String, Integer>>) pvn.get(configKey());
        @SuppressWarnings("unchecked")
        var playEntries = (Map<String, Map<String, Integer>>) pvn.get(playKey());

        return Optional.of(new ProtocolVersion(
                protocolVersionNumber,
                pvn.get(versionKey()).toString(),
                Map.copyOf(configEntries.get(clientKey())),
                Map.copyOf(configEntries.get(serverKey())),
                Map.copyOf(playEntries.get(playClientKey())),
                Map.copyOf(playEntries.get(playServerKey()))
        ));
    }

    /**
     * Feature gates: each returns true for its threshold and every higher number, so 770 passes
     * isAtLeast768 and isAtLeast770 but not dialogs, which needs 771.
     */
    public boolean dialogs() {
        return number >= 771;
    }

    public boolean isAtLeast766() {
        return number >= 766;
    }

    public boolean isAtLeast765() {
        return number >= 765;
    }

    public boolean isAtLeast768() {
        return number >= 768;
    }

    public boolean isAtLeast770() {
        return number >= 770;
    }

    /**
     * Resolves resourcePrefix() plus the given path through Class.getResourceAsStream, so the
     * lookup is relative to this class's package unless the combined path starts with a slash. The
     * stream is closed by try-with-resources, and a document that cannot be parsed throws
     * SnakeYAML's unchecked exception without wrapping.
     */
    public static Map<String, Object> loadRegistry(String resourcePath) {
        try (var in = ProtocolVersion.class.getResourceAsStream(resourcePrefix() + resourcePath)) {
            if (in == null) {
                // A missing resource fails here rather than as a null stream handed to the parser.
                throw new IllegalStateException(missingPrefix() + resourcePath);
            }
            // The cast only checks for a Map: a document whose root is a list or scalar throws
            // ClassCastException, and an empty document returns null.
            @SuppressWarnings("unchecked")
            var out = (Map<String, Object>) new Yaml().load(in);
            return out;
        } catch (IOException e) {
            // Read or close failures become IllegalStateException with the original exception kept
            // as the cause.
            throw new IllegalStateException(loadFailure(), e);
        }
    }

    private static int t1 = (int) System.nanoTime();
    // Decoding key for the string constants; the last term is the class name hash they were encoded under.
    private static int key = 18219 + 11363 ^ 0x73a56158 ^ 0x0DDDD972;

    // Bootstrap that decodes an encoded string into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int step,
                              int shift, int factor) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        int salt = len * factor;

        for (int index = 0; index < len; index++) {
            // Operator precedence makes the mask key ^ (index * step) ^ (index >> shift) ^ salt,
            // with salt = length * factor. For registryFile's 14 characters with factor 13, salt
            // is 182, and at index 3 with step 4 and shift 1 the mask is key ^ 12 ^ 1 ^ 182.
            // Applying the same XOR again restores the input, and the char cast keeps the low 16
            // bits.
            chars[index] = (char) (chars[index] ^ (key ^ index * step ^ index >> shift ^ salt));
        }

        String constantValue = new String(chars);
        // A ConstantCallSite never changes its target, so each slot yields the same string on
        // every call.
        return new ConstantCallSite(MethodHandles.constant(String.class, constantValue));
    }

    public int number() {
        return this.number;
    }

    public String version() {
        return this.version;
    }

    public Map<String, Integer> configClient() {
        return this.configClient;
    }

    public Map<String, Integer> configServer() {
        return this.configServer;
    }

    public Map<String, Integer> playClient() {
        return this.playClient;
    }

    public Map<String, Integer> playServer() {
        return this.playServer;
    }

    static {
        // Runs at class initialization after key is set; if loading throws, the class fails with
        // ExceptionInInitializerError and later uses get NoClassDefFoundError.
        registry = loadRegistry(registryFile());
    }

    private static String registryFile() {
        // Slot 0 holds the resource path passed to loadRegistry.
        return decode(0, "\u236f\u2369\u2379\u2366\u2362\u236a\u236b\u236c\u2348\u2311\u2358\u2345\u2346\u2343", 4, 1,
                13);
    }

    /**
     * Resolves the handle for a once and shares it through slot 1 with every decode call; a lookup
     * failure is cached too, so each later call rethrows the same LinkageError.
     */
    private static MethodHandle decoder() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            // This type must match a's parameter list exactly, or findStatic throws
            // NoSuchMethodException, which cannotLink turns into NoSuchMethodError.
            MethodType argsumbl = MethodType.methodType(CallSite.class,
                    MethodHandles.Lookup.class, String.class, MethodType.class, String.class,
                    int.class, int.class, int.class);
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProtocolVersion.class,
                        "a", argsumbl), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.cannotLink(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    // Links the string constant of the given slot once and returns its value.
    private static String decode(int cell, String encoded, int step, int shift, int factor) {
        // Slots 0 to 12 each belong to one method, matching the array size of 13; reusing a slot
        // would return the string first stored there, so a new constant needs a new slot and a
        // larger array. Concurrent first calls may both run the bootstrap, but keep stores only
        // the first result.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, indy(decoder(), MethodHandles.lookup(), "_",
                        MethodType.methodType(String.class), encoded, step, shift, factor), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // The String cast and empty argument list give invokeExact the exact ()String type
            // that indy checked the target against.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw thruskew(t);
        }
    }

    /**
     * r follows bootstrap argument order (lookup, name, type, then the extra constants), so r[2]
     * is the requested MethodType. Errors pass through untouched; any other throwable, including
     * the type-check exceptions thrown here, becomes BootstrapMethodError.
     */
    private static CallSite indy(MethodHandle b, Object... r) {
        try {
            Object _cs = b.invokeWithArguments(r);
            if (!(_cs instanceof CallSite)) throw new ClassCastException();
            if (!((CallSite) _cs).getTarget().type().equals(r[2]))
                throw new WrongMethodTypeException();
            return (CallSite) _cs;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    /**
     * The cast to T is erased, so a checked exception escapes without being declared; the method
     * never returns, and its return type only lets callers write throw thruskew(t).
     */
    private static <T extends Throwable> RuntimeException thruskew(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Each key method passes its own slot plus the step, shift and factor its encoded text was
     * built with; changing any of them changes the decoded string.
     */
    private static String versionsKey() {
        return decode(2, "\u23ba\u23b0\u23b5\u23a6\u2385\u2381\u2395\u239e\u23f9", 8, 5, 11);
    }

    private static String configKey() {
        return decode(3, "\u2320\u2325\u233f\u233e\u230e\u2309\u2300\u230e\u236a\u2366\u2370\u234f\u2341", 9, 6, 18);
    }

    private static String playKey() {
        return decode(4, "\u2399\u2382\u2387\u2384", 7, 1, 16);
    }

    private static String versionKey() {
        return decode(5, "\u23d8\u23c6\u23c6\u23fa\u23f3\u2380\u238e", 13, 4, 1);
    }

    private static String clientKey() {
        return decode(6, "\u2364\u2368\u2368\u236b\u2365\u237c", 3, 4, 29);
    }

    private static String serverKey() {
        return decode(7, "\u235e\u2346\u2343\u2371\u2370\u2319", 14, 4, 22);
    }

    private static String playClientKey() {
        return decode(8, "\u23ac\u23a4\u23a8\u23bf\u23bd\u2398", 7, 3, 17);
    }

    private static String playServerKey() {
        return decode(9, "\u23c4\u23d8\u23d0\u23de\u23f8\u23f5", 10, 1, 5);
    }

    private static String resourcePrefix() {
        return decode(10, "\u2381\u23ca\u23d7\u23db\u23ed\u23e8\u23b0", 8, 2, 1);
    }

    private static String missingPrefix() {
        return decode(11,
                "\u235e\u2373\u2373\u237a\u235c\u2352\u2341\u230f\u2331\u2327\u2338\u231c\u230f\u2305\u234a\u23ff\u23e2\u23ef\u23da\u23de\u238d\u23d6\u23bb\u23a4\u23a8\u238b\u2386\u238e\u2384\u2222\u2232",
                9, 1, 6);
    }

    private static String loadFailure() {
        return decode(12,
                "\u211d\u213e\u2132\u2133\u2135\u212f\u2178\u2135\u2139\u2136\u2130\u2175\u213c\u2132\u2124\u2138\u2138\u212a\u216c\u2121\u2123\u2126\u212a\u2126\u2166\u2135\u2121\u2136\u212d\u2136\u2132\u2122\u211b",
                1, 6, 23);
    }

    // One slot per linked call site or handle; keeps the first result or linkage error.
    private static final class Linkage {
        /**
         * One entry per slot, 0 to 12; an entry stays null until the first link attempt.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored entry, and reading it back lets a thread
            // that lost the race use the winner's value.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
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

        /**
         * Converts a reflective failure into the matching LinkageError: a NoSuchMethodException
         * with no cause becomes NoSuchMethodError whose cause is that exception. A cause that is
         * already a LinkageError is returned unchanged, and other exception types default to
         * IncompatibleClassChangeError.
         */
        static LinkageError cannotLink(ReflectiveOperationException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LinkageError) return (LinkageError) cause;

            LinkageError err = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());

            err.initCause(cause != null ? cause : e);
            return err;
        }
    }
}

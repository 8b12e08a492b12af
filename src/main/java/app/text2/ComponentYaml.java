/*
 * Turns an Adventure text component into a tree of maps and lists by serializing it to JSON with
 * Gson and parsing that text with SnakeYAML. convertNode then copies each map in key order,
 * recursing only into list values under two specific keys and wrapping every non-map node as a
 * one-entry map under wrapKey. Those three key strings come from per-slot call-site decoding, with
 * the bootstrap handle kept in slot 1 of Linkage's four-slot array.
 */
package app.text2;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.yaml.snakeyaml.Yaml;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public final class ComponentYaml {

    private static int t1 = (int) System.nanoTime();
    // Decoding key for the string constants; the last term is the class name hash they were encoded under.
    private static int key = 4438 + 21091 ^ 0x4f71771a ^ 0x08BF318D;

    /**
     * The result is always a Map even though the return type is Object; if the JSON parses to a
     * scalar, such as a bare string, it comes back wrapped as a single entry.
     */
    public static Object toYamlTree(Component component) {
        Object parsed = new Yaml().load(GsonComponentSerializer.gson().serialize(component));
        return convertNode(parsed);
    }

    /**
     * Keys are compared to keyA and keyB with equals, so only keys with exactly matching text
     * trigger recursion. Maps under any other key, and lists under other keys, are copied by
     * reference without conversion.
     */
    private static Map<String, Object> convertNode(Object node) {
        if (node instanceof Map<?, ?> m) {
            // LinkedHashMap keeps the parsed key order in the copy.
            var out = new LinkedHashMap<String, Object>();
            m.forEach((k, v) -> {
                if ((k.equals(keyA()) || k.equals(keyB()))
                        && v instanceof List<?> l) {
                    // Each list element is converted in turn, so a string element "x" becomes a
                    // one-entry map from wrapKey to "x"; Stream.toList returns an unmodifiable
                    // list.
                    out.put(k.toString(), l.stream().map(ComponentYaml::convertNode).toList());
                } else {
                    out.put(k.toString(), v);
                }
            });
            return out;
        }
        // String.valueOf turns a null node into the text "null"; Map.of gives an immutable
        // one-entry map.
        return Map.of(wrapKey(), String.valueOf(node));
    }

    private ComponentYaml() {
    }

    // Bootstrap that decodes an encoded string into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded,
                               int step, int shift, int factor) {
        // Each char is XORed with key ^ (index * step) ^ (index >> shift) ^ salt, where salt =
        // length * factor. For wrapKey's 4 characters with factor 10, salt is 40, and at index 1
        // with step 7 and shift 6 the mask is key ^ 7 ^ 0 ^ 40.
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        int salt = len * factor;

        for (int index = 0; index < len; index++) {
            chars[index] = (char) (chars[index] ^ (key ^ index * step ^ index >> shift ^ salt));
        }

        String constantValue = new String(chars);
        return new ConstantCallSite(MethodHandles.constant(String.class,
                constantValue));
    }

    /**
     * Slot 0: the first call links and caches the call site, and later calls only read the slot. A
     * failed link is cached as an error and rethrown on every call.
     */
    private static String wrapKey() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, indy(decoder(), MethodHandles.lookup(), "_",
                        MethodType.methodType(String.class), "\uc0a5\uc0b3\uc0a7\uc0b0", 7, 6, 10), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw thruskew(t);
        }
    }

    /**
     * The handle for a is resolved once into slot 1 and shared by all three string methods;
     * reflection failures are turned into LinkageErrors by cannotLink and cached.
     */
    private static MethodHandle decoder() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            MethodType argsumbl = MethodType.methodType(CallSite.class, MethodHandles.Lookup.class,
                    String.class, MethodType.class, String.class, int.class, int.class, int.class);
            try {
                linked = Linkage.keep(1, MethodHandles
                        .lookup()
                        .findStatic(ComponentYaml.class, "a", argsumbl), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.cannotLink(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * r[2] is the requested MethodType; a result that is not a CallSite, or whose target has
     * another type, is wrapped in BootstrapMethodError, while Errors pass through unchanged.
     */
    private static CallSite indy(MethodHandle b, Object... r) {
        try {
            Object _cs = b.invokeWithArguments(r);
            if (!(_cs instanceof CallSite))
                throw new ClassCastException();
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
     * The erased cast lets checked throwables escape undeclared; the method never returns.
     */
    private static <T extends Throwable> RuntimeException thruskew(
            Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Slot 2; the step, shift and factor must stay the ones its text was encoded with, or the key
     * comparison in convertNode stops matching.
     */
    private static String keyA() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, indy(decoder(), MethodHandles.lookup(), "_",
                        MethodType.methodType(String.class), "\uc01e\uc006\uc005\uc006\uc00e", 5, 3, 26), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw thruskew(t);
        }
    }

    /**
     * Slot 3, linked and cached the same way as keyA.
     */
    private static String keyB() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, indy(decoder(), MethodHandles.lookup(), "_",
                        MethodType.methodType(String.class), "\uc0d2\uc0ca\uc0dd\uc0df", 6, 3, 23), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw thruskew(t);
        }
    }

    // One slot per linked call site or handle; keeps the first result or linkage error.
    private static final class Linkage {
        /**
         * Four slots: wrapKey, the bootstrap handle, keyA and keyB.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first entry is stored; a thread that loses the race reads back and uses the
            // winner's entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on each call, so linking is never retried.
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
         * Returns a cause that is already a LinkageError; otherwise maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, defaulting
         * to IncompatibleClassChangeError, with the original cause or the exception itself
         * attached.
         */
        static LinkageError cannotLink(
                ReflectiveOperationException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LinkageError)
                return (LinkageError) cause;

            LinkageError err = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException)
                err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                err = new NoSuchFieldError(e.getMessage());

            err.initCause(cause != null ? cause : e);
            return err;
        }
    }
}

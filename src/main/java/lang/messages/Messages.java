/*
 * Loads YAML locale data into a flat map of keys to templates and renders each template as an
 * Adventure component through MiniMessage. The reload method reads the bundled resource for a
 * locale, or the fallback resource if that one is absent, and merges any file from the data
 * directory on top. It then replaces the contents of the shared messages map and recomputes the
 * cached prefix value. The render and send methods read that map without taking a lock, substitute
 * the prefix and the caller's placeholders as plain text, and then parse the result. Path pieces,
 * the key separator and the placeholder delimiters come from static accessors; each links a
 * constant call site once and caches it in its own slot of CallSiteLinkage.
 */
package lang.messages;

import com.velocitypowered.api.command.CommandSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.yaml.snakeyaml.Yaml;

/**
 * Loads localized MiniMessage templates from YAML locale files.
 *
 * <p>Lookup order per key:</p>
 * <ol>
 *   <li>Locale file in the data directory, overriding bundled keys</li>
 *   <li>Bundled resource for the locale</li>
 *   <li>Bundled fallback resource</li>
 *   <li>The raw key</li>
 * </ol>
 *
 * <p>Messages support:</p>
 * <ul>
 *   <li>MiniMessage tags.</li>
 *   <li>Placeholders, replaced string-wise before parsing.</li>
 *   <li>A prefix placeholder, resolved from the prefix key in the loaded locale.</li>
 * </ul>
 */
public final class Messages {

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Data directory; reload resolves the override file beneath it.
     */
    private final Path root;
    /**
     * Flattened templates for the current locale. The map is concurrent so render can read it from
     * any thread while reload, which holds the instance lock, replaces its contents.
     */
    private final Map<String, String> messages = new ConcurrentHashMap<>();
    /**
     * Last locale passed to reload. It is written before loading starts, so it changes even if
     * loading then throws.
     */
    private volatile String locale;
    /**
     * Value of the prefix key from the merged map, or empty when that key is absent; recomputed on
     * each reload.
     */
    private volatile String prefix = "";
    private static int stamp;

    static {
        stamp = (int) System.nanoTime();
    }

    /**
     * Loads the locale straight away, so construction fails with IOException if a locale file
     * cannot be read.
     */
    public Messages(Path dataDirectory, String locale) throws IOException {
        this.root = dataDirectory;
        this.locale = locale;
        reload(locale);
    }

    /**
     * Synchronized so two reloads cannot interleave their clear and putAll steps on the shared
     * map.
     */
    public synchronized void reload(String locale) throws IOException {
        this.locale = locale;
        // The returned map is always a mutable LinkedHashMap, even when empty, so disk entries can
        // be merged into it.
        Map<String, String> fromJar = loadResource(locale);
        // The override path is root, then the directory() segment, then the locale followed by
        // extension().
        Path override = root.resolve(directory()).resolve(locale + extension());
        if (Files.exists(override)) {
            Map<String, String> fromDisk = loadFile(override);
            // Disk keys replace bundled keys of the same name; bundled keys that are absent from
            // the file remain.
            fromJar.putAll(fromDisk);
        }

        // Clearing first drops keys that no longer exist in either source, for example after
        // switching locale.
        messages.clear();

        messages.putAll(fromJar);
        // Read after the merge, so a prefix defined in the disk file wins over the bundled one.
        prefix = messages.getOrDefault(prefixKey(), "");
    }

    /**
     * Same as render with no placeholders; only the prefix token is substituted.
     */
    public Component component(String key) {
        return render(key, Map.of());
    }

    public Component render(String key, Map<String, String> placeholders) {
        // A missing key is rendered as its own text, which is still parsed as MiniMessage.
        String template = messages.getOrDefault(key, key);
        // The prefix goes in first, so any placeholder tokens inside the prefix value are then
        // replaced by the caller's placeholders.
        template = template.replace(prefixPlaceholder(), prefix);
        // Substitution is plain text in map iteration order, with each key wrapped in
        // placeholderOpen() and placeholderClose(). A value that contains a token handled later is
        // replaced as well. Values are inserted before parsing, so any tags they contain are
        // interpreted.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String placeholder = entry.getKey();
            template = template.replace(
                    placeholderOpen() + placeholder + placeholderClose(),
                    entry.getValue());
        }
        // Parsing runs once, on the fully substituted text.
        return miniMessage.deserialize(template);
    }

    public void send(CommandSource source, String key) {
        // Renders with only the prefix substituted, then sends to the given source.
        source.sendMessage(component(key));
    }

    public void sendWithPlaceholders(CommandSource source, String key, Map<String, String> placeholders) {
        // Renders with the caller's placeholders, then sends to the given source.
        source.sendMessage(render(key, placeholders));
    }

    private Map<String, String> loadFile(Path path) throws IOException {
        // Reads the file as UTF-8 and closes it before returning the flattened map.
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return parseYaml(reader);
        }
    }

    private Map<String, String> loadResource(String locale) throws IOException {
        // The resource name is resourceFolder() followed by the locale and resourceExtension(),
        // looked up on this class's loader.
        String resourceName = resourceFolder() + locale + resourceExtension();
        InputStream stream = getClass().getClassLoader().getResourceAsStream(resourceName);
        // The fallback applies to the whole file. It is read only when the locale resource is
        // absent, and it does not fill keys missing from a locale resource that exists.
        if (stream == null) {
            // Fall back to the bundled default locale.
            stream = getClass().getClassLoader().getResourceAsStream(fallbackResource());
        }
        // With neither resource present, reload continues with an empty map, so only disk keys, or
        // else raw keys, are shown.
        if (stream == null) {
            return new LinkedHashMap<>();
        }
        // Closing the reader also closes the resource stream.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return parseYaml(reader);
        }
    }

    private Map<String, String> parseYaml(Reader reader) {
        Yaml yaml = new Yaml();
        // An empty document loads as null, which flatten ignores, giving an empty map.
        Object raw = yaml.load(reader);

        Map<String, String> flattened = new LinkedHashMap<>();
        // Starts with an empty prefix so that top-level keys are used as they are.
        flatten("", raw, flattened);
        return flattened;
    }

    @SuppressWarnings("unchecked")
    private void flatten(String prefix, Object node, Map<String, String> out) {
        // Nested maps become paths joined by keySeparator(). For example, a map a containing b: x
        // yields a key made of a, the separator and b, mapped to x.
        if (node instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : ((Map<Object, Object>) map).entrySet()) {
                // A blank prefix marks the top level, where the key is used without a separator.
                String key = prefix.isBlank() ? String.valueOf(entry.getKey())
                        : prefix + keySeparator() + entry.getKey();
                flatten(key, entry.getValue(), out);
            }
        } else if (node != null) {
            out.put(prefix, String.valueOf(node));
        }
    }

    // Decodes an encoded string constant into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) {
        // Each char is XORed with cipherKey, index times multiplier, index shifted right by shift,
        // and a seed equal to length times lengthFactor; the compound assignment keeps only the
        // low 16 bits. For example, a four-char input with lengthFactor 22 uses seed 88, and at
        // index 3 with multiplier 4 and shift 2 the index terms are 12 and 0.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int seed = length * lengthFactor;
        for (int index = 0; index < length; index++) {
            chars[index] ^= cipherKey ^ (index * multiplier) ^ (index >> shift) ^ seed;
        }
        String result = new String(chars);
        // Wraps the result as a no-argument handle that always returns that String, matching
        // noArgsType().
        return new ConstantCallSite(MethodHandles.constant(String.class, result));

    }
    /**
     * Computed once at class initialization from the hash of the binary class name, so renaming or
     * moving the class changes every string a produces. In that expression the addition is
     * evaluated before the XORs.
     */
    private static int cipherKey;
    static { cipherKey = 0x7F10 + 0x531D ^ 0xD63BC7C5 ^ Messages.class.getName().hashCode(); }

    /**
     * Slot 0 holds the file suffix for override files. Like every string accessor below, it links
     * once through site, stores the result via keep, then invokes the cached target.
     */
    private static String extension() {
        // Fast path: a cached linkage, including a cached failure, skips linking entirely.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Racing threads may both link, but keep lets only the first result into the slot
                // and hands that one back to everyone.
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua8db\ua888\ua890\ua895", 4, 2, 22), null);
            } catch (LinkageError error) {
                // A linkage failure is cached, so every later call rethrows the same error.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // The String cast fixes the type invokeExact expects as returning String with no
            // arguments. It must match the target's type exactly, or the call throws.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, without wrapping it.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to a, found by name and bootstrapType(), so changing a's signature
     * breaks this lookup.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Messages.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to a LinkageError so they fit the same cache.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must list a's parameters exactly: Lookup, name, type, the encoded text and the three
        // ints.
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class });
    }

    private static MethodType noArgsType() {

        // Type every linked site must have; site compares it with the target's actual type.
        return MethodType.methodType(String.class, new Class[0]);
    }

    // Per-slot cache of linked call sites and handles, remembering linkage failures.
    private static final class CallSiteLinkage {

        /**
         * One slot per accessor, indices 0 to 10, all in use; another accessor would need a larger
         * array.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);

        /**
         * Only one of value and error is meaningful: get throws error when it is set, and
         * otherwise returns value.
         */
        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first writer win, and the slot's current holder is returned, so
         * all callers share one linkage per slot.
         */
        private static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            CallSiteLinkage linkage = new CallSiteLinkage(value, error);
            cells.compareAndSet(slot, null, linkage);
            return cells.get(slot);
        }

        private Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the lookup, name, type and extra arguments. It then checks that
         * the result is a CallSite whose target type equals arguments[2], which is the requested
         * MethodType.
         */
        private static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object created = bootstrap.invokeWithArguments(arguments);
                if (!(created instanceof CallSite callSite)) {
                    throw new ClassCastException();
                }
                MethodType expected = (MethodType) arguments[2];
                MethodType actual = callSite.getTarget().type();
                if (!actual.equals(expected)) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object created = bootstrap.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(created);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns the cause if it is already a LinkageError. Otherwise it picks an error type by
         * exception kind, defaulting to IncompatibleClassChangeError, and attaches the cause or,
         * when there is none, the exception itself.
         */
        private static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError linkageError) {
                return linkageError;
            }
            LinkageError created = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                created = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                created = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                created = new NoSuchFieldError(exception.getMessage());
            }
            created.initCause(exception.getCause() == null ? exception : exception.getCause());
            return created;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The method is declared to return RuntimeException so callers can write throw
            // pass(...), but it never returns normally. T is inferred unchecked, so checked
            // exceptions escape undeclared.
            throw (T) thrown;
        }
    }

    /**
     * Slot 2; the directory segment between the data directory and the override file.
     */
    private static String directory() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua8e8\ua8e1\ua8f4\ua8f5\ua8e0\ua8e7\ua8e6\ua8f1", 1, 4, 5), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 3; the key looked up in the merged map to obtain the prefix value.
     */
    private static String prefixKey() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua889\ua885\ua880\ua8b5\ua8a8\ua8c7", 14, 3, 14), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4; the token that render replaces with the prefix value.
     */
    private static String prefixPlaceholder() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua878\ua82c\ua82d\ua83b\ua83f\ua831\ua823\ua87f", 1, 4, 30), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5; text placed after a placeholder name to form its token.
     */
    private static String placeholderClose() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua89a", 5, 4, 18), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6; text placed before a placeholder name to form its token.
     */
    private static String placeholderOpen() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua88a", 11, 6, 2), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7; suffix appended to bundled resource names.
     */
    private static String resourceExtension() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua88b\ua8d2\ua8d4\ua8e3", 14, 3, 2), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8; folder prepended to bundled resource names.
     */
    private static String resourceFolder() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua821\ua82d\ua837\ua833\ua83d\ua83f\ua831\ua823\ua843", 4, 5, 25), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9; full name of the resource read when the locale resource is absent.
     */
    private static String fallbackResource() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua970\ua979\ua96c\ua96d\ua978\ua97f\ua97e\ua969\ua93a\ua971\ua979\ua949\ua944\ua943\ua93d\ua96b\ua961\ua961", 1, 4, 24), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10; joins parent and child keys in flatten.
     */
    private static String keySeparator() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\ua89d", 8, 3, 30), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}

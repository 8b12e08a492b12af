/*
 * Loads message templates from YAML into a flat key-to-text map and turns them into Adventure
 * components for Bukkit command senders. reload reads a bundled classpath resource, or a fallback
 * resource if that is missing, then overlays a file under the data directory when one exists. It
 * swaps the result into the shared map and caches the prefix entry. format looks up a key, inserts
 * the prefix and caller placeholders, and parses the text with MiniMessage. Each string constant
 * comes from a private static getter that builds a constant call site through bootstrap method a
 * once, then caches it or its linking error in a LinkageCell slot.
 */
package app.locale;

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
import org.bukkit.command.CommandSender;

public final class LocaleMessages {

    // Bootstrap that XOR-decodes an encoded string into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType methodType, String encodedValue, int keyMultiplier, int shiftBits, int saltFactor) {
      char[] decodedValue = encodedValue.toCharArray();
      // For the call in fileExtension the encoded string has 4 chars and saltFactor is 19, so
      // computedSalt is 4 * 19 = 76 and is mixed into every char.
      int computedSalt = decodedValue.length * saltFactor;
      for (int i = 0; i < decodedValue.length; i++) {
        // The compound XOR on a char keeps only the low 16 bits of the int key, so each result
        // stays a valid char. Position i changes the key through both i * keyMultiplier and i >>
        // shiftBits.
        decodedValue[i] ^= xorKey ^ (i * keyMultiplier) ^ (i >> shiftBits) ^ computedSalt;
      }
      String callSiteValue = new String(decodedValue);
      // The call site always returns this one decoded String and takes no arguments, which matches
      // noArgsType.
      MethodHandle constantValue = MethodHandles.constant(String.class, callSiteValue);
      return new ConstantCallSite(constantValue);
    }

    /**
     * Because + binds tighter than ^, the two literals are added first and the sum is then XORed
     * with the hex constant and the class-name hash. The key therefore depends on the class's
     * fully qualified name.
     */
    private static int xorKey = 29968 + 27749 ^ 0x821f2bd7 ^ LocaleMessages.class.getName().hashCode();

    private static int salt = (int) System.nanoTime();

    // Per-slot cache of linked call sites and handles, or the error that linking raised.
    private static final class LinkageCell {
        /**
         * There are 11 slots, indexed 0 to 10, one for each static getter below. Slot 1 holds the
         * bootstrap handle and the other slots hold call sites.
         */
        static final AtomicReferenceArray<LinkageCell> CELLS = new AtomicReferenceArray<>(11);
        final Object ref;
        final LinkageError err;

        LinkageCell(Object ref, LinkageError err) {
            this.ref = ref;
            this.err = err;
        }

        /**
         * Only the first writer into an empty slot wins. Losing racers read back the stored cell,
         * so every thread sees the same site or the same cached error.
         */
        static LinkageCell keep(int i, Object ref, LinkageError err) {
            CELLS.compareAndSet(i, null, new LinkageCell(ref, err));
            return CELLS.get(i);
        }

        /**
         * A cached linkage failure is rethrown on every later access instead of retrying the link.
         */
        Object get() {
            if (err != null) throw err;
            return ref;
        }

        /**
         * Errors raised by the bootstrap pass through unchanged and any other throwable is wrapped
         * in BootstrapMethodError. The result must be a CallSite whose target type equals args[2],
         * the requested MethodType, or linking fails.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object site = bsm.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 ||
                    bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(
                    bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError found as the cause is returned as-is. Otherwise the exception type picks
         * the error, because the last matching instanceof overrides the
         * IncompatibleClassChangeError default. The new error's cause is the original cause, or
         * the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked throwables propagate
         * undeclared. The RuntimeException return type exists only so callers can write throw
         * pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final Path dataDir;
    /**
     * This map is read by format without locking. Each value written into it is non-null because
     * flatten skips null values and stringifies the rest.
     */
    private final Map<String, String> messages = new ConcurrentHashMap<>();
    /**
     * Until the first reload completes, or when no prefix entry exists, the prefix is empty.
     */
    private volatile String prefix = "";
    private volatile String locale;

    public LocaleMessages(Path dataDir, String locale) throws IOException {
        this.dataDir = dataDir;
        this.locale = locale;
        this.reload(locale);
    }

    /**
     * Synchronized so that overlapping reloads cannot interleave their clear and putAll steps.
     */
    public synchronized void reload(String locale) throws IOException {
        this.locale = locale;
        // The bundled map comes first so that putAll from the data-directory file overrides
        // matching keys. For example, a bundled value "a" under some key is replaced by "b" if the
        // file defines that key. The map must be mutable, and loadResource and parseYaml both
        // return a LinkedHashMap.
        Map<String, String> loaded = this.loadResource(locale);
        // The path is dataDir, then the localeDirectory() segment, then the locale name joined
        // with fileExtension().
        Path localePath = this.dataDir.resolve(LocaleMessages.localeDirectory()).resolve(locale + LocaleMessages.fileExtension());
        if (Files.exists(localePath)) loaded.putAll(this.readFile(localePath));
        this.messages.clear();
        this.messages.putAll(loaded);
        // The prefix is cached once per reload, so format does not look it up on every call.
        this.prefix = this.messages.getOrDefault(LocaleMessages.prefixKey(), "");
    }

    public Component format(String key, Map<String, String> placeholders) {
        // An unknown key falls back to the key text itself, so nothing is null. The prefix
        // placeholder is replaced before caller placeholders are inserted, so a placeholder value
        // that contains the prefix token stays literal.
        String raw = this.messages.getOrDefault(key, key).replace(LocaleMessages.prefixPlaceholder(), this.prefix);
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            // Given the map {"count": "3"}, every placeholderOpen() + "count" + placeholderClose()
            // becomes "3". Values go in before MiniMessage parsing, so any tags inside them are
            // parsed too. Entries are applied in the map's iteration order.
            raw = raw.replace(LocaleMessages.placeholderOpen() + e.getKey() + LocaleMessages.placeholderClose(), e.getValue());
        }
        return this.miniMessage.deserialize(raw);
    }

    public void send(CommandSender sender, String key) {
        // Map.of() supplies no placeholders, so only the prefix token is substituted.
        this.sendFormatted(sender, key, Map.of());
    }

    public void sendFormatted(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(this.format(key, placeholders));
    }

    private Map<String, String> readFile(Path path) throws IOException {
        // The file is decoded as UTF-8 and the reader is closed even if parsing fails.
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return this.parseYaml(reader);
        }
    }

    private Map<String, String> loadResource(String locale) throws IOException {
        // The classpath path is resourcePrefix() + locale + resourceSuffix(). It is resolved
        // through this class's class loader.
        String resourcePath = LocaleMessages.resourcePrefix() + locale + LocaleMessages.resourceSuffix();
        InputStream stream = LocaleMessages.class.getClassLoader().getResourceAsStream(resourcePath);
        if (stream == null) stream = LocaleMessages.class.getClassLoader().getResourceAsStream(LocaleMessages.fallbackResource());
        // With neither resource present an empty mutable map is returned, so reload falls back to
        // the data-directory file alone.
        if (stream == null) return new LinkedHashMap<>();
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return this.parseYaml(reader);
        }
    }

    private Map<String, String> parseYaml(Reader reader) {
        Yaml yaml = new Yaml();
        // An empty YAML document loads as null, which flatten ignores, so the result is an empty
        // map.
        Object data = yaml.load(reader);
        Map<String, String> output = new LinkedHashMap<>();
        // Starting with an empty prefix makes top-level map keys be used without a separator. A
        // top-level scalar would be stored under the empty key.
        this.flatten("", data, output);
        return output;
    }

    private void flatten(String prefix, Object value, Map<String, String> output) {
        if (value instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) value;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Nested keys are joined with keySeparator(). For example, the YAML {a: {b: x}}
                // yields the key "a" + separator + "b" with the value "x". isBlank also treats an
                // all-whitespace prefix as top level.
                String key = prefix.isBlank() ? String.valueOf(entry.getKey()) : prefix + LocaleMessages.keySeparator() + entry.getKey();
                this.flatten(key, entry.getValue(), output);
            }
            return;
        }
        if (value == null) return;
        // Non-map values such as numbers or lists are stored via String.valueOf, so a list becomes
        // its toString form. A later duplicate key overwrites an earlier one.
        output.put(prefix, String.valueOf(value));
    }
    private static String fileExtension() {
        LinkageCell cell = LinkageCell.CELLS.get(0);
        if (cell == null) {
            try {
                // Slot 0 is filled on first use. Any LinkageError from linking is cached in the
                // same slot so that later calls fail the same way.
                cell = LinkageCell.keep(0, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u7631\u7661\u767d\u7667", 7, 1, 19), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the (String) cast and the empty argument list to match the target
            // type ()String exactly.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // Any throwable from the invocation is rethrown unchanged through pass.
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.CELLS.get(1);
        if (cell == null) {
            try {
                // Resolves static method a with the seven-parameter bootstrap signature. The
                // shared handle is used by every call site in the getters.
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(LocaleMessages.class, "a", LocaleMessages.bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are converted to the matching LinkageError before
                // caching.
                cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                cell = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        // The parameter order must match a exactly, or findStatic fails: Lookup, name, type,
        // encoded string, then three int parameters.
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType noArgsType() {
        Class<?>[] types = new Class<?>[0];
        // Every getter's call site has this type, and site rejects any target whose type differs.
        return MethodType.methodType(String.class, types);
    }

    private static String localeDirectory() {
        LinkageCell cell = LinkageCell.CELLS.get(2);
        if (cell == null) {
            try {
                // This getter follows the same pattern as fileExtension but uses slot 2 and its
                // own decoding parameters.
                cell = LinkageCell.keep(2, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u76ee\u76ea\u76e8\u76d4\u76d2\u76d8\u76ae\u76a4", 12, 3, 26), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String prefixKey() {
        LinkageCell cell = LinkageCell.CELLS.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u7625\u7629\u762c\u7619\u7604\u766b", 14, 4, 1), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String prefixPlaceholder() {
        LinkageCell cell = LinkageCell.CELLS.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u761e\u7641\u765d\u7640\u7675\u7660\u767f\u7658", 10, 5, 13), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String placeholderClose() {
        LinkageCell cell = LinkageCell.CELLS.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u7665", 13, 2, 19), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String placeholderOpen() {
        LinkageCell cell = LinkageCell.CELLS.get(6);
        if (cell == null) {
            try {
                // Slots 5 and 6 supply the closing and opening parts that format wraps around each
                // placeholder name.
                cell = LinkageCell.keep(6, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u7670", 3, 6, 6), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String resourceSuffix() {
        LinkageCell cell = LinkageCell.CELLS.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u7635\u7661\u7670\u767e", 3, 3, 18), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String resourcePrefix() {
        LinkageCell cell = LinkageCell.CELLS.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u76f8\u76fb\u76f0\u76c7\u76d9\u76c4\u76b3\u76aa\u76e0", 11, 2, 22), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String fallbackResource() {
        LinkageCell cell = LinkageCell.CELLS.get(9);
        if (cell == null) {
            try {
                // This resource name is tried only when the locale-specific resource cannot be
                // found.
                cell = LinkageCell.keep(9, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u7608\u7609\u7604\u760d\u7620\u762f\u7636\u7629\u7603\u7650\u7650\u7658\u765d\u7642\u7634\u769a\u769a\u7692", 9, 3, 3), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static String keySeparator() {
        LinkageCell cell = LinkageCell.CELLS.get(10);
        if (cell == null) {
            try {
                // Slot 10 is the last index of the 11-slot array.
                cell = LinkageCell.keep(10, LinkageCell.site(LocaleMessages.bootstrapHandle(), MethodHandles.lookup(), "_", LocaleMessages.noArgsType(), "\u767a", 5, 1, 7), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
}

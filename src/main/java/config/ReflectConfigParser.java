/*
 * Parses a line-based file into two name-keyed maps of key-to-class lists, one for constructor
 * keys and one for field keys. Reading happens once, in the constructor, and the accessors only
 * query the resulting maps. Both maps keep file order.
 */
package config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import model.Resource;

/**
 * Reads lines "name; key=class; field-key=class; ...". For each name it keeps the classes per key:
 * keys starting with "field-" (prefix dropped) in fieldEntries, the others in constructorEntries.
 * Blank lines and lines starting with '#' are skipped.
 */
public class ReflectConfigParser implements Resource {
    /**
     * The check is case-sensitive, so "Field-x" stays a constructor key.
     */
    private static final String FIELD_PREFIX = "field-";

    /**
     * Every parsed name gets an entry here, even with no constructor keys, which makes this map's
     * key set the full list of names.
     */
    private final Map<String, Map<String, List<String>>> constructors = new LinkedHashMap<>();
    /**
     * A name appears here only if it has at least one field key.
     */
    private final Map<String, Map<String, List<String>>> fields = new LinkedHashMap<>();

    public ReflectConfigParser() {
    }

    /**
     * The file stream is closed after reading. The InputStream constructor leaves closing to its
     * caller.
     */
    public ReflectConfigParser(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            read(in);
        }
    }

    public ReflectConfigParser(InputStream in) throws IOException {
        read(in);
    }

    private void read(InputStream in) throws IOException {
        // Input is always decoded as UTF-8. The reader is not closed, so a caller-supplied stream
        // stays open.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            String[] parts = trimmed.split(";");
            String name = parts[0].trim();
            // A line such as "Foo" alone still registers Foo with an empty map, so names() lists
            // it.
            constructors.computeIfAbsent(name, k -> new LinkedHashMap<>());
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = parts[i].substring(0, eq).trim();
                // Each part is split at the first '=', so "k=a=b" gives key k and value "a=b".
                String value = parts[i].substring(eq + 1).trim();
                Map<String, Map<String, List<String>>> target = constructors;
                if (key.startsWith(FIELD_PREFIX)) {
                    target = fields;
                    key = key.substring(FIELD_PREFIX.length());
                }
                // Repeated keys accumulate: "Foo; k=A; k=B" maps k to [A, B]. Lines with the same
                // name merge into one entry.
                target.computeIfAbsent(name, k -> new LinkedHashMap<>())
                        .computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
    }

    public Iterable<String> names() {
        // Returns a copy, so the caller cannot change the parser's name set.
        return new ArrayList<>(constructors.keySet());
    }

    /** null when the name has no such entries. */
    public Map<String, List<String>> constructorEntries(String name) {
        Map<String, List<String>> entries = constructors.get(name);
        // Returns null both for an unknown name and for a name with no constructor keys.
        return entries == null || entries.isEmpty() ? null : entries;
    }

    public Map<String, List<String>> fieldEntries(String name) {
        // Returns null for a name without field keys. Otherwise it returns the parser's own inner
        // map, not a copy.
        return fields.get(name);
    }
}

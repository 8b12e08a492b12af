/*
 * Builds a case-insensitive key-to-text table from a UTF-8 text source, either a file path or a
 * stream, and then serves lookups and evictions from it. Loading happens only in the constructors;
 * after that the map only shrinks through evict.
 */
package app.callsite2;

import app.config.ConfigEntry;
import app.text4.TextStore;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A TextStore read from lines "text key key ...": each key (compared without case) maps to the
 * line's first word. Blank lines and lines starting with '#' are skipped.
 */
public class CallSiteLinker implements TextStore {
    /**
     * A concurrent map, so lookups and evictions can run from several threads after loading.
     */
    private final Map<String, ConfigEntry> entries = new ConcurrentHashMap<>();

    public CallSiteLinker() {
    }

    public CallSiteLinker(String path) throws IOException {
        // This constructor opens the file and closes it itself; the stream constructor leaves
        // closing the stream to its caller.
        try (InputStream in = new FileInputStream(path)) {
            read(in);
        }
    }

    public CallSiteLinker(InputStream in) throws IOException {
        read(in);
    }

    private void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            // The line "hello Greet HI" maps the keys "greet" and "hi" to an entry with text
            // "hello". A one-word line adds nothing, and a key repeated on a later line takes that
            // line's text.
            String[] words = trimmed.split("\\s+");
            for (int i = 1; i < words.length; i++) {
                // Locale.ROOT keeps lower-casing the same whatever the default locale is.
                String key = words[i].toLowerCase(Locale.ROOT);
                entries.put(key, new ConfigEntry(key, words[0]));
            }
        }
    }

    @Override
    public ConfigEntry findEntry(String key) {
        // An unknown key returns null.
        return entries.get(key.toLowerCase(Locale.ROOT));
    }

    @Override
    public void evict(String key) {
        entries.remove(key.toLowerCase(Locale.ROOT));
    }
}

/*
 * Builds a KeyRing from three 32-byte keys, resolving each in turn from an environment variable,
 * an inline config value, an existing key file, or a freshly generated random key. A generated key
 * is stored either in an existing keyring file or in a new standalone file. loadKeyringFrom drives
 * three resolveKey calls, which share decodeKey for hex and base64 input and the file helpers for
 * reading, writing and narrowing permissions. Every name, label and message fragment the logic
 * uses comes from a textN method, which links a constant call site through the bootstrap method a
 * and keeps the first result in a shared 32-slot array.
 */
package app.keyring;

import crypto.EncryptionConfig;

import exception.AppException;

import app.keys.KeyRing;

import secrets.SecretBytes;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Resolves key env variables and creates files if none found
 */
public final class KeyringLoader {
    /**
     * Every accepted or generated key has exactly this many bytes; decodeKey rejects any other
     * decoded length, and treats input as hex when its length is twice this value, 64 characters.
     */
    private static final int KEY_LENGTH = 32; // 32 bytes = 256 bits //

    /**
     * A single generator, created in the static initializer, fills every generated key for all
     * instances.
     */
    private static final SecureRandom random;
    private static int initNanos;
    /**
     * Since + binds tighter than ^, the first term is 6062, which is then mixed with a constant
     * and the hash of the fully qualified class name. Renaming or moving the class therefore
     * changes this value, and with it the text that every textN method yields.
     */
    private static int cipherKey = 5753 + 309 ^ 0x43b5345b ^ KeyringLoader.class.getName().hashCode();

    static {
        initNanos = (int) System.nanoTime();
        random = new SecureRandom();
    }

    /**
     * Loads all three keys from environment variables, inline config values, key files, or generates random keys.
     * Reads key file paths from the provided config.
     */
    public KeyRing loadKeyring(EncryptionConfig config) {
        // A null keyring path means a generated key is never merged into a keyring file; it goes
        // to the configured standalone file instead, if one is set.
        return loadKeyringFrom(config, null);
    }

    /**
     * Loads all three keys. If a key is missing but the keyring file already
     * exists, the key is written to that file instead of creating a separate
     * file. If no keyring file exists, separate key files are created.
     */
    public KeyRing loadKeyringFrom(EncryptionConfig config, Path keyringPath) {
        // Assigning the three core keys
        byte[] masterKeyBytes = resolveKey(text0(), config.masterKey(), config.keyFile(), keyringPath, text1());
        // siblingPath returns null for a null config.keyFile(), and resolveKey accepts a null
        // path.
        byte[] indexKeyBytes = resolveKey(text2(), config.indexKey(), siblingPath(config.keyFile(), text3()), keyringPath, text4());
        // The sync key's fallback file sits beside config.keyFile() under the name from text6(),
        // just as the index key's uses text3(). All three calls share one keyringPath, so each
        // generated key is written to that file in its own read-modify-write.
        byte[] syncKeyBytes = resolveKey(text5(), config.syncKey(), siblingPath(config.keyFile(), text6()), keyringPath, text7());
        // The active key id is passed through from config unchanged, and the raw arrays are
        // wrapped in SecretBytes; this method keeps no other reference to them.
        return new KeyRing(config.activeKeyId(), new SecretBytes(masterKeyBytes), new SecretBytes(indexKeyBytes), new SecretBytes(syncKeyBytes));
    }

    /**
     * Resolves a single key using priority order:
     *   1. Environment variable
     *   2. Inline value (hex or base64)
     *   3. Key file on disk
     *   4. Generate a new key; if keyringFile exists, write it into that file,
     *      otherwise create a standalone key file
     *
     * @param envVarName  env var name to check
     * @param inlineValue inline key value from config (may be null)
     * @param keyFilePath key file path from config (may be null)
     * @param keyringFile main keyring data file (may be null)
     * @param entryName   entry name for the key in the keyring file
     */
    private byte[] resolveKey(String envVarName, String inlineValue, Path keyFilePath, Path keyringFile, String entryName) {
        // Step 1: environment variable
        String fromEnv = System.getenv(envVarName);
        // isBlank makes an empty or whitespace-only variable count as unset, so it falls through
        // to the inline value rather than failing in decodeKey.
        if (fromEnv != null && !fromEnv.isBlank()) {
            // The variable's name serves as the source label in decode errors. A value that cannot
            // be decoded, or is not 32 bytes, throws here and the later sources are not tried.
            return decodeKey(fromEnv, envVarName);
        }

        // Step 2: inline config value
        if (inlineValue != null && !inlineValue.isBlank()) {
            // The source label is text8() followed by entryName, so decode errors name the keyring
            // entry rather than a variable.
            return decodeKey(inlineValue, text8() + entryName);
        }

        // Step 3: existing key file
        if (keyFilePath != null && Files.isRegularFile(keyFilePath)) {
            // isRegularFile is false for a missing path and for a directory. A directory here
            // therefore falls through to generation, where writeNewKeyFile's CREATE_NEW fails on
            // the existing path and throws.
            return readKeyFile(keyFilePath);
        }

        // Step 4: generate a new random key
        byte[] generated = new byte[KEY_LENGTH];
        // Fills all 32 bytes from the shared SecureRandom.
        random.nextBytes(generated);
        // 32 bytes encode to 44 base64 characters: eleven 4-character groups, the last ending in
        // one '=' pad. decodeKey later reads this back through its base64 branch, because 44 is
        // not the hex length of 64.
        String encoded = Base64.getEncoder().encodeToString(generated);

        // Decision: update existing keyring or create standalone file
        if (keyringFile != null && Files.isRegularFile(keyringFile)) {
            // An existing keyring file takes priority over keyFilePath, so no standalone file is
            // created in that case even when keyFilePath is set.
            updateKeyFile(keyringFile, entryName, encoded);
        } else if (keyFilePath != null) {
            // Reached only when no keyring file exists. If keyFilePath is also null, neither
            // branch runs and the generated key is returned without being written anywhere.
            writeNewKeyFile(keyFilePath, generated, encoded);
        }
        // A generated key that cannot be stored is not returned: both writers throw instead.
        return generated;
    }

    /**
     * Writes a new key to a standalone file on disk.
     */
    private static void writeNewKeyFile(Path path, byte[] keyBytes, String encoded) {
        try {
            // A bare file name has no parent, so no directory is created and the file lands in the
            // working directory.
            Path parent = path.getParent();
            if (parent != null) {
                // createDirectories does nothing when the directories already exist.
                Files.createDirectories(parent);
            }
            // If anything already exists at the path, CREATE_NEW makes this fail with
            // FileAlreadyExistsException, an IOException, so an existing key file is never
            // overwritten.
            Files.writeString(path, encoded, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            // Runs after the content is written. restrictPermissions swallows its own failures, so
            // on a filesystem without POSIX permissions the file is still kept.
            restrictPermissions(path);
        } catch (IOException e) {
            // keyBytes is the caller's generated array. It is zeroed in place before the throw,
            // since resolveKey will not return it.
            Arrays.fill(keyBytes, (byte) 0);
            // Only the file name, not the full path, goes into the message; the IOException is
            // kept as the cause.
            throw new AppException(text9() + path.getFileName(), e);
        }
    }

    /**
     * Appends or updates a key entry in the main keyring file
     * by plain text replacement.
     */
    private static synchronized void updateKeyFile(Path keyringFile, String fieldName, String base64Key) {
        // static synchronized locks on KeyringLoader.class, so within one JVM the read, patch and
        // write of concurrent calls never interleave; other processes are not excluded.
        try {
            // The whole file is read into memory, and the later write replaces it entirely.
            String content = Files.readString(keyringFile, StandardCharsets.UTF_8);
            // Patch the content in place if the marker is present, otherwise append
            if (content.contains(text10())) {
                // searchFor is the entry for fieldName framed by text12 and text11. The
                // replacement frames the same field plus the new base64 key with text15, text14
                // and text13.
                String searchFor = text12() + fieldName + text11();
                String replaceWith = text15() + fieldName + text14() + base64Key + text13();
                if (content.contains(searchFor)) {
                    // String.replace substitutes every occurrence, not just the first.
                    content = content.replace(searchFor, replaceWith);
                } else if (!content.contains(text17() + fieldName + text16())) {
                    // Inserts a new entry at every occurrence of the text18 anchor. If the entry
                    // already exists in the text17/text16 form, no branch changes the content, so
                    // the file is rewritten as read and the new key is not recorded in it.
                    content = content.replace(text18(), text21() + fieldName + text20() + base64Key + text19());
                }
            } else {
                // Without the text10 marker, the entry is appended after the existing text.
                content = content + text24() + fieldName + text23() + base64Key + text22();
            }
            // With no open options, writeString creates or truncates the file and writes the full
            // text.
            Files.writeString(keyringFile, content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Uses the same text9 prefix as writeNewKeyFile's failure message.
            throw new AppException(text9() + keyringFile.getFileName(), e);
        }
    }

    /**
     * Narrows permissions first, then decodes the file content using the file name as the source
     * label. A decode failure surfaces as decodeKey's AppException, not as the read-failure one
     * below.
     */
    private static byte[] readKeyFile(Path keyFilePath) {
        // Runs on every read, so an existing key file with broader permissions is narrowed to
        // owner read and write each time it is loaded.
        restrictPermissions(keyFilePath);
        try {
            String encoded = Files.readString(keyFilePath, StandardCharsets.UTF_8).trim();
            return decodeKey(encoded, keyFilePath.getFileName().toString());
        } catch (IOException e) {
            // Only I/O failures reach this handler; the message combines the text25 prefix with
            // the file name.
            throw new AppException(text25() + keyFilePath.getFileName(), e);
        }
    }

    private static byte[] createKeyFile(Path keyFilePath) {
        byte[] generated = new byte[KEY_LENGTH];
        random.nextBytes(generated);
        String encoded = Base64.getEncoder().encodeToString(generated);
        try {
            Path parent = keyFilePath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(keyFilePath, encoded, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            restrictPermissions(keyFilePath);
            return generated;
        } catch (FileAlreadyExistsException e) {
            Arrays.fill(generated, (byte) 0);
            return readKeyFile(keyFilePath);
        } catch (IOException e) {
            Arrays.fill(generated, (byte) 0);
            throw new AppException(text26() + keyFilePath.getFileName(), e);
        }
    }

    /**
     * Returns siblingName in keyFilePath's directory: /etc/app/master.key with name k gives
     * /etc/app/k. A null keyFilePath gives null, and a bare name with no parent gives a path
     * relative to the working directory.
     */
    private static Path siblingPath(Path keyFilePath, String siblingName) {
        if (keyFilePath == null) {
            return null;
        }
        Path parent = keyFilePath.getParent();
        return parent == null ? Path.of(siblingName) : parent.resolve(siblingName);
    }

    /**
     * Decodes a key from base64 or hex encoding, validates it is exactly 32 bytes.
     */
    private static byte[] decodeKey(String value, String source) {
        // Whitespace around the value, from an env var, config or file, is dropped before the
        // length test, so 64 hex digits followed by a newline are still recognised as hex.
        String trimmed = value.trim();
        byte[] decoded;
        try {
            // Text of hex length is tried as hex first; otherwise base64 is tried, and hex only
            // when base64 rejects the text. The length check applies to whichever succeeds.
            decoded = trimmed.length() == KEY_LENGTH * 2
                    ? HexFormat.of().parseHex(trimmed.toLowerCase(Locale.ROOT))
                    : Base64.getDecoder().decode(trimmed);
        } catch (IllegalArgumentException base64Error) {
            // Reached when base64 rejects the text, or when the 64-character hex parse itself
            // failed; in the second case this retry fails too. A 64-character base64 string, which
            // would decode to 48 bytes, is therefore never tried as base64 and is reported as
            // undecodable.
            try {
                decoded = HexFormat.of().parseHex(trimmed.toLowerCase(Locale.ROOT));
            } catch (IllegalArgumentException hexError) {
                // The message is text28, the source and text27; neither the rejected text nor a
                // cause is included.
                throw new AppException(text28() + source + text27());
            }
        }
        // Example: hex text of 62 digits skips the hex branch. Every hex digit is a base64
        // character, so base64 may accept it and yield 46 bytes, which fails here rather than in
        // parsing.
        if (decoded.length != KEY_LENGTH) {
            // The wrong-length bytes are zeroed before throwing, since no caller receives them.
            Arrays.fill(decoded, (byte) 0);
            throw new AppException(text30() + source + text29());
        }
        return decoded;
    }

    /**
     * Sets owner read and write only (mode 0600), replacing all existing permission bits. Any
     * failure is ignored, so callers never learn whether the change took effect.
     */
    private static void restrictPermissions(Path path) {
        try {
            Files.setPosixFilePermissions(path, Set.of(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE));
        } catch (UnsupportedOperationException | IOException ignored) {
            // Not supported or not permitted on this filesystem
        }
    }

    /**
     * Bootstrap method whose signature must match bootstrapType. Each character of encoded is
     * XORed with cipherKey, its index times multiplier, its index shifted right by shift, and k.
     * The result is returned as a ConstantCallSite whose target always yields that string.
     * Example: a 10-character input with lengthFactor 3 gives k = 30, and at index 5 with
     * multiplier 2 and shift 2 the index terms are 10 and 1.
     */
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int lengthFactor) { // string decryption
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        // k depends only on the length, so it is the same at every position.
        int k = len * lengthFactor;
        for (int i = 0; i < len; i++) {
            // * and >> bind tighter than ^. The compound assignment narrows the int result back to
            // char, keeping its low 16 bits.
            chars[i] ^= cipherKey ^ i * multiplier ^ (i >> shift) ^ k;
        }
        String s = new String(chars);
        // MethodHandles.constant gives a handle of type ()String, which CallSiteLinkage.site
        // checks against the requested call type.
        return new ConstantCallSite(MethodHandles.constant(String.class, s));
    }

    /**
     * Returns the slot-0 string, which loadKeyringFrom uses as the master key's environment
     * variable name. The first call links a call site through bootstrapHandle and stores it with
     * CallSiteLinkage.keep; later calls reuse the stored site or rethrow the stored error.
     */
    private static String text0() {
        // Slots are fixed per method: 0 here, 1 for bootstrapHandle, and 2 to 31 for text1 to
        // text30, which fills the 32-cell array exactly.
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        // Threads racing here may each link a site, but keep stores only the first one and hands
        // it to all of them.
        if (cell == null) {
            try {
                // The arguments after bootstrapHandle become a's parameters in order: lookup,
                // name, call type, encoded text, multiplier, shift and length factor.
                cell = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2310\u230d\u2316\u2311\u230e\u2302\u2300\u2303\u232f\u2339\u2339\u232f\u2334\u2321\u233a\u2333\u2358\u2352\u2342",
                        4, 3, 20), null);
            } catch (LinkageError e) {
                // A linkage failure is stored as well, so every later call rethrows the same error
                // instead of retrying.
                cell = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact requires the call to match ()String exactly, which the (String) cast and
            // the empty argument list provide; site has already checked that the target has this
            // type.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows t unchanged, including checked throwables; the throw keyword is only
            // there for flow analysis.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Looks up a once and stores the handle in slot 1, which every textN method shares.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        if (cell == null) {
            try {
                // findStatic needs the name and bootstrapType to match a exactly; a mismatch
                // raises NoSuchMethodException, which failure converts.
                cell = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(KeyringLoader.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure turns the reflective exception into a LinkageError so it can be stored
                // and rethrown like other linkage failures.
                cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(1, null, e);
            }
        }
        // Throws the stored error if the lookup failed.
        return (MethodHandle) cell.get();
    }

    /**
     * Must list a's parameters in order; changing a's signature without updating this breaks the
     * lookup in bootstrapHandle.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type of every linked call site: no arguments, returning String.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Supplies the master key's entry name in the keyring file, using text0's linking pattern on
     * slot 2.
     */
    private static String text1() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2292\u2290\u2290\u22a1\u22a2\u22cb\u2286\u22f6\u22eb\u22f9", 14, 3, 21), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The index key's environment variable name, slot 3.
     */
    private static String text2() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u233a\u232f\u232c\u2313\u2304\u2300\u237a\u2361\u2344\u235e\u234d\u23bb\u23ae\u23bf\u238c\u2384\u23fe\u23ee",
                        12, 6, 19), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The file name placed beside config.keyFile() for the index key, slot 4.
     */
    private static String text3() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u22a5\u22a5\u22a6\u22bc\u22a8\u22c1\u228d\u2298\u228d", 7, 6, 25), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The index key's keyring entry name, slot 5.
     */
    private static String text4() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u220c\u2200\u2217\u2221\u2230\u227e\u224d\u224c\u2246", 11, 2, 8), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The sync key's environment variable name, slot 6.
     */
    private static String text5() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u225f\u2245\u2257\u225b\u225d\u2256\u2245\u2245\u2259\u2256\u2259\u2271\u2279\u2266\u227f\u2276\u2277",
                        3, 6, 3), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The sync key's sibling file name, slot 7.
     */
    private static String text6() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u221e\u221f\u2214\u222e\u226d\u2233\u2249\u225a", 11, 1, 8), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The sync key's keyring entry name, slot 8.
     */
    private static String text7() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u22de\u22d6\u22c7\u22c8\u2288\u22cc\u22c4\u22da", 2, 3, 16), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The prefix of the source label for inline config values, slot 9.
     */
    private static String text8() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2310\u231f\u231a\u231d\u2314\u2319\u234c\u231c\u2302\u2300\u2348\u237a\u236f\u2372\u233b\u2337\u2328\u233a\u2335\u2333\u2331\u232f\u2355\u2353\u2319",
                        3, 1, 14), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The message prefix for failed writes in writeNewKeyFile and updateKeyFile, slot 10.
     */
    private static String text9() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2327\u2310\u230a\u2335\u232c\u2329\u2319\u2351\u2379\u233a\u236c\u2381\u2381\u2389\u23a9\u23a4\u239a\u23dd\u23c6\u23e6\u23a8\u23e2\u2218\u2201\u223b\u2268\u2267",
                        12, 1, 13), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The marker whose presence decides between patching and appending in updateKeyFile, slot 11.
     */
    private static String text10() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u235b\u2359\u234e\u2356\u2361\u2361\u237f\u236b\u231d\u2305\u235b", 9, 1, 25), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The closing part of the entry searched for in updateKeyFile, slot 12.
     */
    private static String text11() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2243\u2254\u2241\u227c", 13, 2, 21), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The opening part of that searched entry, slot 13.
     */
    private static String text12() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(13);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u223b\u223e", 5, 3, 27), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The tail of the replacement entry, after the key, slot 14.
     */
    private static String text13() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(14);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2216", 2, 1, 25), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The separator between field name and key in the replacement entry, slot 15.
     */
    private static String text14() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(15);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u221b\u220c\u2219", 13, 5, 4), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The opening part of the replacement entry, slot 16.
     */
    private static String text15() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(16);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2237\u223b", 12, 3, 29), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The closing part of the existing-entry probe in updateKeyFile, slot 17.
     */
    private static String text16() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(17);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2200", 5, 1, 23), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The opening part of that existing-entry probe, slot 18.
     */
    private static String text17() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(18);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2211\u221b", 10, 3, 14), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The anchor text that is replaced when a new entry is inserted, slot 19.
     */
    private static String text18() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(19);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u22ba\u22bb\u22a8\u22b3\u228e\u229d\u2297\u22f0\u22e0\u22eb\u2281", 10, 4, 22), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(19, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The tail of the inserted entry, slot 20.
     */
    private static String text19() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(20);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u220b", 7, 2, 4), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The separator in the inserted entry, slot 21.
     */
    private static String text20() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(21);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u222b\u223a\u2225", 11, 5, 20), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The opening of the inserted entry, which takes the anchor's place, slot 22.
     */
    private static String text21() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(22);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2316\u2317\u2304\u231f\u2322\u2331\u233b\u235c\u234c\u2347\u232d\u2317\u232b\u23d1", 10, 5,
                        25), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(22, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The tail of the appended entry, slot 23.
     */
    private static String text22() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(23);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2221\u220d", 4, 3, 23), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The separator in the appended entry, slot 24.
     */
    private static String text23() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(24);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u221b\u2206\u220d", 7, 4, 4), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(24, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The opening of the appended entry, slot 25.
     */
    private static String text24() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(25);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u22e4\u2285\u229c\u22a7\u22a4\u22d1\u22ca\u22f8\u22f6\u22fe\u220d\u224f\u224d\u2279\u220b",
                        14, 3, 13), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(25, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The prefix of readKeyFile's I/O failure message, slot 26.
     */
    private static String text25() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(26);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u21b4\u2183\u2198\u21a7\u21bc\u21b9\u2188\u21c0\u21ec\u21af\u21e9\u2102\u2113\u211a\u216a\u2135\u214a\u2147\u215b\u2168\u2173\u216d\u209e\u2095\u20a3\u20eb\u20b4\u20c6\u20cf\u209a\u20e8\u20fb\u2005\u2000\u204b\u206d",
                        12, 2, 27), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(26, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The prefix of createKeyFile's failure message, slot 27.
     */
    private static String text26() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(27);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u208c\u20bc\u20ae\u209a\u2099\u208b\u20bb\u20e0\u20ee\u209a\u20d4\u20d2\u2038\u2037\u2037\u2019\u2048\u2008\u207b\u2070\u2024\u2059\u2043\u2049\u21b5\u21f1\u21e6",
                        11, 4, 28), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(27, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The text after the source in decodeKey's undecodable-input message, slot 28.
     */
    private static String text27() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(28);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u236f\u2365\u231c\u233e\u2334\u2375\u231b\u233c\u2313\u2301\u235e\u2358\u2350\u231b\u230a\u235c\u236b\u2362\u2373\u236e\u2377\u2372\u2378\u2376\u234f\u2347\u2346\u2300",
                        4, 3, 13), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(28, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The text before the source in that message, slot 29.
     */
    private static String text28() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(29);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u22dc\u22f9\u22e7\u22f2\u22f1\u22f6\u22fd\u22bb\u22ef\u22e3\u22f9\u22a2\u22ea\u22e1\u22fa\u22e7\u22d6\u22c1\u2293\u22d7\u22d0\u22cf\u229b",
                        2, 3, 8), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(29, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The text after the source in decodeKey's wrong-length message, slot 30.
     */
    private static String text29() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(30);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2357\u235f\u2331\u2312\u2313\u2300\u233d\u2324\u2328\u232f\u2360\u230d\u2305\u2311\u2348\u235d\u2365\u2372\u236f\u232c",
                        6, 1, 17), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(30, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The text before the source in that message, slot 31, the last cell.
     */
    private static String text30() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(31);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2221\u2208\u2202\u2223\u223c\u2247\u2258\u222a\u2273\u2273\u229d\u22d2\u22ac\u22bb\u22c2\u22dd\u22fd\u22ef\u22b5\u2305\u231e\u233d\u237d",
                        14, 4, 3), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(31, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Caches the linked call site, or the linkage error, for each encrypted string slot.
     */
    private static final class CallSiteLinkage {
        /**
         * One cell per slot, written at most once through keep; a null cell means the slot has not
         * been linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(32);

        /**
         * Holds a CallSite for the textN slots or a MethodHandle for slot 1; it is null when error
         * is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only on an empty slot, so the first stored cell wins. Re-reading
         * the slot gives a losing thread the winner's cell, and its own result is discarded.
         */
        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            CallSiteLinkage cell = new CallSiteLinkage(value, error);
            cells.compareAndSet(slot, null, cell);
            return cells.get(slot);
        }

        Object get() {
            // Rethrows the same stored error object on every call.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with args spread as its parameters, then checks that the result is a
         * CallSite whose target type equals args[2], the requested call type. Any non-Error
         * failure, including those two checks, is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors, including LinkageErrors from the bootstrap, pass through unwrapped so
                // callers can store them as they are.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. If its cause is already a LinkageError,
         * that cause is returned. Otherwise the exception becomes IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by type, and IncompatibleClassChangeError for any
         * other kind.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                converted = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            converted.initCause(e.getCause() == null ? e : e.getCause());
            return converted;
        }

        /**
         * Throws t as-is through an unchecked cast to T, which erasure makes a no-op, so checked
         * throwables escape without being declared. The RuntimeException return type lets callers
         * write throw pass(t); the method never returns normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}

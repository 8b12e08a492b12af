/*
 * Copies a fixed set of classpath resources into a directory tree under a root path, first
 * creating three subdirectories and skipping any file that already exists. Every directory and
 * resource name comes from a nameN method. On its first call, that method decodes a constant
 * string by running the static bootstrap a through a method handle, then caches the resulting
 * constant call site in a shared slot array. Slot 1 holds the bootstrap handle itself, and slots 0
 * and 2 to 11 each hold one name's call site, so later calls reuse the linked site or rethrow the
 * linkage error recorded for that slot.
 */
package app.extract;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ResourceExtractor {
    /**
     * Base directory against which every created directory and copied resource path is resolved.
     */
    private final Path root;
    /**
     * Supplies resource bytes through getResourceAsStream, receiving each name exactly as the name
     * methods return it.
     */
    private final ClassLoader loader;

    public ResourceExtractor(Path root, ClassLoader loader) {
        this.root = root;
        this.loader = loader;
    }

    /**
     * Creates the three directories, then copies seven resources in list order. The first failing
     * resource stops the loop with an IOException and leaves earlier copies in place.
     * createDirectories succeeds when a directory already exists, so repeated calls only fill in
     * missing files.
     */
    public void extractAll() throws IOException {
        Files.createDirectories(root.resolve(name0()));
        Files.createDirectories(root.resolve(name1()));
        Files.createDirectories(root.resolve(name2()));
        for (String resource : List.of(
                name3(),
                name4(),
                name5(),
                name6(),
                name7(),
                name8(),
                name9()
        )) {
            copyResourceIfMissing(resource);
        }
    }

    /**
     * Copies only when nothing exists at the resolved target, so an existing file is never
     * overwritten or compared with the resource.
     */
    private void copyResourceIfMissing(String resource) throws IOException {
        Path target = root.resolve(resource);
        if (Files.exists(target)) {
            return;
        }
        try (InputStream stream = loader.getResourceAsStream(resource)) {
            // A null stream means the loader found no such resource, and the message is the
            // decoded prefix from name10 followed by the resource name.
            if (stream == null) {
                throw new IOException(name10() + resource);
            }
            // Needed for resources whose parent directory is not one of the three made in
            // extractAll.
            Files.createDirectories(target.getParent());
            // REPLACE_EXISTING lets the copy succeed if the file appears between the exists check
            // and this call.
            Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // Bootstrap looked up by name; decodes an encoded string into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int factor, int shift, int scale) {
        // Each char is XORed with a mask built from xorKey, index times factor, index shifted
        // right by shift, and length times scale. Because XOR is its own inverse, applying the
        // same mask again restores the input. With 4 chars and scale 30, total is 120 at every
        // position, and index 3 with factor 10 and shift 2 contributes 30 and 0.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int total = length * scale;
        for (int index = 0; index < length; index++) {
            chars[index] ^= xorKey ^ (index * factor) ^ (index >> shift) ^ total;
        }
        String decoded = new String(chars);
        // The target is a no-argument constant handle, so its type is ()String, which is what
        // CallSiteCell.site checks against.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * Each name method has this shape with its own slot and encoded arguments: link a call site
     * through the bootstrap handle on first use, then invoke its target. If two threads link at
     * once, keep stores only the first result, so both return the same site.
     */
    private static String name0() {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError, including the BootstrapMethodError that site wraps around other
                // failures, is cached in the slot so every later call rethrows it without
                // relinking.
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud4b0\ud4b4\ud4b6\ud48a\ud48c\ud486\ud4f0\ud4fa", 12, 5, 15), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(0, null, error); }
        }
        try {
            // invokeExact needs the exact type ()String, which the String cast here and the type
            // check in site ensure. pass rethrows any throwable unwrapped.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    /**
     * Finds the private static method a once and caches the handle in slot 1. Reflective lookup
     * failures are converted by failure into the matching LinkageError and cached as well.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ResourceExtractor.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the parameter list of a exactly, or findStatic throws NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class);
    }

    /**
     * Type passed as args[2] to site, which each linked target's type must equal.
     */
    private static MethodType noArgsStringType() {
        return MethodType.methodType(String.class);
    }

    private static String name1() {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud468\ud465\ud475\ud44b\ud446\ud43d\ud42c", 14, 2, 25), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(2, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name2() {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud4b1\ud4b8\ud4ae\ud4b0", 10, 2, 30), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(3, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name3() {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud4ee\ud4e1\ud4e5\ud4e2\ud4e8\ud4e5\ud4b1\ud4e1\ud4f8\ud4fa", 3, 4, 4), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(4, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name4() {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud445\ud440\ud454\ud458\ud450\ud438\ud466\ud469\ud461", 7, 5, 16), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(5, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name5() {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud47e\ud469\ud46c\ud47b\ud47b\ud461\ud47f\ud473\ud42b\ud47d\ud46a\ud46a", 1, 5, 14), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(6, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name6() {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud4b8\ud4ba\ud4ae\ud4b6\ud4be\ud4b5\ud4b0\ud4c6\ud49b\ud48a\ud494", 5, 3, 10), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(7, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name7() {
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud4b6\ud4b8\ud4ba\ud48e\ud49d\ud48d\ud4e0\ud4bf\ud4db\ud4c3\ud4d7", 12, 1, 9), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(8, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name8() {
        CallSiteCell linked = CallSiteCell.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud480\ud489\ud49d\ud49c\ud48a\ud48d\ud48d\ud49a\ud4ce\ud485\ud491\ud4bc\ud4a2\ud4b5\ud4ca\ud49c\ud498\ud498", 1, 1, 4), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(9, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    private static String name9() {
        CallSiteCell linked = CallSiteCell.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud50a\ud500\ud510\ud512\ud50e\ud50a\ud50e\ud51a\ud558\ud510\ud51d\ud52e\ud52a\ud52e\ud555\ud500\ud52b\ud528", 2, 4, 25), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(10, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    /**
     * Supplies the prefix of the missing-resource message and uses slot 11, the last of the
     * twelve.
     */
    private static String name10() {
        CallSiteCell linked = CallSiteCell.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsStringType(), "\ud516\ud53a\ud539\ud531\ud510\ud51f\ud50f\ud540\ud56d\ud572\ud57d\ud569\ud548\ud547\ud54f\ud541\ud5f3", 8, 1, 30), null);
            } catch (LinkageError error) { linked = CallSiteCell.keep(11, null, error); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
    }

    /**
     * Shared part of every decoding mask. Addition binds tighter than XOR, so the sum is taken
     * first. Because the value depends on the hash of the fully qualified class name, renaming or
     * moving the class changes every decoded string.
     */
    private static int xorKey = 15261 + 24436 ^ 0xf239388d ^ ResourceExtractor.class.getName().hashCode();

    private static int seed = (int) System.nanoTime();

    // Lazily linked call sites and handles, cached once per slot together with any linkage error.
    private static final class CallSiteCell {
        /**
         * Twelve slots, indexed by the constants used in the name methods and bootstrapHandle; a
         * null slot has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(12);

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a cell only into an empty slot. The first writer wins, and every
         * racing caller reads back that same cell, whatever it passed in.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every access, so a slot whose linking failed
            // never retries.
            if (error != null) throw error;
            return value;
        }

        /**
         * Applies invokedynamic-style bootstrap checks: args are the lookup, name, type and extra
         * constants, the result must be a CallSite, and its target type must equal args[2]. Errors
         * pass through unchanged. Any other throwable, including the exceptions from these two
         * checks, is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) { throw error; }
            catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) { throw error; }
            catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Returns a LinkageError cause unchanged. Otherwise the error subtype follows the
         * exception class, defaulting to IncompatibleClassChangeError, and its cause is the
         * original cause, or the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast erases T, so any throwable, checked or not, propagates unchanged. The
         * declared RuntimeException is never returned; it only lets callers write throw
         * pass(thrown).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
    }
}

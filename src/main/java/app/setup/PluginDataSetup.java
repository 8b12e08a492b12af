/*
 * Creates the plugin's data directories and copies bundled resources into its data folder when
 * they are absent. Each directory name and resource path comes from one of the linkedString
 * methods. On first use, each of these runs a payload through bootstrapDecrypt, wraps the result
 * in a constant call site and caches it in a shared atomic cell array. bootstrapHandle looks up
 * bootstrapDecrypt once and keeps the handle in cell 1, while cells 0 and 2 to 6 hold the six call
 * sites. Failures are cached as well, so every later call rethrows the same error.
 */
package app.setup;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.plugin.java.JavaPlugin;

public final class PluginDataSetup {
    /**
     * Supplies both the data folder that every path is resolved against and the resource
     * extraction done by saveResource.
     */
    private final JavaPlugin plugin;

    public PluginDataSetup(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Files.createDirectories also creates missing parents and does not fail when the directory
     * already exists, so repeated calls are harmless. An IOException from any step stops the
     * remaining steps.
     */
    public void createDataFolders() throws IOException {
        Files.createDirectories(plugin.getDataFolder().toPath().resolve(linkedString0()));
        Files.createDirectories(plugin.getDataFolder().toPath().resolve(linkedString1()));
        Files.createDirectories(plugin.getDataFolder().toPath().resolve(linkedString2()));
        saveResourceIfMissing(linkedString3());
        saveResourceIfMissing(linkedString4());
        saveResourceIfMissing(linkedString5());
    }

    /**
     * The path is used twice: resolved against the data folder for the existence check, and as the
     * resource name inside the plugin jar.
     */
    private void saveResourceIfMissing(String resourcePath) {
        if (!plugin.getDataFolder().toPath().resolve(resourcePath).toFile().exists()) {
            // Runs only when nothing exists at the target path, so a file already on disk is left
            // untouched. Passing false asks saveResource not to replace existing files.
            plugin.saveResource(resourcePath, false);
        }
    }

    private static int nanoSeed = (int) System.nanoTime();
    /**
     * Java gives + higher precedence than ^, so the two literals are summed before the XORs.
     * Mixing in the class name's hash ties the key to this class's fully qualified name.
     */
    private static int xorKey = 26264 + 3448 ^ 0xe67393e9 ^ PluginDataSetup.class.getName().hashCode();

    /**
     * Only the payload, mask, stride and tag take part. The lookup, name and type are accepted so
     * that the handle matches bootstrapType, the shape that CallSiteLinkage.site invokes.
     */
    private static CallSite bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type,
            String payload, int mask, int stride, int tag) {
        char[] chars = payload.toCharArray();
        int length = chars.length;
        // The fold depends on the payload length. For example, a 5-char payload with tag 14 gives
        // 70, which is XORed into every character.
        int fold = length * tag;
        for (int index = 0; index < length; index++) {
            // Each character's mask depends on its position. With mask 9 and stride 1, index 3
            // contributes 3*9=27 and 3>>1=1, on top of xorKey and the fold.
            chars[index] ^= xorKey ^ index * mask ^ (index >> stride) ^ fold;
        }
        String text = new String(chars);
        // A ConstantCallSite never changes its target, so the decoded string is fixed for the life
        // of the class once linked.
        return new ConstantCallSite(MethodHandles.constant(String.class, text));
    }

    private static String linkedString0() {
        // Cell 0 caches this string's call site. A non-null cell skips linking entirely.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments line up with bootstrapType: lookup, name, the expected type
                // ()String, payload, mask, stride and tag. site checks that the returned target
                // has exactly that type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                java.lang.invoke.MethodType.methodType(String.class),
                        "", 9, 1, 14), null);
            } catch (LinkageError linkageError) {
                // The failure is stored, so every later call rethrows this same LinkageError
                // instead of retrying the link.
                linked = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's type to match the target exactly. The (String) cast
            // with no arguments matches the ()String constant handle. pass rethrows anything
            // thrown here unchanged, checked or not.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * The handle is looked up once and stored in cell 1. Each linkedString method calls this only
     * while its own cell is still empty.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PluginDataSetup.class, "bootstrapDecrypt", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective exceptions are turned into the matching LinkageError, so a single
                // error type is cached and rethrown.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class,
                int.class, int.class, int.class);
    }

    private static final class CallSiteLinkage {
        /**
         * One slot per cached link: 0 and 2 to 6 for the strings, 1 for the bootstrap handle. Each
         * slot is written at most once.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(7);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell. If two threads race, the loser's result is
         * dropped and both return whatever the winner stored.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every call, and a success returns the stored object.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Any Error passes through as is, while other throwables are wrapped in
         * BootstrapMethodError. A result that is not a CallSite, or whose target type differs from
         * args[2], is rejected.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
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
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the exception type picks the error:
         * IllegalAccess, NoSuchMethod and NoSuchField get their counterparts, and anything else
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) result = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) result = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) result = new NoSuchFieldError(exception.getMessage());
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Same scheme as linkedString0, using cell 2 and its own mask, stride and tag.
     */
    private static String linkedString1() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                java.lang.invoke.MethodType.methodType(String.class),
                        "", 1, 4, 2), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String linkedString2() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                java.lang.invoke.MethodType.methodType(String.class),
                        "", 4, 2, 14), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String linkedString3() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                java.lang.invoke.MethodType.methodType(String.class),
                        "", 6, 4, 26), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String linkedString4() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                java.lang.invoke.MethodType.methodType(String.class),
                        "", 3, 3, 4), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String linkedString5() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                java.lang.invoke.MethodType.methodType(String.class),
                        "", 8, 1, 14), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
}

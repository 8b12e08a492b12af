/*
 * Creates a temporary file in a given directory, wraps it in a RandomAccessStore and forwards
 * open() to it, so callers get that store's one-view-at-a-time rule. close() shuts the store and
 * deletes the file, and finalize() calls close() as a fallback. The temp file's prefix and suffix
 * are produced at runtime by the same lazily linked, cached call-site scheme the store uses, held
 * in this class's own three-slot cache.
 */
package tempfiles;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import views.ChannelView;

import filestore.RandomAccessStore;

/** Owns a temporary file and exposes a single {@link ChannelView} over it.
* The file is closed and deleted on release or finalization.
*/
public class TempFileStore {
    /** Temporary backing file. Ownership belongs to this object. */
    private File tempFile;

    /** Store over the temporary file; hands out one view at a time. */
    private RandomAccessStore store;

    /** Creates an owned temporary file under the
    * parent directory and binds one store to it.
    * Fails if temporary file creation or store creation fails.
    * @param parent directory in which the temporary file is created
    */
    public TempFileStore(File parent) throws IOException {
        // Per java.io.File, createTempFile requires a prefix of at least three characters, uses
        // the system temp directory when parent is null and ".tmp" when the suffix is null.
        // prefixText and suffixText build their call sites on first use, so a LinkageError can
        // also escape from here.
        tempFile = File.createTempFile(prefixText(), suffixText(), parent);
        // Registered before the store is created, so the file is still scheduled for removal at
        // JVM exit if RandomAccessStore's constructor throws.
        tempFile.deleteOnExit();
        store = new RandomAccessStore(tempFile);
    }

    /** Opens the view of the backing store.
    * Fails if a view is already open.
    * @return the backing store's view
    */
    public ChannelView open() throws IOException {
        // Pure delegation; a second call fails until the store's refreshLength() clears its view.
        return store.open();
    }

    /** Releases the store and removes the owned temporary file.
    * Close failures are ignored.
    */
    public void close() {
        // An IOException from the store is swallowed so that deletion still runs; the boolean
        // result of delete is not checked.
        try {
            store.close();
        }
        catch (IOException e) {
        }
        tempFile.delete();
    }

    @Override
    /** Finalizer fallback for release. */
    public void finalize() throws Throwable {
        // The finally makes Object.finalize run even if close throws something other than the
        // IOException it swallows.
        try {
            close();
        }
        finally {
            super.finalize();
        }
    }

    // -----------------------------------------------------------
    // Invokedynamic bootstrap
    // -----------------------------------------------------------

    private static int key = 18543 + 25086 ^ 0x3c19e3af ^ TempFileStore.class.getName().hashCode();

    private static int seed = (int) System.nanoTime();

    /**
     * Same XOR transform as the store's bootstrap but with this class's own key, which mixes in
     * TempFileStore's class-name hash. With the prefix slot's keyMul 10, slotShift 1 and lengthMul
     * 9 on a 4-char text, lengthShift is 36 and index 3 is XORed with key ^ 30 ^ 1 ^ 36.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type, String text, int keyMul, int slotShift, int lengthMul) {
        char[] chars = text.toCharArray();
        int lengthShift = chars.length * lengthMul;
        for (int i = 0; i < chars.length; i++) chars[i] ^= key ^ i * keyMul ^ i >> slotShift ^ lengthShift;
        String plain = new String(chars);
        return new ConstantCallSite(MethodHandles.constant(String.class, plain));
    }

    private static String prefixText() {
        // Slot 0: the first built or failed outcome is stored and reused; a stored LinkageError is
        // rethrown by get() on each later call rather than retried.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) try {
            linked = LinkageCell.keep(
                0,
                LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 10, 1, 9),
                null
            );
        }
        catch (LinkageError e) {
            linked = LinkageCell.keep(0, null, e);
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 is shared by both text methods, so one stored lookup of bootstrap serves both; a
        // missing or inaccessible bootstrap becomes a stored LinkageError via failure().
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) try {
            linked = LinkageCell.keep(
                1,
                MethodHandles.lookup().findStatic(TempFileStore.class, "bootstrap", bootstrapType()),
                null
            );
        }
        catch (ReflectiveOperationException e) {
            linked = LinkageCell.keep(1, null, LinkageCell.failure(e));
        }
        catch (LinkageError e) {
            linked = LinkageCell.keep(1, null, e);
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class,
            String.class,
            int.class,
            int.class,
            int.class
        };
        // Lookup, name and type, then the encoded text and the three integers; a change to
        // bootstrap's signature must be mirrored here.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    private static String suffixText() {
        // Slot 2 uses keyMul 12, slotShift 1 and lengthMul 19; for index 5 of a 6-char text the
        // mask is key ^ 60 ^ 2 ^ 114.
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) try {
            linked = LinkageCell.keep(
                2,
                LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 12, 1, 19),
                null
            );
        }
        catch (LinkageError e) {
            linked = LinkageCell.keep(2, null, e);
        }
        try {
            // The cast and the zero-argument invokeExact must match ()String exactly; site() has
            // already verified the target type.
            return (String)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static final class LinkageCell {
        /**
         * Separate from the store's cache: each class keeps its own three slots, so links are
         * built independently per class.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object built = bootstrap.invokeWithArguments(args);
                if (!(built instanceof CallSite)) throw new ClassCastException();
                // Compares the built target's type with args[2], the requested MethodType, before
                // the call site is cached.
                if (!((CallSite)built).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return built;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // Converts a reflective exception to a LinkageError so it can be cached and thrown
            // from get(); for example IllegalAccessException becomes IllegalAccessError, and an
            // unmatched type falls back to IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Rethrows t unchanged, checked or not, because T is inferred as RuntimeException at
            // the call site.
            throw (T)t;
        }
    }
}

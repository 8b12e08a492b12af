/*
 * Binds a RandomAccessFile to the inherited file-backed base and hands out at most one ChannelView
 * at a time, guarded by the object's monitor. open() records the view it creates and refuses
 * another until refreshLength() re-reads the file length and clears it. The file's access mode and
 * the open-failure message are not literals; each comes from a per-class cache of lazily built
 * call sites whose bootstrap XOR-transforms stored text into a constant string. Closing releases
 * the base first and the random-access handle afterwards.
 */
package filestore;

import filestore.FileBackedBase;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import views.ChannelView;

/** FileBackedBase over a RandomAccessFile that hands out one view at a time.
 */
public class RandomAccessStore extends FileBackedBase {
    /** Random-access handle on the backing file. */
    private RandomAccessFile file;

    /** The view handed out by open(), or null if none is outstanding. */
    private ChannelView view;

    // -----------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------

    /** Opens a RandomAccessFile over the given file. If opening it fails,
     * the base is closed and the failure is rethrown.
     * @param f the backing file
     */
    public RandomAccessStore(File f) throws IOException {
        super(f);
        // The base is built first so that, if opening the RandomAccessFile fails, it can be closed
        // here; the caller never receives a reference it could close itself.
        try {
            // The mode string comes from slot 0 of the linkage cache; a linkage failure surfaces
            // as an Error, not an IOException, and so bypasses the catch below.
            file = new RandomAccessFile(f, modeText());
        }
        catch (IOException e) {
            super.close();
            throw e;
        }
    }

    /** Returns the underlying RandomAccessFile. **/
    public RandomAccessFile getFile() { return file; }

    // -----------------------------------------------------------
    // FileBackedBase lifecycle
    // -----------------------------------------------------------

    @Override
    public void close() throws IOException {
        // The finally closes the handle even when the base's close throws; if both throw, the
        // handle's exception propagates and the base's is lost.
        try { super.close(); }
        finally { file.close(); }
    }

    /** Re-reads and caches the length of the backing file and
     *  releases the current view.
     * @throws IOException if length retrieval fails
     */
    public synchronized long refreshLength() throws IOException {
        // cachedLength and backingFile come from the base class. Clearing view lets the next
        // open() create a fresh ChannelView; the earlier view object is only forgotten here, not
        // closed.
        cachedLength = backingFile.length();
        view = null;
        return cachedLength;
    }

    // -----------------------------------------------------------
    // View
    // -----------------------------------------------------------

    /** Creates the view of this store. Fails if a view is already open.
     * @return a new ChannelView
     */
    public synchronized ChannelView open() throws IOException {
        // Holding the monitor makes the check and the assignment one step, so two concurrent
        // callers cannot both receive a view.
        if (view != null) throw new IOException(openErrorMessage());
        view = new ChannelView(this);
        return view;
    }

    // -----------------------------------------------------------
    // Invokedynamic bootstrap
    // -----------------------------------------------------------

    private static int key = 26319 + 25585 ^ 0x93457df6 ^ RandomAccessStore.class.getName().hashCode();

    private static int seed = (int) System.nanoTime();

    /**
     * Each char is XORed with key, i * keyMul, i >> slotShift and length * lengthMul (* and >>
     * bind before ^), and the compound assignment keeps the low 16 bits. For example, with keyMul
     * 12, slotShift 3 and lengthMul 20 on a 3-char text, lengthShift is 60 and index 2 is XORed
     * with key ^ 24 ^ 0 ^ 60. The result is fixed in a ConstantCallSite, so each slot does this
     * work once.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type, String text, int keyMul, int slotShift, int lengthMul) {
        char[] chars = text.toCharArray();
        int lengthShift = chars.length * lengthMul;
        for (int i = 0; i < chars.length; i++) chars[i] ^= key ^ i * keyMul ^ i >> slotShift ^ lengthShift;
        String plain = new String(chars);
        return new ConstantCallSite(MethodHandles.constant(String.class, plain));
    }

    private static String modeText() {
        // Slot 0 caches either the built call site or the LinkageError raised while building it,
        // so a failed build is rethrown on every later call instead of being retried. Two threads
        // may both build the site; keep stores only the first and both use the stored one.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) try {
            linked = LinkageCell.keep(
                0,
                LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 12, 3, 20),
                null
            );
        }
        catch (LinkageError e) {
            linked = LinkageCell.keep(0, null, e);
        }
        try {
            // invokeExact needs the static type ()String to match the target exactly, which site()
            // has already checked against stringSupplierType(); pass rethrows any Throwable
            // unchanged, without wrapping.
            return (String)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to bootstrap, looked up with this class's own lookup so the
        // private method is reachable; reflective failures are turned into the matching
        // LinkageError by failure().
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) try {
            linked = LinkageCell.keep(
                1,
                MethodHandles.lookup().findStatic(RandomAccessStore.class, "bootstrap", bootstrapType()),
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
        // Must match bootstrap's parameter list exactly and in order, or findStatic fails with
        // NoSuchMethodException.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSupplierType() {
        Class<?>[] parameters = {};
        // This () -> String type is passed as the call-site type; site() rejects a bootstrap whose
        // target has any other type.
        return MethodType.methodType(String.class, parameters);
    }

    private static String openErrorMessage() {
        // Same scheme as modeText but in slot 2 with keyMul 12, slotShift 5 and lengthMul 4, so
        // the i >> 5 term stays 0 until index 32.
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) try {
            linked = LinkageCell.keep(
                2,
                LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 12, 5, 4),
                null
            );
        }
        catch (LinkageError e) {
            linked = LinkageCell.keep(2, null, e);
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * One cached outcome per slot, either a value or the LinkageError, never replaced once set.
     * Slot 0 is the mode text, 1 the bootstrap handle, 2 the open-failure message.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet succeeds only on an empty slot, so a losing thread's cell is discarded
            // and the winner's is returned.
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
                // args[2] is the requested MethodType; a target of another type would make the
                // caller's invokeExact fail, so it is rejected here. Errors pass through unchanged
                // and any other throwable becomes a BootstrapMethodError.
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
            // A LinkageError cause is returned as is. Otherwise the instanceof checks run in
            // order, the last match winning over the IncompatibleClassChangeError default; a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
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
            // The unchecked cast lets a checked Throwable escape undeclared; the RuntimeException
            // return type only lets callers write throw pass(t), and the method never returns
            // normally.
            throw (T)t;
        }
    }
}

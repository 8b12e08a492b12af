/*
 * Runs caller-supplied tasks, each on its own virtual thread, and caps how many of them can run
 * their body at the same time with a semaphore. submit and submitRunnable hand back
 * CompletableFutures, and close shuts the pool down in stages. The null-argument and interruption
 * messages are built on first use by XOR-decoding packed strings through a bootstrap method. Each
 * decoded value, or the error raised while linking it, is cached in a per-class slot array so the
 * work happens at most once per slot.
 */
package app.async;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Supplier;

public final class AsyncExecutor implements AutoCloseable {
    private final ExecutorService executor;
    /**
     * Holds the concurrency cap; a permit is taken inside each task before the supplier runs and
     * returned when it finishes.
     */
    private final Semaphore permits;
    private static int loadTime;
    // Key used to decode the string constants below
    private static int key = 7814 + 15561 ^ 0x2e730c12 ^ AsyncExecutor.class.getName().hashCode();

    static {
        loadTime = (int) System.nanoTime();
    }

    public AsyncExecutor(String threadNamePrefix, int maxConcurrency) {
        // Every task gets a fresh virtual thread named from the prefix plus a counter starting at
        // 0, giving for example "worker-0", "worker-1" for the prefix "worker-".
        this.executor = Executors.newThreadPerTaskExecutor(
                Thread.ofVirtual().name(threadNamePrefix, 0).factory());
        // A zero or negative cap is raised to 1, so a call with maxConcurrency 0 still lets tasks
        // run one at a time.
        this.permits = new Semaphore(Math.max(1, maxConcurrency));
    }

    /**
     * Returns at once; the permit wait happens on the task's virtual thread, so callers never
     * block here even when every permit is taken.
     */
    public <T> CompletableFuture<T> submit(Supplier<T> supplier) {
        Objects.requireNonNull(supplier, nullSupplierMessage());
        return CompletableFuture.supplyAsync(() -> {
            // Called before the try block, so if the wait is interrupted no permit was taken and
            // the finally does not release one it never held.
            acquire();
            try {
                return supplier.get();
            } finally {
                // Releasing in finally keeps the permit count balanced even when the supplier
                // throws, which completes the future exceptionally.
                permits.release();
            }
        }, executor);
    }

    /**
     * Wraps the runnable as a supplier returning null, so it shares the same permit limit and its
     * future completes with null.
     */
    public CompletableFuture<Void> submitRunnable(Runnable runnable) {
        Objects.requireNonNull(runnable, nullRunnableMessage());
        return submit(() -> {
            runnable.run();
            return null;
        });
    }

    @Override
    public void close() {
        // Stops new submissions, which are then rejected, while letting queued and running tasks
        // continue.
        executor.shutdown();
        try {
            // After ten seconds, shutdownNow interrupts the remaining virtual threads; tasks still
            // waiting in acquire then fail with CancellationException.
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException interruptedException) {
            // Restores the closing thread's interrupt flag before forcing shutdown, so callers
            // further up can still see the interruption.
            Thread.currentThread().interrupt();
            executor.shutdownNow();
        }
    }

    private void acquire() {
        try {
            permits.acquire();
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            // Turns the checked interruption into an unchecked CancellationException, which
            // completes the task's future exceptionally.
            throw new CancellationException(interruptedMessage());
        }
    }

    // Bootstrap looked up by name; decodes an encoded string into a constant call site
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int mask, int offsetSeed, int tweak) {
        char[] chars = encoded.toCharArray();
        final int length = chars.length;
        // Salt depends on the encoded length; for the 40-character interrupted message with tweak
        // 20 it is 800.
        int salt = length * tweak;
        for (int i = 0; i < length; i++) {
            // The int mask is narrowed back to char, so only its low 16 bits matter; for example
            // at i = 3 with mask 12 and offsetSeed 1 the terms are 36 and 1. Because key mixes in
            // the class's full name, moving or renaming the class changes every decoded result.
            chars[i] ^= key ^ (i * mask) ^ (i >> offsetSeed) ^ salt;
        }
        String value = new String(chars);
        // The call site always returns the same decoded string, so caching the site means decoding
        // runs once per slot.
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    /**
     * Uses slot 0; the first call links and caches, and later calls just invoke the cached call
     * site.
     */
    private static String nullSupplierMessage() {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // If two threads race, both may decode, but keep stores only the first cell and
                // both return that one.
                linked = LinkageCell.keep(0,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u21a6\u21ac\u21bc\u2180\u218b\u2182\u21fb\u21f0", 12, 1, 5), null);
            } catch (LinkageError e) {
                // A linking failure is cached as well, so every later call rethrows the same error
                // instead of retrying.
                linked = LinkageCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact ()String shape; site has already checked the target
            // type, and the String cast supplies the return type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows the throwable unchanged without wrapping; the throw keyword only
            // satisfies the compiler, because pass never returns.
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

    /**
     * Looks up the private method a by name and exact signature; renaming a or changing its
     * parameters makes this fail with a cached linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(AsyncExecutor.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are converted to the matching LinkageError so they can be
                // cached and rethrown like other linking errors.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                linked = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must list a's parameters in order: lookup, name, type, encoded text, mask, offsetSeed,
        // tweak.
        Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, ptypes);
    }

    private static MethodType stringType() {
        Class<?>[] ptypes = {};
        // An empty parameter array gives the no-argument type ()String that each decoded call site
        // must have.
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Same lazy pattern as nullSupplierMessage but uses slot 2; slot 1 belongs to the bootstrap
     * handle.
     */
    private static String nullRunnableMessage() {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u219f\u2195\u2198\u21a5\u21ba\u21cc\u21cc\u21d0", 13, 1, 2), null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

    /**
     * Slot 3; with 40 encoded characters and tweak 20 the salt is 800.
     */
    private static String interruptedMessage() {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\u2294\u22b9\u22bc\u22a7\u2285\u229f\u2297\u22e8\u22fd\u22e6\u22d8\u2296\u22d4\u2231\u223f\u2220\u2210\u225f\u2217\u220b\u2276\u2271\u2263\u225e\u2246\u220b\u23b2\u23b1\u23b9\u23d1\u23b7\u23cb\u23c2\u23a7\u23e8\u23f7\u23d5\u23d0\u23db\u233c",
                        10, 1, 20), null);
            } catch (LinkageError e) {
                linked = LinkageCell.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw LinkageCell.<RuntimeException>pass(t);
        }
    }

     /**
      * Holds one write-once result per slot: either a linked value or the LinkageError raised
      * while linking it, never both.
      */
     private static final class LinkageCell {
        /**
         * Four slots: 0 null-supplier message, 1 bootstrap handle, 2 null-runnable message, 3
         * interrupted message.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;
        LinkageCell(Object value, LinkageError error){
            this.value = value;
            this.error = error;
        }
        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet against null makes each slot write-once; later calls keep the earlier
            // cell and their own is dropped.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }
        Object get() {
            // Rethrows the cached error on every read, so a failed slot fails the same way each
            // time.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bsm,Object... args){
            try {
                // args[2] is the expected MethodType; the remaining arguments are passed through
                // to a as its encoded text, mask, offsetSeed and tweak.
                Object value = bsm.invokeWithArguments(args);
                if (!(value instanceof CallSite cs)) throw new ClassCastException();
                // Rejects a call site whose target type differs from the requested one, so the
                // invokeExact calls above cannot get a mismatched shape.
                if (!cs.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return value;
            } catch (Error e){throw e;
            } catch (Throwable t){throw new BootstrapMethodError(t);}
        }

        static Object constant(MethodHandle bsm,Object... args){
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0)!= MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e){throw e;
            } catch (Throwable t){throw new BootstrapMethodError(t);}
        }

         static LinkageError failure(ReflectiveOperationException e){
             // A LinkageError already in the cause chain is returned directly; otherwise the
             // exception type picks the error, with IncompatibleClassChangeError as the fallback.
             if (e.getCause() instanceof LinkageError cause) return cause;
             LinkageError err = new IncompatibleClassChangeError(e.getMessage());
             if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
             if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
             if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
             // The original cause is attached, or the exception itself when it has none, so the
             // stack trace still shows where the lookup failed.
             err.initCause(e.getCause() == null ? e : e.getCause());
             return err;
         }
         /**
          * The unchecked cast is erased, so the original throwable, checked or not, leaves the
          * method without being declared.
          */
         @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
     }
}

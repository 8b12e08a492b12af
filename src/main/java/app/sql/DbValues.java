/*
 * Converts values for SQL use: it derives name-based UUIDs and reads timestamps from result-set
 * columns. uuidFromName prefixes the name with the string from linkedString0. That method builds
 * the string once through bootstrapDecrypt and a constant call site, caching it in cell 0 of a
 * two-slot atomic array. Cell 1 holds the bootstrap handle. As with any cached link, a failure is
 * stored and rethrown on every later call.
 */
package app.sql;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class DbValues {
    private DbValues() {
    }

    /**
     * Prefix and name are joined and encoded as UTF-8, then hashed by UUID.nameUUIDFromBytes into
     * a type 3 (MD5) UUID. The same name therefore always maps to the same UUID. A null name is
     * appended as the text "null".
     */
    public static UUID uuidFromName(String name) {
        return UUID.nameUUIDFromBytes(new StringBuilder().append(linkedString0()).append(name).toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    public static Instant readInstant(ResultSet rs, String column) throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull is needed to tell a real 0 from a missing
        // value. Either case, like any negative value, falls back to Instant.EPOCH.
        long raw = rs.getLong(column);
        if (rs.wasNull() || raw <= 0L) {
            return Instant.EPOCH;
        }
        // Values below 10^10 are taken as epoch seconds, larger ones as epoch milliseconds.
        return raw < 10_000_000_000L ? Instant.ofEpochSecond(raw) : Instant.ofEpochMilli(raw);
    }

    private static int nanoSeed = (int) System.nanoTime();
    /**
     * Operator precedence sums the two literals before the XORs. The class name's hash is mixed
     * into the key.
     */
    private static int xorKey = 32600 + 28853 ^ 0x63d4be16 ^ DbValues.class.getName().hashCode();

    private static CallSite bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type,
            String payload, int mask, int stride, int tag) {
        char[] chars = payload.toCharArray();
        int length = chars.length;
        // For a 4-char payload with tag 27, the fold is 108, which is XORed into each character.
        int fold = length * tag;
        for (int index = 0; index < length; index++) {
            // Each position gets its own mask: with mask 8 and stride 1, index 2 contributes 16
            // and 1.
            chars[index] ^= xorKey ^ index * mask ^ (index >> stride) ^ fold;
        }
        String text = new String(chars);
        return new ConstantCallSite(MethodHandles.constant(String.class, text));
    }

    private static String linkedString0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments follow bootstrapType's order, and site checks that the resulting
                // target is ()String.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                java.lang.invoke.MethodType.methodType(String.class),
                        "", 8, 1, 27), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // The cast makes the invokeExact call type ()String, matching the constant handle
            // exactly. Throwables are rethrown as is through pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Looked up once and cached in cell 1. Reflective failures are cached as LinkageErrors, so
     * later calls rethrow them.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DbValues.class, "bootstrapDecrypt", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class,
                int.class, int.class, int.class);
    }

    private static final class CallSiteLinkage {
        /**
         * Sized for the two slots used here: 0 for the prefix string and 1 for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(2);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first value stored in an empty cell is kept. Racing threads all return that
            // winner.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Errors propagate unchanged and other throwables become BootstrapMethodError. A
         * non-CallSite result, or a target type other than args[2], is rejected.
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
         * An existing LinkageError cause is reused. Otherwise the exception type selects the
         * matching error, with the cause attached.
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
}

/*
 * An ArrayList of strings that ReflectRegistrationFeature iterates as resource names. Its
 * constructor obtains two texts from text1 and text3, each decoded by this class's own
 * bootstrapString. It then hands each text, together with the list, to a call site bootstrapped by
 * a static method of CallSiteFactory. Every handle and site is cached in one of the eight slots of
 * the nested CallSiteCell, so each slot is linked at most once and later constructions reuse it.
 * The text4 site is linked only if the constructor's check passes.
 */
package nativeimage.reflect;

import java.util.ArrayList;

import app.runtime.CallSiteFactory;

/**
 * Instances hold no state beyond the list contents; every added field is static and shared.
 */
public class ResourceNameList extends ArrayList<String> {
    /**
     * Since + binds tighter than ^, this is (6532 + 26904) ^ 0x2f1832a6 ^ the class-name hash,
     * that is 33436 ^ 0x2f1832a6 ^ hash. It is this class's own key, separate from the feature's,
     * and is set during class initialization, before any constructor can call a textN method.
     */
    private static int key = 6532 + 26904 ^ 0x2f1832a6
        ^ ResourceNameList.class.getName().hashCode();
    
    private static int startNanos;

    static {
        startNanos = (int) System.nanoTime();
    }

    /**
     * The first instance built links the addEntry and text sites; later instances reuse the cached
     * sites and decoded texts.
     */
    public ResourceNameList() {

        // addEntry0 runs before addEntry1, and the boolean results of both are discarded.
        addEntry0(this, text1());
        addEntry1(this, text3());
        
        // Never true: the condition always evaluates to a negative value.
        if (((new Object() instanceof Cloneable | String.class.isInterface() ? 1 : 0) | -1) >= 0) {
            throw new IllegalArgumentException(text4());
        }
    }

    // Bootstrap that XOR-decodes an encoded string into a constant call site.
    private static java.lang.invoke.CallSite bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup,
                                                               String name,
                                                               java.lang.invoke.MethodType type,
                                                               String encoded,
                                                               int _key1,
                                                               int _key2,
                                                               int _key3) {
        // Works on a fresh copy of the characters, so encoded itself is not changed.
        char[] data = encoded.toCharArray();
        int len = data.length;
        int key3_len = _key3 * len;
        for (int i=0;i<len;i++) {
            // The mask is key ^ (i*_key1) ^ (i>>_key2) ^ (_key3*len), cut to 16 bits by the
            // compound ^=. For example, with _key1=4, _key2=1, _key3=2 and a 5-character input,
            // key3_len is 10 and position 4 uses key ^ 16 ^ 2 ^ 10.
            data[i] ^=  (key ^
                         i * _key1 ^
                         (i>>_key2) ^
                         key3_len);
        }
        String result = new String(data);
        // The target type is ()String, equal to noArgStringType, so the type check in
        // CallSiteCell.site passes.
        return new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, result));
    }

    /**
     * Links slot 0 on first use through the CallSiteFactory bootstrap, passing the lookup, name,
     * entryCheckType and the static arguments below, then calls the target with the list and the
     * text. The arguments after the type must follow bootstrapType: two ints, three strings, then
     * four ints.
     */
    private static boolean addEntry0(ResourceNameList p0,
                                      Object p1) {
        ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(0);
        if (found == null) {
            ResourceNameList.CallSiteCell cell;
            try {
                Object site = ResourceNameList.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          entryCheckType(),
                                          5,
                                          2,
                                          "",
                                          "",
                                          "",
                                          -1592620820,
                                          211013782,
                                          1532087590,
                                          -278871784);
                cell = CallSiteCell.keep(0, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(0, null, fault);
            }
            found = cell;
        }
        try {
            // invokeExact works because site has checked that the target type equals
            // entryCheckType, (ResourceNameList, Object)boolean, and the cast and argument types
            // reproduce that type exactly.
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable fault) {
            throw ResourceNameList.CallSiteCell.pass(fault);
        }
    }

    /**
     * Caches in slot 1 the handle for the CallSiteFactory bootstrap with the twelve-parameter
     * bootstrapType, or the LinkageError raised while finding it.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        final ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(1);
        if (found != null) {
            return (java.lang.invoke.MethodHandle) found.get();
        }
        java.lang.invoke.MethodHandle handle;
        ResourceNameList.CallSiteCell cell;
        try {
            // findStatic reaches only methods that this class's lookup may access. An
            // IllegalAccessException or NoSuchMethodException is turned into the matching
            // LinkageError by failure.
            handle = java.lang.invoke.MethodHandles.lookup()
                .findStatic(CallSiteFactory.class,
                            "",
                            bootstrapType());
            cell = ResourceNameList.CallSiteCell.keep(1, handle, null);
        } catch (ReflectiveOperationException failure) {
            cell = ResourceNameList.CallSiteCell.keep(1, null, ResourceNameList.CallSiteCell.failure(failure));
        } catch (LinkageError fault) {
            cell = ResourceNameList.CallSiteCell.keep(1, null, fault);
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Twelve parameters: the three standard bootstrap ones, then int, int, three strings and four
     * ints. The static arguments at both CallSiteFactory sites follow this order.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] {
            java.lang.invoke.MethodHandles.Lookup.class,
            String.class,
            java.lang.invoke.MethodType.class,
            int.class,
            int.class,
            String.class,
            String.class,
            String.class,
            int.class,
            int.class,
            int.class,
            int.class,
        };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * The target type for addEntry0 and addEntry1: the list and one Object, returning boolean.
     */
    private static java.lang.invoke.MethodType entryCheckType() {
        Class<?>[] parameters = new Class<?>[] {
            ResourceNameList.class,
            Object.class,
        };
        return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    
    /**
     * Decoded through selfBootstrapHandle and cached in slot 2; the constructor passes this text
     * to addEntry0.
     */
    private static String text1() {
        ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(2);
        if (found == null) {
            ResourceNameList.CallSiteCell cell;
            try {
                Object site = ResourceNameList.CallSiteCell.site(selfBootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          10,
                                          2,
                                          30);
                cell = CallSiteCell.keep(2, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(2, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ResourceNameList.CallSiteCell.pass(fault);
        }
    }

    /**
     * Like bootstrapHandle, but for this class's own bootstrapString. The handle is cached in slot
     * 3 and shared by text1, text3 and text4.
     */
    private static java.lang.invoke.MethodHandle selfBootstrapHandle() {
        final ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(3);
        if (found != null) {
            return (java.lang.invoke.MethodHandle) found.get();
        }
        java.lang.invoke.MethodHandle handle;
        ResourceNameList.CallSiteCell cell;
        try {
            // This class's lookup has private access, which findStatic needs to reach the private
            // bootstrapString.
            handle = java.lang.invoke.MethodHandles.lookup()
                .findStatic(ResourceNameList.class,
                            "bootstrapString",
                            selfBootstrapType());
            cell = ResourceNameList.CallSiteCell.keep(3, handle, null);
        } catch (ReflectiveOperationException failure) {
            cell = ResourceNameList.CallSiteCell.keep(3, null, ResourceNameList.CallSiteCell.failure(failure));
        } catch (LinkageError fault) {
            cell = ResourceNameList.CallSiteCell.keep(3, null, fault);
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Must mirror bootstrapString's parameters exactly, or the lookup fails with
     * NoSuchMethodException.
     */
    private static java.lang.invoke.MethodType selfBootstrapType() {
        Class<?>[] parameters = new Class<?>[] {
            java.lang.invoke.MethodHandles.Lookup.class,
            String.class,
            java.lang.invoke.MethodType.class,
            String.class,
            int.class,
            int.class,
            int.class,
        };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType noArgStringType() {
        final Class<?>[] parameters = new Class<?>[] {};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as addEntry0, but it uses slot 4, takes its bootstrap from mixerHandle and
     * passes its own static arguments.
     */
    private static boolean addEntry1(ResourceNameList p0,
                                      Object p1) {
        ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(4);
        if (found == null) {
            ResourceNameList.CallSiteCell cell;
            try {
                Object site = ResourceNameList.CallSiteCell.site(mixerHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          entryCheckType(),
                                          5,
                                          0,
                                          "",
                                          "",
                                          "",
                                          -858887549,
                                          -1332807547,
                                          -2117766233,
                                          -477584128);
                cell = CallSiteCell.keep(4, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(4, null, fault);
            }
            found = cell;
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable fault) {
            throw ResourceNameList.CallSiteCell.pass(fault);
        }
    }

    /**
     * Looks up the same CallSiteFactory method with the same type as bootstrapHandle, but caches
     * it separately in slot 5, so the two addEntry sites do not share a handle cell.
     */
    private static java.lang.invoke.MethodHandle mixerHandle() {
        final ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(5);
        if (found != null) {
            return (java.lang.invoke.MethodHandle) found.get();
        }
        java.lang.invoke.MethodHandle handle;
        ResourceNameList.CallSiteCell cell;
        try {
            handle = java.lang.invoke.MethodHandles.lookup()
                .findStatic(CallSiteFactory.class,
                            "",
                            bootstrapType());
            cell = ResourceNameList.CallSiteCell.keep(5, handle, null);
        } catch (ReflectiveOperationException failure) {
            cell = ResourceNameList.CallSiteCell.keep(5, null, ResourceNameList.CallSiteCell.failure(failure));
        } catch (LinkageError fault) {
            cell = ResourceNameList.CallSiteCell.keep(5, null, fault);
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    
    /**
     * Slot 6; the constructor passes this text to addEntry1.
     */
    private static String text3() {
        ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(6);
        if (found == null) {
            ResourceNameList.CallSiteCell cell;
            try {
                Object site = ResourceNameList.CallSiteCell.site(selfBootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          5,
                                          4,
                                          8);
                cell = CallSiteCell.keep(6, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(6, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ResourceNameList.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Slot 7; supplies the message for the exception in the constructor's check.
     */
    private static String text4() {
        ResourceNameList.CallSiteCell found = ResourceNameList.CallSiteCell.cells.get(7);
        if (found == null) {
            ResourceNameList.CallSiteCell cell;
            try {
                Object site = ResourceNameList.CallSiteCell.site(selfBootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          9,
                                          5,
                                          29);
                cell = CallSiteCell.keep(7, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(7, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ResourceNameList.CallSiteCell.pass(fault);
        }
    }

    /**
     * Same caching scheme as the feature's nested class, sized 8 for the slots used here. Slots 0
     * and 4 hold the addEntry sites, 1 and 5 the CallSiteFactory handles, 3 the bootstrapString
     * handle, and 2, 6 and 7 the text sites.
     */
    private static final class CallSiteCell {
        static final java.util.concurrent.atomic.AtomicReferenceArray<ResourceNameList.CallSiteCell> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first cell stored for an index survives; later callers get that cell back,
         * whether it holds a value or an error.
         */
        static ResourceNameList.CallSiteCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index,
                                null,
                                new ResourceNameList.CallSiteCell(value, error));
            return cells.get(index);
        }

        /**
         * Throws the cached LinkageError on every call once a slot has failed, so linking is not
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] must be the MethodType that the returned site's target is checked against.
         * Any non-Error failure, including the ClassCastException and WrongMethodTypeException
         * raised here, is wrapped in a BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap,
                                   Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) result;
                if (!cs.getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable failure) {
                throw new java.lang.BootstrapMethodError(failure);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap,
                                       Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }

                Object result = bootstrap.invokeWithArguments(arguments);
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable failure) {
                throw new java.lang.BootstrapMethodError(failure);
            }
        }

        /**
         * Converts a reflective lookup exception into a LinkageError: an existing LinkageError
         * cause is returned as is, otherwise the matching Error subtype is chosen, with
         * IncompatibleClassChangeError as the fallback. The cause, or the source itself when there
         * is none, is attached.
         */
        static LinkageError failure(ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError) source.getCause();
            }
            LinkageError fault = new IncompatibleClassChangeError(source.getMessage());
            if (source instanceof IllegalAccessException) {
                fault = new IllegalAccessError(source.getMessage());
            }
            if (source instanceof NoSuchMethodException) {
                fault = new NoSuchMethodError(source.getMessage());
            }
            if (source instanceof NoSuchFieldException) {
                fault = new NoSuchFieldError(source.getMessage());
            }
            fault.initCause(source.getCause() == null ? source : source.getCause());
            return fault;
        }

        /**
         * Rethrows any Throwable without wrapping; T is inferred as an unchecked type at the call,
         * and the declared return type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}

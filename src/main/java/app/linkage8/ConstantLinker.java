package app.linkage8;

import core.Module;

import app.runtime.CallSiteFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import target.ModuleTarget;

import app.meta.TypeTag;

@TypeTag
public class ConstantLinker extends Module {

    private static int seed = 12799 + 21264 ^ 0x93d829de ^ ConstantLinker.class.getName().hashCode();
    private static int startNanos = (int) System.nanoTime();

    public ConstantLinker() {
        super(Module.Category.GENERAL, moduleName(), classLabel(ModuleTarget.class), secondName(), null);
        int i = check(null);
        // Consistency checks on this class; any mismatch aborts construction.
        if ((hashName(MethodHandles.lookup().lookupClass().getName()) ^ hashOther(packageName(callerClass(MethodHandles.lookup()))))
                != 0) {
            throw new IllegalArgumentException(idMessage());
        }
        if (i != 0) {
            throw new RuntimeException(stateMessage());
        }
    }

    //Indy bootstrap method
    // Decodes the XOR-encoded string and binds it as a constant call site.
    private static CallSite bootstrapConstant(MethodHandles.Lookup caller, String name, MethodType type,
            String stringValue, int xorValue1, int xorValue2, int xorValue3) {
        char chars[] = stringValue.toCharArray();
        int length = chars.length;
        int lengthXor = length * xorValue3;
        for (int i = 0; i < length; i++) {
            chars[i] ^= seed ^ i * xorValue1 ^ i >> xorValue2 ^ lengthXor;
        }

        String c = new String(chars);

        CallSite site = new ConstantCallSite(MethodHandles.constant(String.class, c));
        return site;
    }

    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ConstantLinker.class, "bootstrapConstant", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", indyBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodHandle factoryHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", indyBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodHandle otherBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", indyBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(9, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] classes = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class };
        return MethodType.methodType(CallSite.class, classes);
    }

    private static MethodType indyBootstrapType() {
        Class<?>[] classes = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
                String.class, String.class, String.class, int.class, int.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, classes);
    }

    private static MethodType noArgStringType() {
        Class<?>[] classes = new Class<?>[] {};
        return MethodType.methodType(String.class, classes);
    }
    private static String packageName(Class cls) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(otherBootstrapHandle(), MethodHandles.lookup(), "", classToStringType(), 5, 3, "", "", "", -2020207635, -301315712, -367276401, 71045124), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cls);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }
    private static MethodType classToStringType() {
        Class<?>[] classes = new Class<?>[]{Class.class};
        return MethodType.methodType(String.class, classes);
    }
    private static int check(Object checkable) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", objectToIntType(), 6, 1, "", "", "", -598727519, -2070951927, 996539102, 735638757), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(checkable);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static MethodType objectToIntType() {
        Class<?>[] classes = new Class<?>[]{Object.class};
        return MethodType.methodType(Integer.TYPE, classes);
    }

    private static MethodType stringToIntType() {
        Class<?>[] classes = new Class<?>[]{String.class};
        return MethodType.methodType(int.class, classes);
    }

    private static MethodType lookupToClassType() {
        Class<?>[] classes = new Class<?>[]{MethodHandles.Lookup.class};
        return MethodType.methodType(Class.class, classes);
    }

    private static String idMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapConstantHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 5, 13), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static String stateMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapConstantHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 1, 7), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static int hashName(String name) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), 5, 2, "", "", "", 47525929, -105949929, -465319388, -521701117), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static int hashOther(String idValue) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(otherBootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), 5, 3, "", "", "", -460222998, -17558785, 1161120665, 965366523), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(idValue);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static Class callerClass(MethodHandles.Lookup lookup) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", lookupToClassType(), 5, 1, "", "", "", 449422883, 997284088, 1814152238, -525053750), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(lookup);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static String secondName() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapConstantHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 3, 18), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static String classLabel(Class type) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classToStringType(), 5, 2, "", "", "", 1889363629, -1844169054, 1494133623, 1788801405), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(type);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    private static String moduleName() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapConstantHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 2, 18), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    // Caches each linked call site, or the error from linking it, per cell.
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return value;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                LinkageError bootstrapError = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    bootstrapError = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    bootstrapError = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    bootstrapError = new NoSuchFieldError(e.getMessage());
                }

                bootstrapError.initCause(e.getCause() == null ? e : e.getCause());
                return bootstrapError;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    
}

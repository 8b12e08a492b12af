/*
 * Registers classes for runtime reflection during a GraalVM native-image build. When the feature
 * is enabled by a system property, beforeAnalysis loads every copy of each resource named in
 * ResourceNameList from the application class loader and parses it with ReflectConfigParser. It
 * gathers the strings from the constructor and field entry lists into one set, then registers each
 * class it can resolve together with that class's public no-argument constructor. The property
 * names and log texts come from the textN methods, which link a constant call site once through
 * bootstrapString and cache it in a CallSiteCell slot. The key field must be set before any textN
 * call, and static field order guarantees this.
 */
package nativeimage.reflect;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import config.ReflectConfigParser;

import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.hosted.RuntimeReflection;

/**
 * Implements the native-image Feature hooks: isEnabled gates the whole feature, and beforeAnalysis
 * does all the registration work before static analysis of the image begins, so that analysis sees
 * the registrations.
 */
public class ReflectRegistrationFeature implements Feature {

    /**
     * Because + binds tighter than ^, this is (9387 + 23649) ^ 0x2d6df0fd ^ the class-name hash,
     * that is 33036 ^ 0x2d6df0fd ^ hash. It is declared above registerClasses and logEnabled
     * because their initializers call text0 and text1, which read key inside bootstrapString.
     * Static initializers run in source order, so moving it lower would decode while key still
     * holds 0.
     */
    private static int key = 9387 + 23649 ^ 0x2d6df0fd
        ^ ReflectRegistrationFeature.class.getName().hashCode();

    /**
     * Read once, at class initialization, from the system property named by text0(); the feature
     * is on when that property is unset. isEnabled returns this cached value, so changing the
     * property after the class loads has no effect.
     */
    private static final boolean registerClasses =
        getBooleanProperty(text0(), true); // true is default setting
    /**
     * Controls log(). It is read once from the property named by text1() and stays off unless that
     * property parses as true.
     */
    private static final boolean logEnabled =
        getBooleanProperty(text1(), false); // false is default setting

    /**
     * Built once during class initialization; each entry is a resource path that beforeAnalysis
     * looks up on the application class loader.
     */
    private static final List<String> resourceNames =
        new ResourceNameList();

    /**
     * The builder checks this before the other hooks; returning false means beforeAnalysis is
     * never called.
     */
    public boolean isEnabled(IsInConfigurationAccess access) {
        return registerClasses;
    }

    /**
     * Runs in two phases: first it collects class names from every resource into a set, then it
     * registers them. A name listed in several files or entries is therefore looked up and
     * registered only once.
     */
    public void beforeAnalysis(Feature.BeforeAnalysisAccess access) {
        // A HashSet drops duplicates, so the order in which the second phase visits names is
        // unspecified.
        Set<String> classNames = new HashSet<>();
        for (String resourceName : resourceNames) {
            // The lambda delays the text2() call and the concatenation until log has confirmed
            // that logging is on.
            log(() -> text2() + resourceName);
            try {
                // getResources returns every match on the class path, so a name present in several
                // jars yields several URLs, and each one is parsed.
                Enumeration<URL> urls =
                    access.getApplicationClassLoader()
                    .getResources(resourceName);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    log(() -> text3() + url);
                    // try-with-resources closes each stream even when parsing throws.
                    try (InputStream inputStream = url.openStream()) {
                        ReflectConfigParser parser =
                            new ReflectConfigParser(inputStream);
                        // For every name the parser reports, only the values of the constructor
                        // and field maps are used. The map keys are ignored, and every string in
                        // every value list is added as a class name.
                        for (String nsName : parser.names()) {
                            Map<String, List<String>> nsNameToClassNamesAndCtors =
                                parser.constructorEntries(nsName);
                            // Either map may be null for a name that has no such entries. A null
                            // map is skipped rather than treated as empty.
                            if (nsNameToClassNamesAndCtors != null) {
                                nsNameToClassNamesAndCtors.values()
                                    .forEach(Construcotr_names -> Construcotr_names.forEach(classNames::add));
                            }
                            Map<String, List<String>> nsNameToClasseNamesAndFlds =
                                parser.fieldEntries(nsName);
                            if (nsNameToClasseNamesAndFlds != null) {
                                nsNameToClasseNamesAndFlds.values()
                                    .forEach(flds_names -> flds_names.forEach(classNames::add));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read or parse IOException from any URL aborts the build as an unchecked
                // exception. The catch sits outside the URL loop, so the remaining URLs for this
                // resource are not read.
                throw new RuntimeException(e);
            }
        }
        // Second phase: resolves each collected name against the classes the builder can see.
        classNames.forEach((String className) -> {
                // findClassByName returns null for a name that is not on the image class path; the
                // else branch handles that case.
                Class<?> klass = access.findClassByName(className);
                if (klass != null) {
                    log(() -> text4() + klass);
                    try {
                        // The class is registered before its constructor is looked up, so it stays
                        // registered even if that lookup fails.
                        RuntimeReflection.register(klass);
                        // getConstructor() with no arguments finds only a public constructor that
                        // takes no parameters. A class without one throws NoSuchMethodException
                        // here.
                        RuntimeReflection.register(klass.getConstructor());
                    } catch (NoSuchMethodException e) {
                        // A missing constructor is only logged, and processing continues with the
                        // next name.
                        log(() -> text5() + klass);
                    }
                } else {
                    // Names that do not resolve are logged and otherwise ignored, so a stale entry
                    // does not fail the build.
                    log(() -> text6() + className + text7());
                }
            });
    }

    /**
     * Returns defaultValue only when the property is unset. Boolean.parseBoolean treats any text
     * other than a case-insensitive "true" as false. For registerClasses, a value of "yes"
     * therefore gives false, not the default true.
     */
    private static boolean getBooleanProperty(String name,
                                              boolean defaultValue) {
        String prop = System.getProperty(name);
        return (prop == null) ? defaultValue
            : Boolean.parseBoolean(prop);
    }

    /**
     * Takes a Supplier so the message is built only when logEnabled is set; output goes to
     * standard out.
     */
    private static void log(Supplier<String> msg) {
        if (logEnabled) {
            System.out.println(msg.get());
        }
    }

    // Bootstrap that XOR-decodes an encoded string into a constant call site.
    private static java.lang.invoke.CallSite bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup,
                                                               String name,
                                                               MethodType type,
                                                               String encoded,
                                                               int _key1,
                                                               int _key2,
                                                               int _key3) {
        // toCharArray returns a fresh array, so the loop changes only the copy and never the
        // encoded argument.
        char[] data = encoded.toCharArray();
        int len = data.length;
        // The length-dependent term goes into every character's mask, so the same characters
        // decode differently in inputs of different lengths.
        int key3_len = _key3 * len;
        for (int i=0;i<len;i++) {
            // Since * and >> bind tighter than ^, the mask is key ^ (i*_key1) ^ (i>>_key2) ^
            // (_key3*len), and the compound ^= keeps only its low 16 bits. For example, with
            // _key1=5, _key2=1, _key3=3 and a 4-character input, key3_len is 12 and position 3
            // uses key ^ 15 ^ 1 ^ 12.
            data[i] ^=  (key ^
                         i * _key1 ^
                         (i>>_key2) ^
                         key3_len);
        }
        String result = new String(data);
        // The constant handle has type ()String, which matches noArgStringType. The type check in
        // CallSiteCell.site therefore passes, and invokeExact in the textN methods needs no
        // conversion.
        return new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, result));
    }

    
    /**
     * Looks up bootstrapString once and caches the handle, or the LinkageError from the lookup, in
     * slot 1, which all textN methods share. A cached failure is rethrown on every later call.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        final ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(1);
        if (found != null) {
            return (java.lang.invoke.MethodHandle) found.get();
        }
        java.lang.invoke.MethodHandle handle;
        ReflectRegistrationFeature.CallSiteCell cell;
        try {
            // MethodHandles.lookup() here carries this class's private access, which findStatic
            // needs to reach the private bootstrapString. The requested type must match that
            // method's signature exactly.
            handle = java.lang.invoke.MethodHandles.lookup()
                .findStatic(ReflectRegistrationFeature.class,
                            "bootstrapString",
                            bootstrapType());
            // keep returns whichever cell won slot 1, so concurrent first calls all end up with
            // the same handle.
            cell = ReflectRegistrationFeature.CallSiteCell.keep(1, handle, null);
        } catch (ReflectiveOperationException failure) {
            // Converts the reflective exception into the matching LinkageError so the cell can
            // store it.
            cell = ReflectRegistrationFeature.CallSiteCell.keep(1, null, ReflectRegistrationFeature.CallSiteCell.failure(failure));
        } catch (LinkageError fault) {
            cell = ReflectRegistrationFeature.CallSiteCell.keep(1, null, fault);
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Must list bootstrapString's parameters in order: lookup, name and type, then the encoded
     * string and the three int keys.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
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

    /**
     * The target type of every textN call site: no arguments, returning String.
     */
    private static java.lang.invoke.MethodType noArgStringType() {
        final Class<?>[] parameters = new Class<?>[] {};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    
    /**
     * Links its call site on first use and caches it in slot 0; later calls reuse the cached site.
     * After the lookup, the arguments are the name, the required target type, then the encoded
     * string and _key1, _key2, _key3 for bootstrapString.
     */
    private static String text0() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(0);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          8,
                                          2,
                                          18);
                // If another thread stored slot 0 first, that thread's cell is used and this site
                // is dropped.
                cell = CallSiteCell.keep(0, site, null);
            } catch (LinkageError fault) {
                // A linkage failure is cached as well, so found.get() rethrows it on this call and
                // on every later one.
                cell = CallSiteCell.keep(0, null, fault);
            }
            found = cell;
        }
        try {
            // invokeExact needs an exact type match. site has already checked that the target is
            // ()String, and the (String) cast gives the call the symbolic type ()String.
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            // pass rethrows the fault unchanged, even a checked one. The throw keyword only
            // satisfies the compiler, since pass never returns.
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Same pattern as text0, using slot 2 and its own keys; it supplies the property name for
     * logEnabled.
     */
    private static String text1() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(2);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          14,
                                          1,
                                          22);
                cell = CallSiteCell.keep(2, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(2, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Slot 3; its text starts the resource-name log line in beforeAnalysis.
     */
    private static String text2() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(3);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          12,
                                          4,
                                          17);
                cell = CallSiteCell.keep(3, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(3, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Slot 4; its text comes before each URL logged in beforeAnalysis.
     */
    private static String text3() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(4);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          8,
                                          3,
                                          2);
                cell = CallSiteCell.keep(4, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(4, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Slot 5; its text comes before each class logged ahead of registration.
     */
    private static String text4() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(5);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          6,
                                          5,
                                          13);
                cell = CallSiteCell.keep(5, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(5, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Slot 6; its text starts the log line for a class that has no public no-argument constructor.
     */
    private static String text5() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(6);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          10,
                                          1,
                                          28);
                cell = CallSiteCell.keep(6, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(6, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Slot 7; together with text7, its text surrounds an unresolved class name in the log.
     */
    private static String text6() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(7);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          8,
                                          3,
                                          11);
                cell = CallSiteCell.keep(7, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(7, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    
    /**
     * Slot 8, the last of the nine slots; its text follows the unresolved class name.
     */
    private static String text7() {
        ReflectRegistrationFeature.CallSiteCell found = ReflectRegistrationFeature.CallSiteCell.cells.get(8);
        if (found == null) {
            ReflectRegistrationFeature.CallSiteCell cell;
            try {
                Object site = ReflectRegistrationFeature.CallSiteCell.site(bootstrapHandle(),
                                          java.lang.invoke.MethodHandles.lookup(),
                                          "",
                                          noArgStringType(),
                                          "",
                                          2,
                                          6,
                                          3);
                cell = CallSiteCell.keep(8, site, null);
            } catch (LinkageError fault) {
                cell = CallSiteCell.keep(8, null, fault);
            }
            found = cell;
        }
        try {
            return (String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact();
        } catch (Throwable fault) {
            throw ReflectRegistrationFeature.CallSiteCell.pass(fault);
        }
    }

    /**
     * Caches, per slot, one linked call site or method handle, or the LinkageError that linking
     * raised. The enclosing class uses fixed indices: slot 1 for the bootstrap handle, and slots 0
     * and 2 to 8 for the textN sites.
     */
    private static final class CallSiteCell {
        /**
         * Nine slots, one per index the enclosing class uses; an index of 9 or more would throw
         * IndexOutOfBoundsException.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<ReflectRegistrationFeature.CallSiteCell> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(9);

        /**
         * Holds the site or handle when linking succeeded, and null when it failed.
         */
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null lets only the first cell for a slot be stored. A losing caller's
         * cell is discarded and the stored one is returned, so all callers agree on one result.
         */
        static ReflectRegistrationFeature.CallSiteCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index,
                                null,
                                new ReflectRegistrationFeature.CallSiteCell(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the same cached error object on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments must start with the lookup, the name and the MethodType, because
         * arguments[2] is compared with the returned site's target type. A non-CallSite result or
         * a mismatched type becomes a BootstrapMethodError in the catch below, while Errors thrown
         * by the bootstrap pass through unwrapped.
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
         * Maps a lookup exception to a LinkageError. It returns the cause if that already is a
         * LinkageError; otherwise it picks IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError by type, and IncompatibleClassChangeError for anything else. The three
         * type checks name unrelated classes, so at most one replaces the default.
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
            // Keeps the cause, or the exception itself when there is no cause, attached for
            // diagnosis.
            fault.initCause(source.getCause() == null ? source : source.getCause());
            return fault;
        }

        /**
         * T is inferred as RuntimeException at each call, so the compiler accepts rethrowing any
         * Throwable without a throws clause. The cast is unchecked and erased, so the original
         * exception reaches the caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}

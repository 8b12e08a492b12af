/*
 * Wraps a java.util.logging Logger so that each message can also be echoed to a PrintStream, with
 * an optional prefix. Constructors name the Logger from a string or from a class's package, and
 * child factories pass on the echo flag and stream. Each logging method echoes first when echo is
 * on. When the Logger accepts the level, it then sends the record tagged with the caller's class
 * and method, which it finds by walking the stack trace. Fixed text pieces come from the decodeN
 * helpers. These call the bootstrap method a, which builds a String from character data and wraps
 * it in a ConstantCallSite cached per slot in the shared CallSiteCell.cells array.
 */
package app.log;

import loader.LoaderContext;

import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志包装器，可同时输出到控制台
 */
public final class LogWrapper {
    private static int seed = (int)System.nanoTime();
    // 字符串解密密钥；最后一项是加密时所用类名的哈希值
    private static int key = 3733 + 10556 ^ 0x1973c7e0 ^ 107980802;
    private final Logger logger;
    private final String prefix;
    /**
     * When true, every logging method writes to output, whatever level the Logger accepts.
     */
    private final boolean echoEnabled;
    /**
     * Never null after construction, so print can use it without a check.
     */
    private final PrintStream output;

    public LogWrapper(String name, String prefix, boolean echoEnabled, PrintStream output) {
        this.logger = Logger.getLogger(name);
        this.prefix = prefix;
        this.echoEnabled = echoEnabled;
        this.output = output != null ? output : System.out;
    }

    public LogWrapper(Class<?> clazz, String prefix, boolean echoEnabled, PrintStream output) {
        // The Logger is named after the package, not the class, so classes in one package share a
        // Logger.
        this.logger = Logger.getLogger(packageOf(clazz));
        this.prefix = prefix;
        this.echoEnabled = echoEnabled;
        this.output = output != null ? output : System.out;
    }

    public LogWrapper(Class<?> clazz, String suffix, String prefix, boolean echoEnabled, PrintStream output) {
        // The name is the package, then a decoded piece of text, then the suffix.
        this.logger = Logger.getLogger(packageOf(clazz) + decode0() + suffix);
        this.prefix = prefix;
        this.echoEnabled = echoEnabled;
        this.output = output != null ? output : System.out;
    }

    @Deprecated
    public LogWrapper(String name, String prefix, LoaderContext context) {
        this(name, prefix, context.isEchoEnabled(), context.getOutput());
    }

    @Deprecated
    public LogWrapper(Class<?> clazz, String suffix, LoaderContext context) {
        this(clazz, suffix, context.isEchoEnabled(), context.getOutput());
    }

    public LogWrapper createChild(String name, String prefix) {
        // The child gets this wrapper's echo flag and stream, but its own logger name and prefix.
        return new LogWrapper(name, prefix, echoEnabled, output);
    }

    public LogWrapper createChildForClass(Class<?> clazz, String prefix) {
        return new LogWrapper(clazz, prefix, echoEnabled, output);
    }

    public LogWrapper createChildWithSuffix(String suffix, String prefix) {
        // The child's logger name extends this logger's name with a decoded piece and the suffix.
        return new LogWrapper(logger.getName() + decode1() + suffix, prefix, echoEnabled, output);
    }

    public LogWrapper createChildWithSuffixFlag(String suffix, String prefix, boolean echoEnabled) {
        // Unlike createChildWithSuffix, the echo flag comes from the argument and not from this
        // wrapper.
        return new LogWrapper(logger.getName() + decode2() + suffix, prefix, echoEnabled, output);
    }

    public void log(Level level, String msg) {
        // The echo comes before the level check, so echoed text appears even when the Logger
        // discards the level.
        echo(msg);
        if (logger.isLoggable(level)) {
            // The stack walk runs only for records that will be logged, since building a stack
            // trace is costly.
            StackTraceElement caller = callerFrame();
            logger.logp(level, caller.getClassName(), caller.getMethodName(), msg);
        }
    }

    public void logWithArg(Level level, String msg, Object arg) {
        if (echoEnabled) {
            // msg is overwritten here, so the Logger later gets the formatted text. For example,
            // "x={0}" with arg 5 echoes and logs "x=5". With echo off the Logger gets the raw
            // pattern plus the arg.
            msg = MessageFormat.format(msg, arg);
            print(msg);
        }
        if (logger.isLoggable(level)) {
            StackTraceElement caller = callerFrame();
            logger.logp(level, caller.getClassName(), caller.getMethodName(), msg, arg);
        }
    }

    public void logWithArgs(Level level, String msg, Object... args) {
        if (echoEnabled) {
            msg = MessageFormat.format(msg, args);
            print(msg);
        }
        if (logger.isLoggable(level)) {
            StackTraceElement caller = callerFrame();
            logger.logp(level, caller.getClassName(), caller.getMethodName(), msg, args);
        }
    }

    public void logFormatted(Level level, String format, Object... args) {
        // Uses String.format (% syntax), not MessageFormat, and runs before any level check. The
        // Logger record gets no explicit caller class or method.
        String msg = String.format(format, args);
        echo(msg);
        logger.log(level, msg);
    }

    public void logThrowable(Level level, String msg, Throwable t) {
        if (echoEnabled) {
            if (t != null) {
                // Prints the message with a decoded piece appended, then the stack trace on the
                // same stream.
                print(msg + decode3());
                t.printStackTrace(output);
            } else {
                print(msg);
            }
        }
        if (logger.isLoggable(level)) {
            StackTraceElement caller = callerFrame();
            logger.logp(level, caller.getClassName(), caller.getMethodName(), msg, t);
        }
    }

    public void config(String msg) {
        log(Level.CONFIG, msg);
    }

    public void fine(String msg) {
        log(Level.FINE, msg);
    }

    public void finer(String msg) {
        log(Level.FINER, msg);
    }

    public void finest(String msg) {
        log(Level.FINEST, msg);
    }

    public boolean isEnabled(Level level) {
        // True if either echo or the Logger would emit, so callers can skip building messages that
        // no one would see.
        return echoEnabled || logger.isLoggable(level);
    }

    private void echo(String msg) {
        if (echoEnabled) print(msg);
    }

    private void print(String msg) {
        if (prefix != null) {
            // A non-null prefix is joined to the message by a decoded piece of text.
            output.println(prefix + decode4() + msg);
        } else {
            output.println(msg);
        }
    }

    private String packageOf(Class<?> clazz) {
        Package pkg = clazz.getPackage();
        // getPackage can return null. The fallback below cuts the class name at the last dot, so
        // "a.b.C" gives "a.b" and a name with no dot gives "".
        if (pkg != null) return pkg.getName();
        String name = clazz.getName();
        int idx = name.lastIndexOf('.');
        return idx > 0 ? name.substring(0, idx) : "";
    }

    // 先找到本类的栈帧，再返回其后第一个不属于本类的调用者
    private StackTraceElement callerFrame() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int idx = 0;
        // Skips any frames above the first LogWrapper frame. In practice index 0 is callerFrame
        // itself.
        while (idx < stack.length && !isOwnClass(stack[idx].getClassName())) {
            idx++;
        }
        // For a stack of [callerFrame, log, fine, UserClass.run], this returns the UserClass.run
        // frame.
        while (idx < stack.length) {
            StackTraceElement ste = stack[idx];
            String cls = ste.getClassName();
            if (!isOwnClass(cls)) return ste;
            idx++;
        }
        // If no outside caller exists, returns a made-up frame with this class name, a decoded
        // method name and line -1.
        return new StackTraceElement(LogWrapper.class.getName(), decode5(), LogWrapper.class.getName(), -1);
    }

    private boolean isOwnClass(String cls) {
        return LogWrapper.class.getName().equals(cls);
    }

    private static String decode0() {
        String str = null;
        try {
            // Slot 0 holds this string's call site. Its target has type ()String, so invokeExact
            // must be cast to exactly String to match.
            CallSite site = (CallSite) getCallSiteWithCache(0, "\u581a", 9, 2, 7);
            MethodHandle handle = site.getTarget();
            str = (String)handle.invokeExact();
        } catch (Throwable t) {
            // pass rethrows t unchanged, even a checked exception, without wrapping it.
            throw CallSiteCell.pass(t);
        }
        return str;
    }

    // 引导方法：按位异或解密字符串并作为常量调用点返回
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String salt, int shift, int mask, int offset) {
        char[] cipher = salt.toCharArray();
        int klen = cipher.length;
        // Each char gets the same klen * offset term. For decode4, klen 2 and offset 1 give 2.
        int offsetMul = klen * offset;
        for (int i = 0; i < klen; i++) {
            // By precedence this is key ^ (i*shift) ^ (i>>mask) ^ offsetMul. The compound
            // assignment keeps the low 16 bits as a char.
            cipher[i] ^= key ^ i * shift ^ (i >> mask) ^ offsetMul;
        }
        String str = new String(cipher);
        // The constant handle takes no arguments and has type ()String, which CallSiteCell.site
        // checks against the MethodType argument.
        MethodHandle handle = MethodHandles.constant(String.class, str);
        return new ConstantCallSite(handle);
    }

    private static String decode1() {
        String str = null;
        try {
            // The slot numbers differ per string. Slot 1 is reserved for the bootstrap handle.
            CallSite site = (CallSite) getCallSiteWithCache(2, "\u5814", 8, 3, 9);
            MethodHandle handle = site.getTarget();
            str = (String)handle.invokeExact();
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
        return str;
    }

    private static String decode2() {
        String str = null;
        try {
            CallSite site = (CallSite) getCallSiteWithCache(3, "\u5800", 1, 6, 29);
            MethodHandle handle = site.getTarget();
            str = (String)handle.invokeExact();
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
        return str;
    }

    private static String decode3() {
        String str = null;
        try {
            CallSite site = (CallSite) getCallSiteWithCache(4,
                    "\u588f\u5885\u58fb\u58f9\u58e9\u58f2\u58d0\u58b3\u58b3", 6, 6, 16);
            MethodHandle handle = site.getTarget();
            str = (String)handle.invokeExact();
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
        return str;
    }

    private static String decode4() {
        String str = null;
        try {
            CallSite site = (CallSite) getCallSiteWithCache(5, "\u580b\u581c", 13, 4, 1);
            MethodHandle handle = site.getTarget();
            str = (String)handle.invokeExact();
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
        return str;
    }

    private static String decode5() {
        String str = null;
        try {
            CallSite site = (CallSite) getCallSiteWithCache(6, "\u586f\u5865\u5876", 9, 3, 16);
            MethodHandle handle = site.getTarget();
            str = (String)handle.invokeExact();
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
        return str;
    }

    private static final class CallSiteCell {
        final Object value;
        final LinkageError error;

        /**
         * Seven slots: 0 and 2 to 6 hold call sites for decode0 to decode5, and 1 holds the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells =
            new AtomicReferenceArray<CallSiteCell>(7);

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int number, Object value, LinkageError error) {
            // Only fills an empty slot, so under a race the first stored cell wins and every
            // caller gets that same cell. A stored failure stays even if a later attempt would
            // succeed.
            cells.compareAndSet(number, null, new CallSiteCell(value, error));
            return cells.get(number);
        }

        Object get() {
            if (error != null) {
                // A cached linkage failure is thrown again on every later lookup, so a slot that
                // failed keeps failing the same way.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object object = bootstrap.invokeWithArguments(args);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType given for the call site. A target of any other type is
                // rejected.
                if (!((CallSite) object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error x) {
                throw x;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first. The result
                // is then converted through an identity handle for the class args[2], so a value
                // of the wrong type fails and is wrapped.
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } catch (Error x) {
                throw x;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // Keeps an existing LinkageError cause. Otherwise it maps the exception to the
            // matching error subtype, with IncompatibleClassChangeError as the default.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the exception's own cause if present, else the exception itself.
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            // The unchecked generic cast lets any Throwable be thrown without a throws clause. The
            // return type lets callers write throw pass(t).
            throw (T) x;
        }
    }

    private static Object getCallSiteWithCache(int number, String cipher, int shift, int mask, int offset) {
        CallSiteCell callSiteValue = CallSiteCell.cells.get(number);
		// Only an empty slot triggers linking. Later calls reuse the stored cell.
		if (callSiteValue == null) {
			try {
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				callSiteValue =
					CallSiteCell.keep(
                        number,
						CallSiteCell.site(
							getBootstrap(),
							lookup,
							"_",
							MethodType.methodType(String.class),
                            cipher,
							shift,
                            mask,
							offset),
						null);
			} catch (LinkageError err) {
				// A linkage failure is cached with a null value, so get rethrows it.
				callSiteValue = CallSiteCell.keep(number, null, err);
			}
		}
        // Returns the cached CallSite, or throws the cached error.
        return callSiteValue.get();
    }

    private static MethodHandle getBootstrap() {
        CallSiteCell mhCell = CallSiteCell.cells.get(1);
        if (mhCell == null) {
            try {
                // The MethodType must match a's signature exactly, or findStatic fails with
                // NoSuchMethodException.
                MethodHandle handle =
                    MethodHandles.lookup()
                        .findStatic(
                            LogWrapper.class,
                            "a",
                            MethodType.methodType(
                                    CallSite.class,
                                    MethodHandles.Lookup.class,
                                    String.class,
                                    MethodType.class,
                                    String.class,
                                    int.class,
                                    int.class,
                                    int.class));
                mhCell = CallSiteCell.keep(1, handle, null);
            } catch (ReflectiveOperationException err) {
                // Reflective failures are turned into a LinkageError first, so the cell always
                // stores an error type that get can throw.
                mhCell =
                    CallSiteCell.keep(1, null, CallSiteCell.failure(err));
            } catch (LinkageError err) {
                mhCell = CallSiteCell.keep(1, null, err);
            }
        }
        return (MethodHandle) mhCell.get();
    }
}

package app.output;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/** An OutputStream which translates all carriage returns and
    newlines to carriage return newline sequences.
 */
public class CrlfOutputStream extends FilterOutputStream {
	/**
	 * The last byte written, kept across calls so that a '\n' arriving in a later write after a
	 * '\r' is not turned into a second line separator.
	 */
	public int lastByte = -1;

	/**
	 * Set true by each line separator and false by each plain byte written through write(int) or
	 * the trailing copy in write(byte[],int,int).
	 */
	public boolean atLineStart = true;

	private static final byte[] lineSeparator;

private static int seed = (int) System.nanoTime();

private static int salt = (0x3d2c + 0x11ce) ^ 0xb73750e3 ^ CrlfOutputStream.class.getName().hashCode();

static {
	// Integer.signum(0) is always 0, so this never throws and decodeText is not run during class
	// initialization.
	lineSeparator = new byte[] {'\r', '\n'};if (Integer.signum(0) != 0) throw new AssertionError(decodeText());
}public CrlfOutputStream(final OutputStream out) {
		super(out);
	}
	/**
	 * A '\r' always emits CRLF at once. A '\n' emits CRLF only when the previous byte was not
	 * '\r', so "\r\n" gives one CRLF, not two, and a lone '\n' still gives one.
	 */
	@Override
	public void write(final int b) throws IOException {
		if (b == '\r') {
			writeLineSeparator();
		} else if (b == '\n') {
			if (lastByte != '\r') {
				writeLineSeparator();
			}
		} else {
			out.write(b);
			atLineStart = false;
		}
		lastByte = b;
	}
	@Override
	public void write(final byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	/**
	 * Plain bytes are copied in runs between line breaks rather than one at a time. pos marks the
	 * start of the pending run. For "ab\r\ncd" it writes "ab", then CRLF, skips the '\n', and the
	 * trailing copy writes "cd".
	 */
	@Override
	public void write(final byte[] b, final int offset, final int length)
		throws IOException
	{
		int pos = offset;
		final int endPos = offset + length;
		for (int p = pos; p < endPos; p++) {
			if (b[p] == '\r') {
				out.write(b, pos, p-pos);
				writeLineSeparator();
				pos = p + 1;
			} else if (b[p] == '\n') {
				// A '\n' right after '\r' adds nothing, but pos still moves past it so it is not
				// copied later.
				if (lastByte != '\r') {
					out.write(b, pos, p-pos);
					writeLineSeparator();
				}
				pos = p + 1;
			}
			// This is updated per byte so a '\r' at the end of one array suppresses a '\n' at the
			// start of the next call.
			lastByte = b[p];
		}
		if ((endPos-pos)>0) {
			out.write(b, pos, endPos-pos);
			atLineStart = false;
		}
	}
	/**
	 * This is public so callers can force a line break. Both bytes go out in one write.
	 */
	public void writeLineSeparator() throws IOException {
		out.write(lineSeparator);
		atLineStart = true;
	}

// Bootstrap that decodes an encoded string into a constant call site
private static CallSite a(MethodHandles.Lookup callerType, String lookupCallerName, MethodType lookupMethodType, String name, int multiplier, int shift, int lengthFactor) {
	char[] chars = name.toCharArray();
	int length = chars.length; int mask = length * lengthFactor;
	for (int i=0; i<length; i++) {
		chars[i] = (char) (chars[i]^(salt^(i*multiplier)^(i>>shift)^mask));
	}
	String decoded = new String(chars);
	return new ConstantCallSite(MethodHandles.constant(String.class,decoded));
}

/**
 * Cell 0 caches the call site, or the LinkageError from building it, so the work is done at most
 * once. Any later call rethrows the same error.
 */
private static String decodeText() {
	CallSiteCache cacheEntry = CallSiteCache.cells.get(0);
	if (cacheEntry == null) {
		try {
			Object cs; cs = CallSiteCache.site(bootstrapHandle(),MethodHandles.lookup(),"_",textType(),"\u676e\u6772\u6770\u6776\u6777\u675d\u6752\u675e\u6747\u6741\u677c\u6721\u672f\u672d\u670d\u6716",7,3,6);		cacheEntry = CallSiteCache.keep(0,cs,null);
		} catch (LinkageError ex) {
			cacheEntry = CallSiteCache.keep(0,null,ex);
		}
	}
	try {
		return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact();
	} catch (Throwable t) {
		// pass rethrows any Throwable unchecked, without wrapping it.
		throw CallSiteCache.pass(t);
	}
}

/**
 * Cell 1 caches the handle to a, or the lookup failure converted to a LinkageError.
 */
private static java.lang.invoke.MethodHandle bootstrapHandle() {
	CallSiteCache cacheEntry = CallSiteCache.cells.get(1);
	if (cacheEntry == null) {
		try {
			Object result = MethodHandles.lookup().findStatic(CrlfOutputStream.class,	"a",bootstrapType());
			cacheEntry = CallSiteCache.keep(1,result,null);
		} catch (ReflectiveOperationException ex) {
			cacheEntry = CallSiteCache.keep(1,null,CallSiteCache.failure(ex));
		} catch (LinkageError ex) {
			cacheEntry = CallSiteCache.keep(1,null,ex);
		}
	}
	return (java.lang.invoke.MethodHandle)cacheEntry.get();
}

private static MethodType bootstrapType() { return MethodType.methodType(CallSite.class,new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class,String.class,int.class,int.class,int.class}); }

private static MethodType textType() { return MethodType.methodType(String.class); }

private static final class CallSiteCache {
	static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(2);
	final Object value;
	final LinkageError error;
	CallSiteCache(final Object value,final LinkageError error) { this.value = value; this.error = error; }
	static CallSiteCache keep(final int index,final Object value,final LinkageError error) {
		// compareAndSet keeps the first stored entry. A thread that loses the race returns the
		// winner's entry, so every caller sees one result.
		cells.compareAndSet(index,null,new CallSiteCache(value,error));
		return cells.get(index);
	}
	Object get() {
		if (error != null) throw error;
		return value;	}
	static Object site(final java.lang.invoke.MethodHandle boot,Object... args) {
		try {
			Object callSite = boot.invokeWithArguments(args);
			if (!(callSite instanceof CallSite)) throw new ClassCastException();
			// The target must have exactly the requested type, or invokeExact would fail later.
			if (!((CallSite)callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
			return callSite;
		} catch (Error e) { throw e; }
		catch (Throwable t) { throw new BootstrapMethodError(t); }
	}
	static Object constant(final java.lang.invoke.MethodHandle boot,Object... args) {
		try {
			if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
			else return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
		} catch (Error e) { throw e; }
		catch (Throwable t) { throw new BootstrapMethodError(t); }
	}
	/**
	 * This maps reflective exceptions to the matching linkage errors and keeps the underlying
	 * cause when there is one.
	 */
	static LinkageError failure(final ReflectiveOperationException ex) {
		if (ex.getCause() instanceof LinkageError)return (LinkageError)ex.getCause();
		LinkageError er=new IncompatibleClassChangeError(ex.getMessage());
		if (ex instanceof IllegalAccessException) er=new IllegalAccessError(ex.getMessage());
		if (ex instanceof NoSuchMethodException) er=new NoSuchMethodError(ex.getMessage());
		if (ex instanceof NoSuchFieldException) er=new NoSuchFieldError(ex.getMessage());
		er.initCause(ex.getCause()==null?ex:ex.getCause());
		return er;}
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException pass(final Throwable ex) throws T { throw (T)ex; }
}
}

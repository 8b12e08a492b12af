/*
 * Reads bytes one at a time from the wrapped stream until a line ends, collects them in a buffer
 * that grows as needed and is reused between calls, then turns them into a String. A carriage
 * return ends a line, and a newline right after it, or after a second carriage return, is
 * consumed; any other byte read past it is put back. Whether lines are first tried as strict UTF-8
 * is fixed once, when the class loads, from a Platform boolean whose name comes from decodeText.
 * That name is built by the bootstrap method a, and its handle and call site are cached in two
 * slots of a shared atomic array.
 */
package app.input;

import contact.LineReader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import util.Platform;

/** An InputStream that reads lines of text ending in a newline, a carriage
    return or a carriage return newline sequence, and converts the bytes to a
    String under the UTF-8 encoding, falling back to one character per byte
    when strict UTF-8 decoding is enabled and fails or is not enabled.
 */
public class LineInputStream
	extends FilterInputStream
	implements LineReader
{
	/// Buffer used to store lines read in
	private byte[] buffer = null;
	/// The UTF-8 decode object
	private CharsetDecoder decoder;
	/// Flag representing if lines are first decoded as strict UTF-8
	private static boolean utf8Available;
	/// The size used when allocating chunks to append the buffer
	private static int chunkSize;

private static int seed = (int) System.nanoTime();

/**
 * Mixes the class name's hash into the per-character XOR in a, so renaming the class changes the
 * text that decodeText yields.
 */
private static int salt = (0x263c + 0x1b0e) ^ 0x4a7216af ^ LineInputStream.class.getName().hashCode();

private boolean utf8Only;

static {
	// Runs at class load, before any instance exists, so every instance sees the same flag and
	// chunk size.
	utf8Available = Platform.getBoolean(decodeText(),false);
	chunkSize = 1024*1024;
}public LineInputStream(final InputStream in) {
		this(in,false);
	}
	public LineInputStream(final InputStream in,final boolean utf8Only) {
		super(in);
		this.utf8Only = utf8Only;
		// The decoder exists only when strict decoding applies, and readLine reaches it under the
		// same two conditions.
		if (!utf8Only && utf8Available) {
			decoder = StandardCharsets.UTF_8.newDecoder();
			decoder.onMalformedInput(CodingErrorAction.REPORT);
			decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		}
	}
	@Override
	public String readLine() throws IOException {
		byte[] buf = buffer;
		// Allocated lazily at 128 bytes and kept, so a later short line reuses an array that an
		// earlier long line enlarged.
		if (buf == null) buf = buffer = new byte[128];
		int r;
		int rem = buf.length;
		int pos = 0;
		READING: while ((r = in.read()) != -1 && r != '\n') {
			switch (r) {
				case '\r':
					boolean has_r = false;
					// Consume a following newline, also after a second carriage return
					if (in.markSupported()) in.mark(2);
					int next = in.read();
					if (next == '\r') {
						has_r = true;
						next = in.read();
					}
					if (next != '\n') {
						if (in.markSupported()) in.reset();
						else {
							// Without mark support, the stream is wrapped once in a pushback
							// stream of capacity two. Bytes are unread in reverse so '\r' comes
							// out first. For input "\r\rX", the first call returns "", the second
							// sees '\r' then X and also returns "", and X starts the third line.
							if (!(in instanceof PushbackInputStream))
								in = new PushbackInputStream(in,2);
							if (next != -1)
								((PushbackInputStream)in).unread(next);
							if (has_r) ((PushbackInputStream)in).unread('\r');
						}
					}
					break READING;
				default:
					// Make room for one more character
					if (--rem < 0) {
						if (buf.length < chunkSize) {
							buf = new byte[buf.length * 2];
						} else {
							buf = new byte[buf.length + chunkSize];
						}
						rem = buf.length - pos - 1;
						// Copies from the field, which still points to the old array.
						System.arraycopy(buffer,0,buf,0,pos);
						buffer = buf;
					}
					// Append character
					buf[pos++] = (byte)r;
					break;
			}
		}
		// null is returned only at end of stream with no bytes read, so an empty line gives "".
		if (r == -1 && pos == 0) return null;
		if (utf8Only)
			return new String(buf,0,pos,StandardCharsets.UTF_8);
		if (utf8Available) try {
			return decoder.decode(ByteBuffer.wrap(buf,0,pos)).toString();
		} catch (CharacterCodingException cce) {
			// Fall-through
		}
		// The deprecated hibyte constructor with hibyte 0 maps each byte to the char of the same
		// value, 0 to 255.
		return new String(buf,0,0,pos);
	}

// Bootstrap that decodes an encoded string into a constant call site
private static CallSite a(MethodHandles.Lookup callerType, String lookupCallerName, MethodType lookupMethodType, String name, int multiplier, int shift, int lengthFactor) {
	char[] chars = name.toCharArray();
	int length = chars.length; int mask = length * lengthFactor;
	for (int i=0; i<length; i++) {
		// Each char is XORed with the salt, i*multiplier, i>>shift and length*lengthFactor; XOR
		// undoes itself, so the same formula both encodes and decodes.
		chars[i] = (char) (chars[i]^(salt^(i*multiplier)^(i>>shift)^mask));
	}
	String decoded = new String(chars);
	return new ConstantCallSite(MethodHandles.constant(String.class,decoded));
}

private static String decodeText() {
	// Slot 0 holds the call site for the text and slot 1 the bootstrap handle.
	CallSiteLinkage cacheEntry = CallSiteLinkage.cells.get(0);
	if (cacheEntry == null) {
		try {
			// The last three arguments fill multiplier, shift and lengthFactor, and site checks
			// that the target type equals textType.
			Object cs; cs = CallSiteLinkage.site(bootstrapHandle(),MethodHandles.lookup(),"_",textType(),"\u81a1\u81a4\u81b7\u81bb\u81c6\u818c\u8193\u819e\u81e1\u81b3\u81f7\u81c3\u81cc\u81d6\u81c5\u813e\u8128\u8133\u8156",9,5,9);		cacheEntry = CallSiteLinkage.keep(0,cs,null);
		} catch (LinkageError ex) {
			// The error is cached, so every later call rethrows the same LinkageError.
			cacheEntry = CallSiteLinkage.keep(0,null,ex);
		}
	}
	try {
		return (String)((CallSite)cacheEntry.get()).getTarget().invokeExact();
	} catch (Throwable t) {
		// pass throws any Throwable unchecked, and the throw only satisfies the compiler.
		throw CallSiteLinkage.pass(t);
	}
}

private static java.lang.invoke.MethodHandle bootstrapHandle() {
	CallSiteLinkage cacheEntry = CallSiteLinkage.cells.get(1);
	if (cacheEntry == null) {
		try {
			Object result = MethodHandles.lookup().findStatic(LineInputStream.class,	"a",bootstrapType());
			cacheEntry = CallSiteLinkage.keep(1,result,null);
		} catch (ReflectiveOperationException ex) {
			// Reflective exceptions become LinkageErrors, so get can rethrow them.
			cacheEntry = CallSiteLinkage.keep(1,null,CallSiteLinkage.failure(ex));
		} catch (LinkageError ex) {
			cacheEntry = CallSiteLinkage.keep(1,null,ex);
		}
	}
	return (java.lang.invoke.MethodHandle)cacheEntry.get();
}

private static MethodType bootstrapType() { return MethodType.methodType(CallSite.class,new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class,String.class,int.class,int.class,int.class}); }

private static MethodType textType() { return MethodType.methodType(String.class); }

private static final class CallSiteLinkage {
	static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(2);
	final Object value;
	final LinkageError error;
	CallSiteLinkage(final Object value,final LinkageError error) { this.value = value; this.error = error; }
	static CallSiteLinkage keep(final int index,final Object value,final LinkageError error) {
		// compareAndSet keeps the first entry stored, so racing threads all get the same value or
		// error.
		cells.compareAndSet(index,null,new CallSiteLinkage(value,error));
		return cells.get(index);
	}
	Object get() {
		if (error != null) throw error;
		return value;	}
	static Object site(final java.lang.invoke.MethodHandle boot,Object... args) {
		try {
			Object callSite = boot.invokeWithArguments(args);
			if (!(callSite instanceof CallSite)) throw new ClassCastException();
			// args[2] is the requested MethodType.
			if (!((CallSite)callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
			return callSite;
		} catch (Error e) { throw e; }
		catch (Throwable t) { throw new BootstrapMethodError(t); }
	}
	static Object constant(final java.lang.invoke.MethodHandle boot,Object... args) {
		try {
			// Requires a Lookup as the first of at least two parameters, then casts the bootstrap
			// result to the class in args[2].
			if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
			else return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
		} catch (Error e) { throw e; }
		catch (Throwable t) { throw new BootstrapMethodError(t); }
	}
	static LinkageError failure(final ReflectiveOperationException ex) {
		// A LinkageError cause is returned as is, and other causes are mapped to the matching
		// error type.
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

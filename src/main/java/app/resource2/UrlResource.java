/*
 * Adapts a URL to InputSource: reads go straight to URL.openStream, while content type and writes
 * use a URLConnection cached in a field shared by getContentType and openOutputStream. When no
 * content type is available, a fallback string comes from a lazily linked call site: resolveSite
 * gets the bootstrapDecode handle from resolveHandle, invokes it, and caches the call site. Each
 * cache cell holds either a value or a LinkageError, so a failed link is rethrown on later calls
 * rather than retried.
 */
package app.resource2;

import input.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class UrlResource implements InputSource {

	private URL url = null;
	/**
	 * Opened lazily by getContentType and replaced by every openOutputStream call, so a later
	 * getContentType reuses the connection opened for writing.
	 */
	private URLConnection connection = null;
	
	public UrlResource(URL url) {
		super();
		this.url = url;
	}
	
	@Override
	public String getContentType() {
		String ct = null;
		// An IOException leaves connection null, so the method falls through to the fallback
		// instead of failing.
		try {
			if (this.connection == null) {
				this.connection = this.url.openConnection();
			}
		} catch (IOException e) {
			//ignore
		}
		
		if (this.connection != null) {
			ct = this.connection.getContentType();
		}
		if (ct == null) {
			ct = resolveSite();
		}
		
		return ct;
	}
	
	@Override
	public String getName() {
		return this.url.getFile();
	}

	@Override
	public InputStream openStream() throws IOException {
		return this.url.openStream();
	}
	
	@Override
	public OutputStream openOutputStream() throws IOException {
		// For protocols such as HTTP, getOutputStream is refused unless doOutput is set first.
		this.connection = this.url.openConnection();
		if (this.connection != null) {
			this.connection.setDoOutput(true);
			return this.connection.getOutputStream();
		}
		
		return null;
	}

	public URL getUrl() {
		return this.url;
	}
	
	//Obfuscated: invokedynamic
	
	private static int key = 20445+24018 ^ 0xd4df6502 ^ UrlResource.class.getName().hashCode();
	private static int startNanos = (int) System.nanoTime();
	
	private static CallSite bootstrapDecode(MethodHandles.Lookup l, String dont, MethodType modifyThe, String source, int mult, int shift, int length) {
		char[] chars = source.toCharArray();
		int l1 = chars.length, mix = l1 * length;
		for (int i=0; i<l1; i++) {
			// Since ^ binds looser than * and >>, each char is XORed with key, i*mult, i>>shift
			// and mix, where mix is the source length times the length argument.
			chars[i] ^= key ^ i * mult ^ i >> shift ^ mix;
		}
		String plain = new String(chars);
		return new ConstantCallSite(MethodHandles.constant(String.class, plain));
	}

	
	private static String resolveSite() {
		// Cell 0 caches the linked call site; cell 1 caches the bootstrap handle.
		CallSiteLinkage cs = CallSiteLinkage.cells.get(0);
		if (cs == null) {
			try {
				// Arguments follow the bootstrapDecode parameter order; site then checks the
				// target type against siteType, passed as args[2].
				cs = CallSiteLinkage.keep(0, CallSiteLinkage.site(resolveHandle(), 
					MethodHandles.lookup(), "", siteType(), "", 10, 1, 30), null);
			} catch (LinkageError er) {cs = CallSiteLinkage.keep(0, null, er);}
		}
		
		try {
			// invokeExact needs the (String) cast to match the ()String target exactly; cs.get()
			// may throw a cached LinkageError, which pass rethrows unchanged.
			return (String) ((CallSite)cs.get()).getTarget().invokeExact();
		} catch (Throwable er) {
			throw CallSiteLinkage.<RuntimeException>pass(er);
		}
	}

	private static MethodHandle resolveHandle() {
		CallSiteLinkage cs = CallSiteLinkage.cells.get(1);
		if (cs == null) {
			try {
				cs = CallSiteLinkage.keep(1, 
						MethodHandles.lookup().findStatic(UrlResource.class, "bootstrapDecode", bootstrapType()), null);
			} catch (ReflectiveOperationException er) {cs = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(er));
			} catch (LinkageError er) { cs = CallSiteLinkage.keep(1, null, er); }
		}
		
		return (MethodHandle) cs.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] c = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
		return MethodType.methodType(CallSite.class, c);
	}

	private static MethodType siteType() {
		Class<?>[] d = { };
		return MethodType.methodType(String.class, d);
	}

	private static final class CallSiteLinkage
	{
		static final AtomicReferenceArray<CallSiteLinkage> cells =
				new AtomicReferenceArray<CallSiteLinkage>(2);
		
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError er) {
			this.value = value;
			this.error = er;
		}

		/**
		 * compareAndSet stores only into an empty cell, and the re-read returns whichever entry
		 * won, so racing callers share one result.
		 */
		static CallSiteLinkage keep(int cell, Object o, LinkageError err)
		{
			cells.compareAndSet(cell, null, new CallSiteLinkage(o, err));
			return cells.get(cell);
		}

		Object get()
		{
			if (error != null)
				throw error;
			return value;
		}

		static Object site(MethodHandle mh, Object... args)
		{
			try {
				Object I = mh.invokeWithArguments(args);
				if (! (I instanceof CallSite)) 
					throw new ClassCastException();
				if (! ((CallSite)I).getTarget().type().equals(args[2])) 
					throw new WrongMethodTypeException();
				return I;
			} catch (Error e) { 
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}
		static Object constant(MethodHandle mh, Object... args)
		{
			try {
				if (mh.type().parameterCount() < 2 ||
						mh.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				Class<?> c = (Class<?>) args[2];
				Object v = mh.invokeWithArguments(args);
				return MethodHandles.identity(c).invoke(v);
			} catch (Error e){
				throw e;
			} catch (Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}
		
		/**
		 * NoSuchMethodException becomes NoSuchMethodError, and so on; an existing LinkageError
		 * cause is returned as is, otherwise the cause is the original cause or the exception
		 * itself.
		 */
		static LinkageError failure(ReflectiveOperationException rle)
		{
			LinkageError newLle;

			if (rle.getCause() instanceof LinkageError)
				
				return (LinkageError) rle.getCause();

			newLle = new IncompatibleClassChangeError(rle.getMessage());
			if (rle instanceof IllegalAccessException)
				newLle = new IllegalAccessError(rle.getMessage());
			if (rle instanceof NoSuchMethodException)
				newLle = new NoSuchMethodError(rle.getMessage());
			if (rle instanceof NoSuchFieldException)
				newLle = new NoSuchFieldError(rle.getMessage());
			newLle.initCause(rle.getCause() == null ? rle : rle.getCause());
			return newLle;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T
		{
			throw (T)t;
		}
	}
}

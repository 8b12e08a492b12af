/*
 * Wraps an existing Socket and forwards its overridden Socket calls to it, except that
 * getOutputStream builds a ScheduledOutputStream from the wrapped socket, a
 * ScheduledExecutorService and a buffer size fixed at construction. The convenience constructors
 * create a fresh unconnected Socket, then optionally bind it and connect it. close shuts the
 * scheduler down only when the constructor built it itself. setOption and getOption always throw,
 * and their messages come from private string sites that share a lazily filled four-slot cache, so
 * each string or linkage failure is produced once and then reused; a reflective helper also
 * searches the wrapped socket's class chain for a FileDescriptor.
 */
package app.net;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOption;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReferenceArray;

import stream.ScheduledOutputStream;

/**
 * A Socket that delegates to a wrapped Socket, except that its output stream is created
 * together with a scheduler and a buffer size.
 */
public class ScheduledSocket extends Socket {
	
	/**
	 * Builds a private single-thread scheduler for this socket; close later shuts it down because
	 * ownsScheduler is false here.
	 */
	public ScheduledSocket(Socket socket, int bufferSize) throws IOException {
		this.socket = socket;
		this.scheduler = createScheduler();
		this.ownsScheduler = false;
		this.bufferSize = bufferSize;
	}

	/**
	 * Uses a scheduler supplied by the caller; ownsScheduler is true, so close leaves this
	 * scheduler running and its lifetime stays with the caller.
	 */
	public ScheduledSocket(Socket socket, int bufferSize, ScheduledExecutorService scheduler) throws IOException {
		this.socket = socket;
		this.scheduler = scheduler;
		this.bufferSize = bufferSize;
		this.ownsScheduler = true;
	}

	// ===================================================================
	// Constructors
	// ===================================================================
	
	public ScheduledSocket(int bufferSize) throws IOException {
		// Every convenience constructor chains through here, so each one wraps a new, unbound,
		// unconnected Socket and gets its own scheduler.
		this(new Socket(), bufferSize);
	}
	
	public ScheduledSocket(InetAddress address, int port, int bufferSize) throws IOException {
		// The connect goes straight to the wrapped socket, not the overridden connect, and has no
		// timeout; a failure propagates from the constructor.
		this(bufferSize);
		socket.connect(new InetSocketAddress(address, port));
	}
	
	public ScheduledSocket(InetAddress address, int port, InetAddress localAddress, int localPort, int bufferSize) throws IOException {
		this(bufferSize);
		// Binding must come before connect, because a Socket cannot be bound after it is
		// connected.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		
		socket.connect(new InetSocketAddress(address, port));
	}
	
	public ScheduledSocket(String host, int port, int bufferSize) throws IOException {
		this(bufferSize);
		socket.connect(new InetSocketAddress(host, port));
	}
	
	public ScheduledSocket(String host, int port, InetAddress localAddress, int localPort, int bufferSize) throws IOException {
		this(bufferSize);
		socket.bind(new InetSocketAddress(localAddress, localPort));
		
		socket.connect(new InetSocketAddress(host, port));
	}
	
	// ===================================================================
	// Connection
	// ===================================================================
	
	@Override
	public void connect(SocketAddress address) throws IOException {
		// A timeout of zero means the wrapped socket waits without limit, which matches the
		// one-argument Socket.connect contract.
		socket.connect(address, 0);
	}

	@Override
	public void connect(SocketAddress address, int timeout) throws IOException {
		socket.connect(address, timeout);
	}

	@Override
	public void bind(SocketAddress address) throws IOException {
		socket.bind(address);
	}

	// ===================================================================
	// Socket info
	// ===================================================================
	
	@Override
	public SocketAddress getRemoteSocketAddress() {
		return socket.getRemoteSocketAddress();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		return socket.getLocalSocketAddress();
	}
	
	@Override
	public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
		socket.setPerformancePreferences(connectionTime, latency, bandwidth);
	}

	@Override
	public SocketChannel getChannel() {
		return socket.getChannel();
	}

	@Override
	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	@Override
	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	@Override
	public int getPort() {
		return socket.getPort();
	}
	
	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}
	
	// ===================================================================
	// Stream access
	// ===================================================================
	
	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public synchronized OutputStream getOutputStream() throws IOException {
		// Each call returns a new ScheduledOutputStream over the same socket and scheduler, so
		// callers that want one stream must hold on to the first result.
		return new ScheduledOutputStream(socket, scheduler, bufferSize);
	}
	
	// ===================================================================
	// Socket options
	// ===================================================================

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		socket.setTcpNoDelay(on);
	}
	
	@Override
	public boolean getTcpNoDelay() throws SocketException {
		return socket.getTcpNoDelay();
	}

	@Override
	public void setSoLinger(boolean on, int linger) throws SocketException {
		socket.setSoLinger(on, linger);
	}

	@Override
	public int getSoLinger() throws SocketException {
		return socket.getSoLinger();
	}

	@Override
	public void sendUrgentData(int data) throws IOException {
		socket.sendUrgentData(data);
	}

	@Override
	public void setOOBInline(boolean on) throws SocketException {
		socket.setOOBInline(on);
	}

	@Override
	public boolean getOOBInline() throws SocketException {
		return socket.getOOBInline();
	}

	@Override
	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	@Override
	public int getSoTimeout() throws SocketException {
		return socket.getSoTimeout();
	}

	@Override
	public void setSendBufferSize(int size) throws SocketException {
		socket.setSendBufferSize(size);
	}

	@Override
	public int getSendBufferSize() throws SocketException {
		return socket.getSendBufferSize();
	}

	@Override
	public void setReceiveBufferSize(int size) throws SocketException {
		socket.setReceiveBufferSize(size);	
	}

	@Override
	public int getReceiveBufferSize() throws SocketException {
		return socket.getReceiveBufferSize();	
	}

	@Override
	public void setKeepAlive(boolean on) throws SocketException {
		socket.setKeepAlive(on);
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		return socket.getKeepAlive();
	}

	@Override
	public void setTrafficClass(int trafficClass) throws SocketException {
		socket.setTrafficClass(trafficClass);
	}

	@Override
	public int getTrafficClass() throws SocketException {
		return socket.getTrafficClass();
	}

	@Override
	public void setReuseAddress(boolean on) throws SocketException {
		socket.setReuseAddress(on);
	}

	@Override
	public boolean getReuseAddress() throws SocketException {
		return socket.getReuseAddress();
	}
	
	// ===================================================================
	// Methods affecting socket state
	// ===================================================================
	
	@Override
	public void close() throws IOException {
		// The finally block still releases the internal scheduler's threads when closing the
		// wrapped socket throws.
		try {
			socket.close();
		} finally {
			// Only the scheduler from createScheduler is stopped here; shutdownNow also cancels
			// any tasks still queued on it.
			if(!ownsScheduler) {
				scheduler.shutdownNow();
			}
		}
	}

	@Override
	public void shutdownInput() throws IOException {
		socket.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		socket.shutdownOutput();
	}
	
	// ===================================================================
	// Reporting socket state
	// ===================================================================
	
	@Override
	public String toString() {
		return socket.toString();
	}

	@Override
	public boolean isConnected() {
		return socket.isConnected();
	}

	@Override
	public boolean isBound() {
		return socket.isBound();
	}

	@Override
	public boolean isClosed() {
		return socket.isClosed();
	}

	@Override
	public boolean isInputShutdown() {
		return socket.isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown() {
		return socket.isOutputShutdown();
	}
	
	// ===================================================================
	// Unsupported methods
	// ===================================================================

	public <T> Socket setOption(SocketOption<T> name, T value) throws IOException {
		// The exception message is produced lazily by stringSite0, and a linkage failure there
		// escapes instead of this exception.
		throw new UnsupportedOperationException(stringSite0());
	}

	public <T> T getOption(SocketOption<T> name) throws IOException {
		throw new UnsupportedOperationException(stringSite1());
	}

	/**
	 * An empty set matches setOption and getOption, which accept no option at all.
	 */
	public Set<SocketOption<?>> supportedOptions() {
		return Collections.emptySet();
	}
	
	// ===================================================================
	// Internal methods
	// ===================================================================
	
	public FileDescriptor findFileDescriptor() {
		// Walks from the wrapped socket's runtime class up through its superclasses, stopping
		// before Object.
		for(Class<?> clazz = socket.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				// Looks for a parameterless method declared directly on this class, using the name
				// that stringSite2 returns.
				Method declaredMethod = clazz.getDeclaredMethod(stringSite2());

				// A method with that name whose return type is not a FileDescriptor is skipped,
				// and the search moves on to the superclass.
				if(!FileDescriptor.class.isAssignableFrom(declaredMethod.getReturnType())) {
					continue;
				}

				// Any exception here, such as a missing method or a failed invoke, is swallowed
				// and the search continues one class higher.
				return (FileDescriptor) declaredMethod.invoke(socket);
			} catch(Exception e) {
				
			}
		}

		// Reached when no class in the chain yielded a descriptor.
		return null;
	}
	
	private ScheduledThreadPoolExecutor createScheduler() {
		// One core thread runs the scheduled work for this socket.
		ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
		// Cancelled tasks leave the queue at once rather than waiting until their delay runs out.
		scheduler.setRemoveOnCancelPolicy(true);
		return scheduler;
	}
	
	// ===================================================================
	// Private variables
	// ===================================================================
	
	private final Socket socket;
	private final ScheduledExecutorService scheduler;
	/**
	 * False when the scheduler was built by createScheduler, and that value is the one close uses
	 * to decide on shutdown.
	 */
	private final boolean ownsScheduler;
	private final int bufferSize;

	private static int startNanos;
	private static int cipherKey;
	static {
		startNanos = (int) System.nanoTime();
		// the key mixes in the hash of the fixed name "ro.xo"
		cipherKey = 15660 + 15901 ^ 0xef3fb29a ^ "ro.xo".hashCode();
	}
	// looked up reflectively by the name "a"
	private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int factor) {
		// Bootstrap for the string sites: the name and type arguments are ignored, and the encoded
		// text is turned into a constant String.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		// Mixed into every character's mask; for the first site the length is 28 and the factor
		// 14, so scaled is 392.
		int scaled = length * factor;
		for(int i = 0; i < length; i++) {
			// Multiplication and shift bind tighter than XOR, so the mask is cipherKey ^
			// (i*multiplier) ^ (i>>shift) ^ scaled; the compound assignment narrows the result to
			// char, so only the low 16 bits of the mask matter.
			chars[i] ^= cipherKey ^ i * multiplier ^ i >> shift ^ scaled;
		}
		String decoded = new String(chars);
		// A constant call site always returns the same String instance, so the per-character work
		// runs only once for each site.
		return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
	}

	/**
	 * Cell 0 caches the call site; the first caller links it, and a LinkageError is stored so that
	 * later calls rethrow that same error instead of retrying.
	 */
	private static String stringSite0() {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(), "\u6044\u6062\u607c\u606e\u607a\u6048\u6068\u606b\u606e\u6067\u6078\u6046\u6064\u605b\u605a\u6055\u6047\u6055\u600a\u6058\u604b\u6059\u601f\u6027\u602e\u6030\u6033\u602d", 3, 4, 14), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's type to match ()String exactly, which is why the result
			// is cast to String at the call.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			// Rethrows whatever the target or a stored error threw, without wrapping it.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle to the static method a, and every string site goes through this
	 * shared handle.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ScheduledSocket.class, "a", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// A reflective failure such as a missing method is turned into the matching
				// LinkageError so it can be cached and rethrown like the other errors.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Seven parameters: the three standard bootstrap arguments followed by the encoded text, the
	 * multiplier, the shift and the factor.
	 */
	private static MethodType bootstrapType() {
		Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType noArgStringType() {
		Class[] parameters = new Class[]{};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same scheme as stringSite0, but it uses cell 2 and its own multiplier, shift and factor.
	 */
	private static String stringSite1() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(), "\u63fc\u63df\u63ce\u63cd\u63d6\u63e1\u63e6\u63ec\u63fe\u63f2\u63e2\u639d\u63b0\u638a\u639c\u639a\u63af\u63b8\u63e8\u63bf\u63b7\u63a0\u6361\u6350\u634e\u6355\u6359\u6366", 6, 4, 20), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same scheme again, using cell 3; the string it returns is the method name that
	 * findFileDescriptor searches for.
	 */
	private static String stringSite2() {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgStringType(), "\u60dc\u60dd\u60c9\u60f4\u60df\u60d9\u60cd\u60eb\u60c4\u60d1\u60c4\u60ea\u60f5\u60ef\u60e6\u60fa\u60fd\u60a8", 3, 2, 16), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * A write-once record that holds either a linked value or the LinkageError raised while
	 * linking it.
	 */
	private static final class Linkage {
		/**
		 * Four slots: 0, 2 and 3 hold the string sites, and 1 holds the bootstrap handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(4);
		final Object value;
		final LinkageError error;
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps only the first record stored in a slot, so threads that race
			// here all return the winner's value or error.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}
		/**
		 * Rethrows the stored error on every call, so a slot that failed keeps failing the same
		 * way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}
		/**
		 * The arguments run in the order lookup, name, type and then the extra bootstrap
		 * arguments, so arguments[2] is the expected MethodType.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The call site is rejected unless its target type exactly equals the requested
				// type, which is ()String for every site here.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				// Errors pass through unchanged, while checked and runtime throwables are wrapped
				// in BootstrapMethodError.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires at least two parameters and a Lookup first, otherwise it fails before
				// invoking anything.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// Passing the result through an identity handle for the class in arguments[2]
				// checks and converts it to that class.
				return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		static LinkageError failure(ReflectiveOperationException thrown) {
			// A LinkageError that is already the cause is returned as is, without wrapping.
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			// IncompatibleClassChangeError is the fallback; the checks below replace it for
			// access, missing-method and missing-field failures.
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The cause becomes the original exception's cause when it has one, otherwise the
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}
		/**
		 * Erasure makes the cast to T unchecked, so even checked exceptions leave without a throws
		 * clause; the RuntimeException return type lets callers write throw pass(x), and the
		 * method never returns normally.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}

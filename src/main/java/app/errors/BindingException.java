/*
 * Defines an exception that carries a Context, a label and a position beside its message, and
 * sends most of its internal steps through method-handle call sites that are linked on first use.
 * Each private static helper owns one slot in the shared CallSiteLinkage.cells array. On first
 * call it resolves a bootstrap handle, links a call site with fixed arguments, and stores either
 * the site or the LinkageError. Later calls reuse that slot and invoke the site's target with an
 * exact signature. The getters fold helper results into the shared static startNanos, message
 * strings come from this class's own bootstrap keyed by xorKey, and every other site comes from
 * CallSiteFactory.
 */
package app.errors;

import errors.BaseException;

import context.Context;

import app.runtime.CallSiteFactory;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Objects;

/**
 * Extends BaseException, so the message passed to the constructor goes straight to the superclass.
 * The three public fields can also be read and reassigned directly, without the getters and their
 * call-site side effects.
 */
public class BindingException extends BaseException{

	private static final long serialVersionUID = 514540454964476947L;

	/**
	 * Holds the low 32 bits of System.nanoTime() taken at class initialisation. It is static, so
	 * every instance and thread shares it, and getSource, getLabel and getPosition all read or
	 * overwrite it.
	 */
	private static int startNanos = (int) System.nanoTime();
	/**
	 * Because + binds tighter than ^, this evaluates as (25038 + 16789) = 41827, XORed with the
	 * hex constant and then with the hash of the class's binary name. Moving or renaming the class
	 * therefore changes the key, and with it every string that bootstrap unmasks.
	 */
	private static int xorKey = 25038 + 16789 ^ 0x9cbda7ff ^ BindingException.class.getName().hashCode();


	public Context source;
	public String label;
	public int position;


	/**
	 * Stores the three values as given, with no null or range checks. Before returning it forces
	 * linkage of the combine and scramble call sites, so a linkage failure cached in their slots
	 * surfaces here as an Error thrown from the constructor.
	 */
	public BindingException(Context source,String label, int position,String message) {
		super(message);
		this.source = source;
		this.label = label;
		this.position = position;
		// An empty array's length is 0, so this local starts at 0.
		int length = new int[0].length;
		// Evaluating this condition invokes combine and scramble, which links slots 0 and 2 (and
		// their handle slots 1 and 3) the first time any instance is built.
		if ((combine(7, 7) | scramble(0)) != 0) {
			int copy = position;
		}
		// With length fixed at 0 above, this test is false, so buildMessage is not reached from
		// the constructor.
		if (length != 0) {
			throw new IllegalArgumentException(buildMessage());
		}
	}

	/**
	 * Returns the source through the sourceOf call site rather than by reading the field. It also
	 * calls nextCount and tick and finally overwrites the shared startNanos, so each call has
	 * static side effects.
	 */
	public Context getSource() {
		int count = nextCount();
		try {
			tick();
		} catch (IndexOutOfBoundsException e) {
			startNanos = Integer.reverse(Integer.reverse(startNanos));
			throw e;
		}
		// Number.class.isArray() is false, so that operand is 0. Whether the branch runs depends
		// on what the priorityBits, threadOfCurrent, spread and rotate targets return.
		if (((Number.class.isArray() ? 1 : 0) | priorityBits(threadOfCurrent()) - Thread.currentThread().getPriority()
				| spread(rotate(count)) - count) != 0) {
			// count | count is count, so the expression is count - 3*count = -2*count; for
			// example, 3 becomes -6, and that value then feeds mix below.
			count = (count | count) - count - count - count;
		}
		int zero = 127 - 128 + 1;
		// The value comes from the target linked in slot 14, which receives this exception as its
		// only argument.
		Context result = sourceOf(this);
		// Overwrites the shared startNanos with seedValue() XOR mix(count, count), after the
		// result has been fetched.
		startNanos = seedValue() ^ mix(count, count);
		return result;
	}

	/**
	 * Returns the label field directly, but only after running the hashSeed and checkNull sites.
	 * Any RuntimeException raised along the way updates startNanos and is rethrown.
	 */
	public String getLabel() {
		try {
			int seed = hashSeed();
			checkNull();
			// Objects.hashCode(null) returns 0, and that result is discarded.
			Objects.hashCode(null);
			// Integer.reverse(0) is 0 and 127 - 128 + 1 is 0, so the OR is 0 and the throw below
			// is not reached.
			if ((Integer.reverse(0) | 127 - 128 + 1) != 0) {
				throw new IllegalStateException(messageNotNull());
			}
			String label = this.label;
			// Subtraction binds tighter than ^, so seed - seed is 0 and the argument equals
			// salt(); for example, salt() = 5 gives 5 ^ 0 = 5.
			record(salt() ^ seed - seed);
			return label;
		} catch (RuntimeException e) {
			startNanos = load(checkLevelOf(startNanos));
			throw e;
		}
	}

	/**
	 * Returns the position through the positionOf call site, after verify and an equality test
	 * between two lookup-based results. A mismatch throws IllegalStateException with a message
	 * from the errorMessage site.
	 */
	public int getPosition() {
		try {
			verify();
			// The first operand receives this class's own Lookup, and the second receives whatever
			// Lookup the lookupSource site returns. Equal results XOR to 0, and any difference
			// throws.
			if ((lookupCheck(MethodHandles.lookup()) ^ lookupVerify(lookupSource())) != 0) {
				throw new IllegalStateException(errorMessage());
			}
			checkLevel();
			return positionOf(this);
		} catch (ArithmeticException e) {
			int zero = zeroOf();
			// zero & ~zero is always 0, so the argument reduces to startNanos, which is handed to
			// store before the ArithmeticException is rethrown.
			store(zero & ~zero | startNanos);
			throw e;
		}
	}

	// Decodes an XOR-masked string and binds it to a constant call site.
	private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup __lk, String __nm, java.lang.invoke.MethodType __ty, String __enc, int __mul, int __shift, int __k) {
		// toCharArray gives a fresh array, so the in-place XOR below leaves the encoded argument
		// untouched.
		final char[] __c = __enc.toCharArray();
		// Every character of one string shares this term; for example, 5 characters with __k = 19
		// give 95.
		final int __blen = __c.length * __k;
		for (int __i = 0; __i < __c.length; __i++) {
			// The mask depends on the position: i*mul and i >> shift change per index, and xorKey
			// and __blen are fixed. With mul 7 and shift 6, index 9 contributes 63 ^ 0 = 63 before
			// the fixed terms. The cast to char keeps only the low 16 bits.
			__c[__i] ^= (char) ((xorKey ^ __i * __mul ^ (__i >> __shift)) ^ __blen);
		}
		// The ConstantCallSite's target takes no arguments and returns String, which matches
		// stringType() and so passes the type check in link.
		return new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, new String(__c)));
	}
    /**
     * The pattern shared by every call-site helper: if slot 0 is empty, link a site from
     * bootstrapHandle with a fixed argument list and keep it, or keep the LinkageError. Then
     * invoke its target with invokeExact, whose (int) cast must match intPairType exactly. Any
     * throwable goes back out unchanged through pass.
     */
    private static int combine(int first,int second) { if (CallSiteLinkage.cells.get(0) == null) try { CallSiteLinkage.keep(0, CallSiteLinkage.link(BindingException.bootstrapHandle(), MethodHandles.lookup(), "", BindingException.intPairType(), 6, 2, "", "", "", -923025865, 285576578, 486432491, -418064347), null); } catch (LinkageError __le) { CallSiteLinkage.keep(0, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(0).get()).getTarget().invokeExact(first, second); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * Resolves a static method of CallSiteFactory with bootstrapType's signature. A reflective
     * failure becomes the matching LinkageError through failure, and either outcome is cached in
     * slot 1, so a failed lookup is rethrown on every later use.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() { if (CallSiteLinkage.cells.get(1) == null) try { CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(CallSiteFactory.class, "", BindingException.bootstrapType()), null); } catch (ReflectiveOperationException __rf) { CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(__rf)); } catch (LinkageError __le) { CallSiteLinkage.keep(1, null, __le); } return (java.lang.invoke.MethodHandle) CallSiteLinkage.cells.get(1).get(); }
    /**
     * Has twelve parameters, matching the argument lists that call sites using CallSiteFactory
     * handles pass to link: a Lookup, a name, a MethodType, two ints, three Strings and four ints.
     */
    private static java.lang.invoke.MethodType bootstrapType() { Class<?>[] __p = { java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class }; return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, __p); }
    private static java.lang.invoke.MethodType intPairType() { Class<?>[] __p = { int.class, int.class }; return java.lang.invoke.MethodType.methodType(int.class, __p); }
    /**
     * Links slot 2 through mixerHandle rather than bootstrapHandle. The fixed ints differ from
     * combine's, so the two sites are linked separately even though they are reached the same way.
     */
    private static int scramble(int value) { if (CallSiteLinkage.cells.get(2) == null) try { CallSiteLinkage.keep(2, CallSiteLinkage.link(BindingException.mixerHandle(), MethodHandles.lookup(), "", BindingException.intType(), 6, 0, "", "", "", -1118942188, -349557306, -1364867759, -894218137), null); } catch (LinkageError __le) { CallSiteLinkage.keep(2, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(2).get()).getTarget().invokeExact(value); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * Performs the same lookup as bootstrapHandle, but caches it in its own slot 3, so both
     * handles are resolved and cached independently.
     */
    private static java.lang.invoke.MethodHandle mixerHandle() { if (CallSiteLinkage.cells.get(3) == null) try { CallSiteLinkage.keep(3, java.lang.invoke.MethodHandles.lookup().findStatic(CallSiteFactory.class, "", BindingException.bootstrapType()), null); } catch (ReflectiveOperationException __rf) { CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(__rf)); } catch (LinkageError __le) { CallSiteLinkage.keep(3, null, __le); } return (java.lang.invoke.MethodHandle) CallSiteLinkage.cells.get(3).get(); }
    private static java.lang.invoke.MethodType intType() { Class<?>[] __p = { int.class }; return java.lang.invoke.MethodType.methodType(int.class, __p); }
    /**
     * Links slot 4 to this class's bootstrap. The arguments after the type map onto __enc, __mul =
     * 7, __shift = 6 and __k = 19.
     */
    private static String buildMessage() { if (CallSiteLinkage.cells.get(4) == null) try { CallSiteLinkage.keep(4, CallSiteLinkage.link(BindingException.bindingHandle(), MethodHandles.lookup(), "", BindingException.stringType(), "", 7, 6, 19), null); } catch (LinkageError __le) { CallSiteLinkage.keep(4, null, __le); } try { return (String) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(4).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * Finds this class's private static bootstrap. This works because MethodHandles.lookup()
     * called here carries private access to BindingException.
     */
    private static java.lang.invoke.MethodHandle bindingHandle() { if (CallSiteLinkage.cells.get(5) == null) try { CallSiteLinkage.keep(5, java.lang.invoke.MethodHandles.lookup().findStatic(BindingException.class, "bootstrap", BindingException.bindingType()), null); } catch (ReflectiveOperationException __rf) { CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(__rf)); } catch (LinkageError __le) { CallSiteLinkage.keep(5, null, __le); } return (java.lang.invoke.MethodHandle) CallSiteLinkage.cells.get(5).get(); }
    /**
     * Has seven parameters, matching bootstrap: the standard Lookup, name and MethodType, then the
     * encoded text and the three int parameters.
     */
    private static java.lang.invoke.MethodType bindingType() { Class<?>[] __p = { java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, int.class, int.class, int.class }; return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, __p); }
    private static java.lang.invoke.MethodType stringType() { Class<?>[] __p = {  }; return java.lang.invoke.MethodType.methodType(String.class, __p); }
    /**
     * Slot 6 is linked from the CallSiteFactory handle cached in slot 7.
     */
    private static int nextCount() { if (CallSiteLinkage.cells.get(6) == null) try { CallSiteLinkage.keep(6, CallSiteLinkage.link(BindingException.altBootstrapHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 3, "", "", "", 724828564, -1173016768, -1548242020, -1477932517), null); } catch (LinkageError __le) { CallSiteLinkage.keep(6, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(6).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodHandle altBootstrapHandle() { if (CallSiteLinkage.cells.get(7) == null) try { CallSiteLinkage.keep(7, java.lang.invoke.MethodHandles.lookup().findStatic(CallSiteFactory.class, "", BindingException.bootstrapType()), null); } catch (ReflectiveOperationException __rf) { CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(__rf)); } catch (LinkageError __le) { CallSiteLinkage.keep(7, null, __le); } return (java.lang.invoke.MethodHandle) CallSiteLinkage.cells.get(7).get(); }
    private static java.lang.invoke.MethodType intNoArgType() { Class<?>[] __p = {  }; return java.lang.invoke.MethodType.methodType(int.class, __p); }
    /**
     * Shares altBootstrapHandle and the integer pair 2, 3 with nextCount, but has its own slot and
     * trailing ints, so it gets a separate call site.
     */
    private static int tick() { if (CallSiteLinkage.cells.get(8) == null) try { CallSiteLinkage.keep(8, CallSiteLinkage.link(BindingException.altBootstrapHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 3, "", "", "", -799351987, -460026087, 1247030115, 1923289361), null); } catch (LinkageError __le) { CallSiteLinkage.keep(8, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(8).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * Passes the Thread argument to a target typed (Thread)int. The bootstrap handle is cached in
     * slot 10 and shared by many sites below.
     */
    private static int priorityBits(Thread thread) { if (CallSiteLinkage.cells.get(9) == null) try { CallSiteLinkage.keep(9, CallSiteLinkage.link(BindingException.factoryHandle(), MethodHandles.lookup(), "", BindingException.threadIntType(), 5, 1, "", "", "", -1955680332, 1891762708, 327423039, -1158617557), null); } catch (LinkageError __le) { CallSiteLinkage.keep(9, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(9).get()).getTarget().invokeExact(thread); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodHandle factoryHandle() { if (CallSiteLinkage.cells.get(10) == null) try { CallSiteLinkage.keep(10, java.lang.invoke.MethodHandles.lookup().findStatic(CallSiteFactory.class, "", BindingException.bootstrapType()), null); } catch (ReflectiveOperationException __rf) { CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(__rf)); } catch (LinkageError __le) { CallSiteLinkage.keep(10, null, __le); } return (java.lang.invoke.MethodHandle) CallSiteLinkage.cells.get(10).get(); }
    private static java.lang.invoke.MethodType threadIntType() { Class<?>[] __p = { Thread.class }; return java.lang.invoke.MethodType.methodType(int.class, __p); }
    /**
     * Its target takes no arguments and returns a Thread, which getSource passes to priorityBits.
     */
    private static Thread threadOfCurrent() { if (CallSiteLinkage.cells.get(11) == null) try { CallSiteLinkage.keep(11, CallSiteLinkage.link(BindingException.mixerHandle(), MethodHandles.lookup(), "", BindingException.threadType(), 6, 0, "", "", "", 756863222, -832209019, -29228719, 1136750644), null); } catch (LinkageError __le) { CallSiteLinkage.keep(11, null, __le); } try { return (Thread) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(11).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodType threadType() { Class<?>[] __p = {  }; return java.lang.invoke.MethodType.methodType(Thread.class, __p); }
    private static int spread(int value) { if (CallSiteLinkage.cells.get(12) == null) try { CallSiteLinkage.keep(12, CallSiteLinkage.link(BindingException.bootstrapHandle(), MethodHandles.lookup(), "", BindingException.intType(), 6, 2, "", "", "", -1543288772, 1402378928, -1981230390, 676253956), null); } catch (LinkageError __le) { CallSiteLinkage.keep(12, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(12).get()).getTarget().invokeExact(value); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int rotate(int value) { if (CallSiteLinkage.cells.get(13) == null) try { CallSiteLinkage.keep(13, CallSiteLinkage.link(BindingException.bootstrapHandle(), MethodHandles.lookup(), "", BindingException.intType(), 6, 2, "", "", "", -375589837, -1300434218, -633234989, 759348593), null); } catch (LinkageError __le) { CallSiteLinkage.keep(13, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(13).get()).getTarget().invokeExact(value); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * The target is typed (BindingException)Context, and getSource passes this exception to it.
     */
    private static Context sourceOf(BindingException target) { if (CallSiteLinkage.cells.get(14) == null) try { CallSiteLinkage.keep(14, CallSiteLinkage.link(BindingException.factoryHandle(), MethodHandles.lookup(), "", BindingException.sourceType(), 1, 1, "", "", "", 1627980022, 869630358, -290396300, -1261147710), null); } catch (LinkageError __le) { CallSiteLinkage.keep(14, null, __le); } try { return (Context) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(14).get()).getTarget().invokeExact(target); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodType sourceType() { Class<?>[] __p = { BindingException.class }; return java.lang.invoke.MethodType.methodType(Context.class, __p); }
    private static int seedValue() { if (CallSiteLinkage.cells.get(15) == null) try { CallSiteLinkage.keep(15, CallSiteLinkage.link(BindingException.factoryHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 1, "", "", "", -10256468, -2100808234, 954000993, -869695047), null); } catch (LinkageError __le) { CallSiteLinkage.keep(15, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(15).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int mix(int first,int second) { if (CallSiteLinkage.cells.get(16) == null) try { CallSiteLinkage.keep(16, CallSiteLinkage.link(BindingException.factoryHandle(), MethodHandles.lookup(), "", BindingException.intPairType(), 6, 1, "", "", "", -870651766, -1711476277, -340013970, 172333924), null); } catch (LinkageError __le) { CallSiteLinkage.keep(16, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(16).get()).getTarget().invokeExact(first, second); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int hashSeed() { if (CallSiteLinkage.cells.get(17) == null) try { CallSiteLinkage.keep(17, CallSiteLinkage.link(BindingException.factoryHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 1, "", "", "", -1947336112, 354765391, 1434019857, -155922567), null); } catch (LinkageError __le) { CallSiteLinkage.keep(17, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(17).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int checkNull() { if (CallSiteLinkage.cells.get(18) == null) try { CallSiteLinkage.keep(18, CallSiteLinkage.link(BindingException.altBootstrapHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 3, "", "", "", 240548927, -462086157, 1984876097, 1252512690), null); } catch (LinkageError __le) { CallSiteLinkage.keep(18, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(18).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * Produces a message through this class's own bootstrap with __mul = 7, __shift = 3 and __k =
     * 14; getLabel uses it only on the branch that is not taken.
     */
    private static String messageNotNull() { if (CallSiteLinkage.cells.get(19) == null) try { CallSiteLinkage.keep(19, CallSiteLinkage.link(BindingException.bindingHandle(), MethodHandles.lookup(), "", BindingException.stringType(), "", 7, 3, 14), null); } catch (LinkageError __le) { CallSiteLinkage.keep(19, null, __le); } try { return (String) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(19).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * The target type is (int)void, so invokeExact has no cast, and any result is discarded.
     */
    private static void record(int value) { if (CallSiteLinkage.cells.get(20) == null) try { CallSiteLinkage.keep(20, CallSiteLinkage.link(BindingException.bootstrapHandle(), MethodHandles.lookup(), "", BindingException.voidIntType(), 4, 2, "", "", "", -142311114, 255075563, -196662850, -690684608), null); } catch (LinkageError __le) { CallSiteLinkage.keep(20, null, __le); } try { ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(20).get()).getTarget().invokeExact(value); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodType voidIntType() { Class<?>[] __p = { int.class }; return java.lang.invoke.MethodType.methodType(void.class, __p); }
    private static int salt() { if (CallSiteLinkage.cells.get(21) == null) try { CallSiteLinkage.keep(21, CallSiteLinkage.link(BindingException.mixerHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 0, "", "", "", 105802342, 205480287, -324708349, 1536920661), null); } catch (LinkageError __le) { CallSiteLinkage.keep(21, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(21).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int load(int value) { if (CallSiteLinkage.cells.get(22) == null) try { CallSiteLinkage.keep(22, CallSiteLinkage.link(BindingException.bootstrapHandle(), MethodHandles.lookup(), "", BindingException.intType(), 6, 2, "", "", "", -971818474, -1330027405, 1401986205, -574275442), null); } catch (LinkageError __le) { CallSiteLinkage.keep(22, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(22).get()).getTarget().invokeExact(value); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int checkLevelOf(int value) { if (CallSiteLinkage.cells.get(23) == null) try { CallSiteLinkage.keep(23, CallSiteLinkage.link(BindingException.altBootstrapHandle(), MethodHandles.lookup(), "", BindingException.intType(), 6, 3, "", "", "", -1690641450, 464721225, -902128099, -266195443), null); } catch (LinkageError __le) { CallSiteLinkage.keep(23, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(23).get()).getTarget().invokeExact(value); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int verify() { if (CallSiteLinkage.cells.get(24) == null) try { CallSiteLinkage.keep(24, CallSiteLinkage.link(BindingException.altBootstrapHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 3, "", "", "", 763103327, 1935541884, -1465648581, -349476126), null); } catch (LinkageError __le) { CallSiteLinkage.keep(24, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(24).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int lookupCheck(MethodHandles.Lookup lookup) { if (CallSiteLinkage.cells.get(25) == null) try { CallSiteLinkage.keep(25, CallSiteLinkage.link(BindingException.factoryHandle(), MethodHandles.lookup(), "", BindingException.lookupIntType(), 5, 1, "", "", "", 1224631479, -2061493232, 89232311, 922358267), null); } catch (LinkageError __le) { CallSiteLinkage.keep(25, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(25).get()).getTarget().invokeExact(lookup); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodType lookupIntType() { Class<?>[] __p = { java.lang.invoke.MethodHandles.Lookup.class }; return java.lang.invoke.MethodType.methodType(int.class, __p); }
    private static int lookupVerify(MethodHandles.Lookup lookup) { if (CallSiteLinkage.cells.get(26) == null) try { CallSiteLinkage.keep(26, CallSiteLinkage.link(BindingException.mixerHandle(), MethodHandles.lookup(), "", BindingException.lookupIntType(), 5, 0, "", "", "", -1819595903, 1567043841, -1471659026, 1087021573), null); } catch (LinkageError __le) { CallSiteLinkage.keep(26, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(26).get()).getTarget().invokeExact(lookup); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static MethodHandles.Lookup lookupSource() { if (CallSiteLinkage.cells.get(27) == null) try { CallSiteLinkage.keep(27, CallSiteLinkage.link(BindingException.altBootstrapHandle(), MethodHandles.lookup(), "", BindingException.lookupType(), 6, 3, "", "", "", -1131869902, 1258005498, 622884524, 1858885798), null); } catch (LinkageError __le) { CallSiteLinkage.keep(27, null, __le); } try { return (MethodHandles.Lookup) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(27).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodType lookupType() { Class<?>[] __p = {  }; return java.lang.invoke.MethodType.methodType(MethodHandles.Lookup.class, __p); }
    /**
     * Uses the class's own bootstrap with __mul = 12, __shift = 5 and __k = 19 to build the text
     * of getPosition's IllegalStateException.
     */
    private static String errorMessage() { if (CallSiteLinkage.cells.get(28) == null) try { CallSiteLinkage.keep(28, CallSiteLinkage.link(BindingException.bindingHandle(), MethodHandles.lookup(), "", BindingException.stringType(), "", 12, 5, 19), null); } catch (LinkageError __le) { CallSiteLinkage.keep(28, null, __le); } try { return (String) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(28).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static int checkLevel() { if (CallSiteLinkage.cells.get(29) == null) try { CallSiteLinkage.keep(29, CallSiteLinkage.link(BindingException.mixerHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 0, "", "", "", -2132809628, -103792541, 830694659, 691781041), null); } catch (LinkageError __le) { CallSiteLinkage.keep(29, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(29).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * Its target is typed (BindingException)int and supplies the value getPosition returns.
     */
    private static int positionOf(BindingException target) { if (CallSiteLinkage.cells.get(30) == null) try { CallSiteLinkage.keep(30, CallSiteLinkage.link(BindingException.factoryHandle(), MethodHandles.lookup(), "", BindingException.sourceIntType(), 1, 1, "", "", "", 641674039, -905385966, -1230455887, -1773164415), null); } catch (LinkageError __le) { CallSiteLinkage.keep(30, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(30).get()).getTarget().invokeExact(target); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    private static java.lang.invoke.MethodType sourceIntType() { Class<?>[] __p = { BindingException.class }; return java.lang.invoke.MethodType.methodType(int.class, __p); }
    private static int zeroOf() { if (CallSiteLinkage.cells.get(31) == null) try { CallSiteLinkage.keep(31, CallSiteLinkage.link(BindingException.bootstrapHandle(), MethodHandles.lookup(), "", BindingException.intNoArgType(), 2, 2, "", "", "", 1077479122, 1523670064, 805084318, 474100404), null); } catch (LinkageError __le) { CallSiteLinkage.keep(31, null, __le); } try { return (int) ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(31).get()).getTarget().invokeExact(); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }
    /**
     * Slot 32 is the highest index used, which is why cells is created with 33 entries.
     */
    private static void store(int value) { if (CallSiteLinkage.cells.get(32) == null) try { CallSiteLinkage.keep(32, CallSiteLinkage.link(BindingException.altBootstrapHandle(), MethodHandles.lookup(), "", BindingException.voidIntType(), 4, 3, "", "", "", -1201232623, 1354567654, 1354560448, 236482829), null); } catch (LinkageError __le) { CallSiteLinkage.keep(32, null, __le); } try { ((java.lang.invoke.CallSite) CallSiteLinkage.cells.get(32).get()).getTarget().invokeExact(value); } catch (Throwable __t) { throw CallSiteLinkage.<RuntimeException>pass(__t); } }

    // Lazily linked call sites; each slot caches either the linked value or the linkage error.
    private static final class CallSiteLinkage {
        /**
         * Indexes 0 to 32 each belong to exactly one helper above. A new call site needs an unused
         * index and a larger array.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(33);
        /**
         * Holds the linked CallSite or resolved MethodHandle. Each caller passes a non-null value
         * only when error is null.
         */
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * The compareAndSet lets only the first writer fill a slot. A thread that loses the race,
         * or that cached an error after another thread succeeded, gets back whatever entry
         * actually won.
         */
        static CallSiteLinkage keep(int slot, Object value, LinkageError error) { cells.compareAndSet(slot, null, new CallSiteLinkage(value, error)); return cells.get(slot); }
        /**
         * A cached failure is thrown again on every access, so a slot that failed to link keeps
         * failing for the life of the class.
         */
        Object get() { if (error != null) throw error; return value; }
        /**
         * args[0] is the Lookup, args[1] the name and args[2] the expected MethodType. The result
         * must be a CallSite whose target type equals that MethodType. The ClassCastException and
         * WrongMethodTypeException raised here, and any other non-Error, are wrapped in
         * BootstrapMethodError, which the helpers catch as a LinkageError and cache.
         */
        static Object link(java.lang.invoke.MethodHandle bootstrap, Object... args) { try { Object result = bootstrap.invokeWithArguments(args); if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException(); if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException(); return result; } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); } }
        /**
         * Requires a bootstrap with at least two parameters, the first being Lookup. It then
         * passes the bootstrap's result through an identity handle for the class in args[2], which
         * casts the value to that class.
         */
        static Object linkConstant(java.lang.invoke.MethodHandle bootstrap, Object... args) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); } }
        /**
         * Returns an existing LinkageError cause as is. Otherwise it maps the exception:
         * IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError, with the original cause attached.
         */
        static LinkageError failure(ReflectiveOperationException e) { if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause(); LinkageError result = new IncompatibleClassChangeError(e.getMessage()); if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage()); if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage()); if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage()); result.initCause(e.getCause() == null ? e : e.getCause()); return result; }
        /**
         * The cast to T is erased, so t is thrown as is, checked exceptions included. The
         * RuntimeException return type only lets callers write throw pass(t).
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }
}

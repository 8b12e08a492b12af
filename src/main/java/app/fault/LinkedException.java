/*
 * An exception type that carries the Context that raised it, a label and a count, with getters
 * that route part of their work through lazily linked call sites. Each private static helper owns
 * one slot in CallSiteLinkage.cells. On first use it resolves a bootstrap handle from
 * CallSiteFactory, asks it for a CallSite of a fixed MethodType, and caches either the result or
 * the LinkageError. Later calls reuse the cached entry and invoke the site's target with
 * invokeExact, so a failed link fails the same way on each later call. The handle helpers and
 * MethodType builders feed those sites, and CallSiteLinkage.pass rethrows whatever the targets
 * throw without wrapping it.
 */
package app.fault;

import errors.BaseException;

import context.Context;

import app.runtime.CallSiteFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

/**
 * 예외를 발생시킨 Context 객체와 설명 정보를 함께 담는 예외타입.
 */
public class LinkedException extends BaseException {
    /**
     * Fixed so that serialized instances stay readable when the class is recompiled; change it
     * only if the serialized field layout becomes incompatible.
     */
    private static final long serialVersionUID = 804831199768630097L;

    /**예외를 발생시킨 Context 객체*/
    public Context source;

    /**예외 정보를 설명하기 위한 문자열*/
    public String label;

    /**예외 정보를 설명하기 위한 숫자정보*/
    public int count;

    /**
     * 컨스트럭터.
     * @param source 예외를 발생시킨 Context객체
     * @param label 예외의 종류를 설명하는 문자열
     * @param count 예외의 종류를 설명하는 숫자정보
     * @param message 예외에 대한 부가적인 설명
     */
    public LinkedException(Context source, String label, int count, String message) {
        // Only the message goes to BaseException; source, label and count are assigned after the
        // super call, so BaseException's constructor cannot see them, and they are stored as
        // given, null included.
        super(message);
        this.source = source;
        this.label = label;
        this.count = count;
        // 결과를 쓰지 않는 계산; 간접 호출만 일어난다.
        Integer.compare(count, count);
        if ((count ^ count | mixInt(-1)) != 0) {
            int i = count;
        }
    }

    /**간접 호출로 얻은 Context 객체를 반환한다.*/
    public Context getSource() {
        // The Context is obtained by invoking the call site in cell 13 with this instance, not by
        // reading the source field here; whatever that target returns is handed back unchanged.
        try {
            int time = baseTime;
            if ((time - time | threadPriority(currentThread()) - Thread.currentThread().getPriority()
                    | classMix(lookupClass(callerLookup())) - lookupMix(lookupOf().lookupClass())) != 0) {
                Integer.bitCount(time ^ time);
            }
            // Links and invokes the cell-12 site before the cell-13 one; its int result is
            // discarded, and a throw from it ends the getter before any Context is fetched.
            touch();
            return contextOf(this);
        } catch (RuntimeException e) {
            // Reached only for a RuntimeException from the calls above: setBits runs on a value
            // derived from baseTime, then the same exception is rethrown, unless setBits itself
            // throws, in which case that throwable replaces it. Errors and checked throwables
            // rethrown through pass() skip this block.
            setBits(Integer.reverse(reverseBits(baseTime)));
            throw e;
        }
    }

    /**예외 정보를 설명하기 위한 문자열를 반환한다.*/
    public String getLabel() {
        // readCount (cell 16) and touchLabel (cell 17) are linked and invoked before the field is
        // read; a failure in either propagates and no label is returned.
        int i = readCount();
        touchLabel();
        if (Integer.reverse(reverseInt(i)) - i != 0) {
            int i2 = i - i - i & i | i;
        }
        // Returns the field as it is at call time; because the field is public and non-final, a
        // value assigned after construction is what callers see.
        return label;
    }

    /**예외 정보를 설명하기 위한 숫자정보를 반환한다.*/
    public int getCount() {
        // Same shape as getSource but without a RuntimeException handler; only
        // IndexOutOfBoundsException is intercepted below.
        try {
            int time = baseTime;
            if (((time >> 31) - (time >> 31) | mixZero(0)) != 0) {
                Integer.reverse(time);
            }
            // touchCount (cell 20) runs before the field is read, so a linking failure in that
            // site surfaces from this getter.
            touchCount();
            return count;
        } catch (IndexOutOfBoundsException e) {
            // readBits (cell 21) is read, and writeBits receives i & ~i | baseTime; i & ~i is
            // always 0, so for i = 5 the value is 0 | baseTime, which is baseTime itself. The
            // original exception is then rethrown.
            int i = readBits();
            writeBits(i & ~i | baseTime);
            throw e;
        }
    }

    /**
     * Set once during class initialization from System.nanoTime() narrowed to int, which keeps the
     * low 32 bits, so it may be negative; no method here reassigns it.
     */
    private static int baseTime = (int) System.nanoTime();

    /**
     * Pattern shared by every site helper below: read the cell; if it is empty, build the CallSite
     * through site() and store it with keep(), or store the LinkageError if building failed.
     * Because keep() returns whichever entry won, two threads linking at once end up using the
     * same site. Cell 0 is built from factoryHandle() with type (int)int.
     */
    private static int mixInt(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1,
                        "",
                        "",
                        "", -1739212683, 1976714211, -1062790386, -1183777292), null);
            } catch (LinkageError error) {
                // A stored LinkageError from factoryHandle() also lands here, since that call sits
                // inside the try. site() turns non-Error failures into BootstrapMethodError, a
                // LinkageError, so those are cached too; other Errors propagate and leave the cell
                // empty, so the next call retries.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        // invokeExact needs the call's symbolic type to equal the target's type exactly; the (int)
        // cast and the int argument form (int)int, which site() already checked against
        // intToIntType(). Changing the cast would raise WrongMethodTypeException here.
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, is rethrown as is by pass(); writing it as a
            // throw statement tells the compiler the method cannot fall through.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3, no arguments and a Thread result, built through linkerHandle().
     */
    private static Thread currentThread() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", threadType(), 6, 2,
                        "",
                        "",
                        "",
                        -225106200, -1239784957, -303359325, -654817715), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            // The (Thread) cast is part of the exact invocation type ()Thread.
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 2, type (Thread)int via factoryHandle(); the Thread argument is passed to the target
     * unchanged.
     */
    private static int threadPriority(Thread value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", threadToIntType(), 5, 1,
                        "",
                        "",
                        "", 242084902, -1440853104, -859563824, 1260596713), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5, type (Class)int via bootstrapHandle(); the raw Class parameter matches
     * classToIntType().
     */
    private static int classMix(Class value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classToIntType(), 5, 3,
                        "",
                        "",
                        "", 1935066812, -1072867222, -333045759, 479970239),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9 shares classToIntType() with classMix but is linked separately through mixerHandle()
     * with different arguments, so the two sites can have different targets.
     */
    private static int lookupMix(Class value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", classToIntType(), 5, 0,
                        "",
                        "",
                        "", -1833851185, 2087474054, -2137406267, 1123764309), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7, type (Lookup)Class via bootstrapHandle().
     */
    private static Class lookupClass(MethodHandles.Lookup value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupToClassType(), 5, 3,
                        "",
                        "",
                        "",
                        1377463385, -1954719486, -1881706024, -1354425742), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11, type ()Lookup via bootstrapHandle(); callerLookup uses the same type through a
     * different handle and cell.
     */
    private static MethodHandles.Lookup lookupOf() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType(), 6, 3,
                        "",
                        "",
                        "",
                        -708390181, -818983368, -985493578, -1507089499), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (MethodHandles.Lookup) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8, type ()Lookup via linkerHandle().
     */
    private static MethodHandles.Lookup callerLookup() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", lookupType(), 6, 2,
                        "",
                        "",
                        "",
                        -1856974908, -1877378197, -962569368, -1082899067), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (MethodHandles.Lookup) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12, type ()int; getSource calls it and ignores the result.
     */
    private static int touch() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), 2, 3,
                        "",
                        "",
                        "", -1614875310, 1329767810, -421015856, 464648949),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13, type (LinkedException)Context via factoryHandle(); its target produces getSource's
     * result.
     */
    private static Context contextOf(LinkedException value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13,
                        CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", contextOfType(), 1, 1, "",
                        "", "", 322664084,
                        24261526, -1731826797, -333531875), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (Context) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14, type (int)void via mixerHandle().
     */
    private static void setBits(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14,
                        CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 0, "",
                        "", "", -1960124751, 1950744245, 1726185666, 1662211689),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        // No cast on this invokeExact because the exact type returns void; adding one would change
        // the symbolic type and fail the match.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 15, type (int)int via mixerHandle().
     */
    private static int reverseBits(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15,
                        CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0,
                        "",
                        "",
                        "", 1070935743, 147294450, 1220975592, 1720676893), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 16, type ()int via mixerHandle().
     */
    private static int readCount() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16,
                        CallSiteLinkage.site(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "",
                        "", "", 2121812995, -584525180, 1527290806, 189391533),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17, type ()int via factoryHandle().
     */
    private static int touchLabel() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17,
                        CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "",
                        "", "", -1056856250, -1509400393, -943622710, 510661454),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 18, type (int)int via linkerHandle().
     */
    private static int reverseInt(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18,
                        CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 2,
                        "",
                        "",
                        "", -1511259195,
                        -1409340001, 1894673101, 895881221), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19, type (int)int via bootstrapHandle().
     */
    private static int mixZero(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 3,
                        "",
                        "",
                        "", 331518597, 1148133084, -176636189, 104794055), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 20, type ()int via factoryHandle().
     */
    private static int touchCount() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20,
                        CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "",
                        "", "", 62721854, 1081727122, -1261416897, 1708174376),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 21, type ()int via factoryHandle().
     */
    private static int readBits() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21,
                        CallSiteLinkage.site(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "",
                        "", "", -1679952103, -1183741706, 874866855, -877734783),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 22, type (int)void via linkerHandle(); like setBits, it is invoked without a result
     * cast.
     */
    private static void writeBits(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22,
                        CallSiteLinkage.site(linkerHandle(), MethodHandles.lookup(), "", intToVoidType(), 4, 2,
                        "",
                        "",
                        "", 982794804, -273268012,
                        1780859093, 1501293463), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves a static method of CallSiteFactory with the bootstrapType() signature using this
     * class's own Lookup, so access is checked as from LinkedException; the handle is cached in
     * cell 1.
     */
    private static MethodHandle factoryHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures, such as NoSuchMethodException when no method matches the
                // name and the twelve-parameter type, become the matching LinkageError through
                // failure() and are cached, so later callers get the same error.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same lookup as factoryHandle() but cached in its own cell 6; the handles are resolved
     * independently even though the arguments are identical.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same lookup again, cached in cell 4.
     */
    private static MethodHandle linkerHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same lookup again, cached in cell 10.
     */
    private static MethodHandle mixerHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Twelve parameters in the order site() passes them: Lookup, name, requested MethodType, two
     * ints, three Strings, four ints, with a CallSite result. If this list and the bootstrap's
     * declaration differ, findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
                String.class, String.class, String.class, int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType intToIntType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType threadToIntType() {
        Class<?>[] parameters = {Thread.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Empty parameter list, for sites invoked as invokeExact() with no arguments.
     */
    private static MethodType threadType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Thread.class, parameters);
    }

    private static MethodType classToIntType() {
        Class<?>[] parameters = {Class.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType lookupToClassType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class};
        return MethodType.methodType(Class.class, parameters);
    }

    private static MethodType lookupType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(MethodHandles.Lookup.class, parameters);
    }

    private static MethodType intType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType contextOfType() {
        Class<?>[] parameters = {LinkedException.class};
        return MethodType.methodType(Context.class, parameters);
    }

    /**
     * The void return lets setBits and writeBits invoke their sites without a result cast.
     */
    private static MethodType intToVoidType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /** 호출 지점마다 한 번 연결한 결과(또는 연결 오류)를 보관한다. */
    private static final class CallSiteLinkage {
        /**
         * One slot per helper, indices 0 to 22; the length must grow if a helper with a new index
         * is added, or cells.get throws IndexOutOfBoundsException.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(23);
        /**
         * Holds either the linked object, a CallSite or a MethodHandle, or null when error is set.
         */
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet fills only an empty slot, so the first stored entry, success or failure,
         * stays for the life of the class; the final read hands back that winner rather than the
         * entry this call built.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new CallSiteLinkage(value, error)); return cells.get(cell); }
        /**
         * Rethrows the same cached error object on each call rather than retrying the link.
         */
        Object get() { if (error != null) throw error; return value; }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            // Errors pass through untouched; any other throwable, including the two checks below,
            // becomes a BootstrapMethodError with it as cause.
            try {
                // arguments[0] is the Lookup, [1] the name and [2] the requested MethodType, in
                // the order bootstrapType() declares.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // Rejects a site whose target type differs from the requested one, for example a
                // ()int target when (int)int was asked for.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) { throw error; }
            catch (Throwable error) { throw new BootstrapMethodError(error); }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) { throw error; }
            catch (Throwable error) { throw new BootstrapMethodError(error); }
        }

        /**
         * Converts a reflective failure into a LinkageError for caching in a cell.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            // An existing LinkageError cause is returned directly. Otherwise the later checks
            // override earlier ones: IllegalAccessException maps to IllegalAccessError,
            // NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
            // NoSuchFieldError, and anything else stays IncompatibleClassChangeError.
            if (error.getCause() instanceof LinkageError) return (LinkageError)error.getCause();
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) linkage = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) linkage = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) linkage = new NoSuchFieldError(error.getMessage());
            // The cause becomes the original exception's cause if it has one, else the exception
            // itself.
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }

        /**
         * The cast to T is erased, so the throwable is thrown as is, checked exceptions included,
         * and the method never returns normally; its RuntimeException return type lets callers
         * write throw pass(e).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T { throw (T)error; }
    }
}

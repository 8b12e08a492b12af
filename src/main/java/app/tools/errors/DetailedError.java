/*
 * Error type that adds an optional detail string and a numeric code to the message held by
 * ErrorBase and appends them in toString. The text placed around them comes from three textSegment
 * methods, each of which builds a String by passing an encoded constant through bootstrapString
 * and caches the resulting constant call site in a slot of LinkageCell.cells. Slot 1 caches the
 * MethodHandle for bootstrapString itself, so it is looked up once and then reused. A failure is
 * stored in its slot as a LinkageError and thrown again on every later call.
 */
package app.tools.errors;

import app.base.errors.ErrorBase;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

@SuppressWarnings("all")
public class DetailedError extends ErrorBase {

    private static final long serialVersionUID = 9134583443539323120L;

    private static int seed = (int)System.nanoTime();

    public String detail = null;
    /**
     * -1 means no code; toString leaves out the code part for any negative value.
     */
    public int code = -1;

    public DetailedError() { }

    public DetailedError(String m) { super(m); }

    public DetailedError(String m, String d) { super(m); detail = d; }

    public DetailedError(String m, String d, int c) { super(m); detail = d; code = c; }

    public String getDetail() { return detail; }

    public int getCode() { return code; }

    @Override
    public String toString() {

        // Example: with detail "d" and code 5 the result is the superclass text, segment 0, "d",
        // segment 1, segment 2, then "5"; with detail null only the superclass text is returned,
        // and with code -1 it stops after segment 1.
        String m = super.toString();

        if (detail == null) return m;

        m += textSegment0();

        m += detail;

        m += textSegment1();

        if (code < 0) return m;

        m += textSegment2();

        return m + code;
    }

    /**
     * Java adds 5811 and 11762 before either XOR, so key is 17573 XOR the hex constant XOR the
     * hash of the class name; renaming or moving the class changes key and with it every string
     * bootstrapString produces.
     */
    private static int key = 5811 + 11762 ^(int)0x226ea20c ^DetailedError.class.getName().hashCode();

    // Bootstrap that decodes an encoded string constant into a constant call site.
    private static final java.lang.invoke.CallSite bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType methodType, String encoded, int indexFactor, int keyRotation, int lengthFactor) {

        // Each char is XORed with key, its index times indexFactor, its index shifted right by
        // keyRotation, and the length times lengthFactor; the result is wrapped in a
        // ConstantCallSite whose target returns it and takes no arguments.
        char[] buffer = encoded.toCharArray();

        int len = buffer.length;
        int lengthKey = len * lengthFactor;

        for(int i=0; i<buffer.length; i++) {

            buffer[i] = (char)(buffer[i] ^ key ^ (i * indexFactor) ^ (i >> keyRotation) ^ lengthKey);
        }

        String decoded = new String(buffer);

        java.lang.invoke.CallSite site = new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, decoded));

        return site;
    }

    /**
     * Each textSegment method reads its slot and, on a miss, calls LinkageCell.site with the
     * bootstrap handle, a lookup, the no-argument String type and its own three factors; because
     * keep uses compareAndSet, when threads race only the first stored cell is kept and all of
     * them use it. site rejects a result that is not a CallSite or whose target type differs from
     * the MethodType argument, failure maps reflective exceptions to the matching LinkageError,
     * and pass rethrows whatever the cached get or invokeExact throws without declaring it.
     */
    private static String textSegment0(){LinkageCell cached = LinkageCell.cells.get(0);if (cached == null) { try { cached = LinkageCell.keep(0,LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", noArgStringType(),"",11,2,3), null);} catch (LinkageError error) { cached = LinkageCell.keep(0, null, error);}}try { java.lang.invoke.CallSite site=(CallSite) cached.get(); return (String)((java.lang.invoke.CallSite)site).getTarget().invokeExact();}catch(Throwable t){throw LinkageCell.pass(t);}} private static java.lang.invoke.MethodHandle bootstrapHandle(){LinkageCell cached = LinkageCell.cells.get(1);if (cached == null) { try { cached = LinkageCell.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(DetailedError.class,"bootstrapString", bootstrapType()), null);} catch (ReflectiveOperationException error) { cached = LinkageCell.keep(1, null, LinkageCell.failure(error));} catch (LinkageError error) { cached = LinkageCell.keep(1, null, error);}} return (java.lang.invoke.MethodHandle)cached.get();} private static java.lang.invoke.MethodType bootstrapType(){ Class<?>[] classes = new Class[] {java.lang.invoke.MethodHandles.Lookup.class,String.class,java.lang.invoke.MethodType.class,String.class,int.class,int.class,int.class}; return  java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, classes);} private static java.lang.invoke.MethodType noArgStringType(){ Class<?>[] classes = new Class[] { }; return  java.lang.invoke.MethodType.methodType(String.class, classes);} private static String textSegment1(){LinkageCell cached = LinkageCell.cells.get(2);if (cached == null) { try { cached = LinkageCell.keep(2,LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", noArgStringType(),"",5,2,5), null);} catch (LinkageError error) { cached = LinkageCell.keep(2, null, error);}}try { java.lang.invoke.CallSite site=(CallSite) cached.get(); return (String)((java.lang.invoke.CallSite)site).getTarget().invokeExact();}catch(Throwable t){throw LinkageCell.pass(t);}} private static String textSegment2(){LinkageCell cached = LinkageCell.cells.get(3);if (cached == null) { try { cached = LinkageCell.keep(3,LinkageCell.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", noArgStringType(),"",5,3,26), null);} catch (LinkageError error) { cached = LinkageCell.keep(3, null, error);}}try { java.lang.invoke.CallSite site=(CallSite) cached.get(); return (String)((java.lang.invoke.CallSite)site).getTarget().invokeExact();}catch(Throwable t){throw LinkageCell.pass(t);}} private static final class LinkageCell { static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(4); final Object value; final LinkageError error; LinkageCell(Object value, LinkageError error) { this.value= value; this.error= error; } static LinkageCell keep(int i, Object b, LinkageError error) { cells.compareAndSet(i,null,new LinkageCell(b, error)); return cells.get(i);} Object get( ) { if ( error != null) { throw error; } return value;} static Object site( java.lang.invoke.MethodHandle bootstrap ,Object... arguments ){ try { Object r=bootstrap.invokeWithArguments( arguments); if(! (r instanceof CallSite) ){ throw new ClassCastException(); } if(! ((CallSite)r).getTarget().type().equals ( arguments[2])){ throw new WrongMethodTypeException( ); } return r;} catch (Error e){ throw e;} catch (Throwable t) {throw new BootstrapMethodError(t);}} static Object constant(java.lang.invoke.MethodHandle bootstrap, Object ... arguments){ try {if( bootstrap. type ( ).parameterCount( ) <2 || bootstrap.type().parameterType(0) !=java.lang.invoke.MethodHandles.Lookup.class){throw new BootstrapMethodError( ); } return MethodHandles .identity( (Class )arguments[2]).invoke(bootstrap.invokeWithArguments( arguments) );} catch ( Error error){throw error; } catch ( Throwable e) { throw new BootstrapMethodError(e);} } static LinkageError failure (ReflectiveOperationException e) { if ( e.getCause( ) instanceof LinkageError ) {return (LinkageError)e.getCause( ); } LinkageError le = new IncompatibleClassChangeError (e.getMessage()); if(e instanceof IllegalAccessException) { le = new IllegalAccessError (e.getMessage( ) );}if(e instanceof NoSuchMethodException){ le = new NoSuchMethodError ( e.getMessage() );}if ( e instanceof NoSuchFieldException ){le = new NoSuchFieldError( e.getMessage()) ;} le.initCause ( e.getCause () == null ? e : e.getCause ( )); return le ; } @SuppressWarnings ( { "unchecked"} ) static <T extends Throwable> RuntimeException pass(Throwable t ) throws T { throw (T)t ;} }}

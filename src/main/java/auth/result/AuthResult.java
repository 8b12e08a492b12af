/*
 * Carries the outcome of an authentication attempt: a validity flag, an optional session and a
 * message key. Success results take a fixed key recovered at run time. decoded links it once
 * through the bootstrap a and caches it in a two-slot atomic array, whose slot 1 holds the
 * bootstrap handle.
 */
package auth.result;

import session2.Session;

import java.util.Optional;

/**
 * success requires a non-null session, since Optional.of throws NullPointerException on null. Its
 * message key is the string in slot 0.
 */
public record AuthResult(boolean valid,Optional<Session> session,String messageKey){public static AuthResult success(Session s){return new AuthResult(true,Optional.of(s),decoded(0));}
    /**
     * Failures never carry a session; the key is passed through unchanged.
     */
    public static AuthResult failure(String k){return new AuthResult(false,Optional.empty(),k);}
    /**
     * Computed as 39219 ^ 0x7640577 ^ the class name's hash, so moving or renaming the class
     * changes the recovered key.
     */
    private static final int key = 24646 + 14573 ^ 0x7640577 ^ AuthResult.class.getName().hashCode();
    private static final int noise = (int)System.nanoTime();
    // Bootstrap that unmasks an XOR-encoded string and binds it as a constant call site
    private static java.lang.invoke.CallSite a(java.lang.invoke.MethodHandles.Lookup caller,String name,java.lang.invoke.MethodType type,String encoded,int mix1,int mix2,int mask2){char[]cs=encoded.toCharArray();int n=cs.length;int mask1=n*mask2;for(int i=0;i<n;i++){cs[i]^=key^i*mix1^i>>mix2^mask1;}String plain=new String(cs);java.lang.invoke.MethodHandle mh=java.lang.invoke.MethodHandles.constant(String.class,plain);return new java.lang.invoke.ConstantCallSite(mh);}
    /**
     * Slot 0 unmasks 13 chars with mask2 28, so n*mask2 is 364 in each char's mask. Linkage errors
     * are cached and rethrown, and other slots throw AssertionError.
     */
    private static String decoded(int _slot){ResultCallSiteCache _c=ResultCallSiteCache._slots.get(_slot);if(_c==null){try{switch(_slot){case 0:{_c=ResultCallSiteCache._keep(0,ResultCallSiteCache._site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"_",stringType(),"\u262a\u263b\u2624\u263f\u262c\u2615\u261d\u2646\u2616\u2606\u2672\u267c\u2668",7,3,28),null);break;}default:{throw new AssertionError("slot "+_slot+" has not been registered");}}} catch(LinkageError _e){_c=ResultCallSiteCache._keep(_slot,null,_e);}}try{return (String)((java.lang.invoke.CallSite)_c.get()).getTarget().invokeExact();}catch(Throwable _t){throw ResultCallSiteCache._pass(_t);}}
    /**
     * Looked up once; a reflective failure is converted and cached like any linkage error.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle(){ResultCallSiteCache _c=ResultCallSiteCache._slots.get(1);if(_c==null){try{_c=ResultCallSiteCache._keep(1,java.lang.invoke.MethodHandles.lookup().findStatic(AuthResult.class,"a",bootstrapType()),null);}catch(ReflectiveOperationException _r){_c=ResultCallSiteCache._keep(1,null,ResultCallSiteCache._failure(_r));}catch(LinkageError _e){_c=ResultCallSiteCache._keep(1,null,_e);}}return (java.lang.invoke.MethodHandle)_c.get();}
    /**
     * Must list the exact parameter types of a.
     */
    private static java.lang.invoke.MethodType bootstrapType(){Class<?>[] _a=new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class,String.class,java.lang.invoke.MethodType.class,String.class,int.class,int.class,int.class};return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,_a);}
    /**
     * The target type decoded invokes exactly.
     */
    private static java.lang.invoke.MethodType stringType(){Class<?>[] _a=new Class<?>[]{};return java.lang.invoke.MethodType.methodType(String.class,_a);}

    // Lazily linked call sites and method handles, one cell per slot
    private static final class ResultCallSiteCache{static final java.util.concurrent.atomic.AtomicReferenceArray<ResultCallSiteCache> _slots=new java.util.concurrent.atomic.AtomicReferenceArray<>(2);final Object _value;final LinkageError _err;ResultCallSiteCache(Object v,LinkageError e){_value=v;_err=e;}static ResultCallSiteCache _keep(int s,Object v,LinkageError e){_slots.compareAndSet(s,null,new ResultCallSiteCache(v,e));return _slots.get(s);} Object get(){if(_err!=null){throw _err;}return _value;}static Object _site(java.lang.invoke.MethodHandle mh,Object... args){try{Object _r=mh.invokeWithArguments(args);if(!(_r instanceof java.lang.invoke.CallSite)){throw new ClassCastException();}if(!((java.lang.invoke.CallSite)_r).getTarget().type().equals(args[2])){throw new java.lang.invoke.WrongMethodTypeException();}return _r;}catch(Error _e){throw _e;}catch(Throwable _e){throw new BootstrapMethodError(_e);}}
    /**
     * Errors propagate as they are and all other failures are wrapped.
     */
    static Object _constant(java.lang.invoke.MethodHandle mh,Object... args){try{if(mh.type().parameterCount()<2||mh.type().parameterType(0)!=java.lang.invoke.MethodHandles.Lookup.class){throw new BootstrapMethodError();}return ((java.lang.invoke.MethodHandle)java.lang.invoke.MethodHandles.identity((Class<?>)args[2])).invoke(mh.invokeWithArguments(args));}catch(Error _e){throw _e;}catch(Throwable _e){throw new BootstrapMethodError(_e);}}
    /**
     * _pass lets decoded rethrow checked exceptions unwrapped.
     */
    static LinkageError _failure(ReflectiveOperationException failure){if(failure.getCause()instanceof LinkageError){return (LinkageError)failure.getCause();}LinkageError error=new IncompatibleClassChangeError(failure.getMessage());if(failure instanceof IllegalAccessException){error=new IllegalAccessError(failure.getMessage());}if(failure instanceof NoSuchMethodException){error=new NoSuchMethodError(failure.getMessage());}if(failure instanceof NoSuchFieldException){error=new NoSuchFieldError(failure.getMessage());}error.initCause(failure.getCause()==null?failure:failure.getCause());return error;}@SuppressWarnings("unchecked")static <T extends Throwable>RuntimeException _pass(Throwable throwable)throws T{throw (T)throwable;}}
}

/*
 * Holds the limits of a login and registration flow as an immutable record and supplies a default
 * instance whose forbidden passwords are stored as masked text and recovered at run time. decoded
 * links one constant call site per slot through the bootstrap a, found by bootstrapHandle. The
 * nested cache keeps each linked value, or its linkage error, in an atomic slot array: slot 1
 * holds the handle and slots 0, 2, 3 and 4 hold strings.
 */
package auth.policy;

import java.time.Duration;
import java.util.Set;

/**
 * Components are stored as given, so forbiddenPasswords is whatever Set the caller passes in.
 */
public record LoginPolicy(
        Duration loginTimeout,
        Duration registrationTimeout,
        int minimumPasswordLength,
        int maximumPasswordLength,
        int maximumAttempts,
        boolean requirePasswordConfirmation,
        boolean blockPasswordEqualToName,
        int maximumRegistrationsPerIp,
        Duration commandCooldown,
        Set<String> forbiddenPasswords
) {
    public static LoginPolicy defaults() {
        // A new record is built on each call, while each string is linked only once. Set.of throws
        // IllegalArgumentException if two recovered strings are equal, so any added entry must
        // differ from the rest.
        return new LoginPolicy(
                Duration.ofSeconds(60),
                Duration.ofSeconds(90),
                8,
                128,
                5,
                true,
                true,
                3,
                Duration.ofSeconds(2),
                Set.of(decoded(0), decoded(2), decoded(3), decoded(4))
        );
    }
    /**
     * Parsed as (18081 + 12896) ^ 0x30d522a5 ^ hash, that is 30977 ^ ..., because + binds tighter
     * than ^. Renaming or moving the class changes the hash and so every string decoded recovers.
     */
    private static final int key = 18081 + 12896 ^ 0x30d522a5 ^ LoginPolicy.class.getName().hashCode();
    private static final int noise = (int)System.nanoTime();
    // Bootstrap that unmasks an XOR-encoded string and binds it as a constant call site
    private static java.lang.invoke.CallSite a(java.lang.invoke.MethodHandles.Lookup caller,String name,java.lang.invoke.MethodType type,String encoded,int mix1,int mix2,int mask2){char[]cs=encoded.toCharArray();int n=cs.length;int mask1=n*mask2;for(int i=0;i<n;i++){cs[i]^=key^i*mix1^i>>mix2^mask1;}String plain=new String(cs);java.lang.invoke.MethodHandle mh=java.lang.invoke.MethodHandles.constant(String.class,plain);return new java.lang.invoke.ConstantCallSite(mh);}
    /**
     * On first use the slot's masked text is unmasked by a, which XORs char i with key ^ i*mix1 ^
     * (i >> mix2) ^ n*mask2. For slot 0, n is 8 and mask2 is 22, so the last term is 176. A
     * LinkageError is cached and rethrown on later calls, and an unregistered slot throws
     * AssertionError.
     */
    private static String decoded(int _slot){PolicyCallSiteCache _c=PolicyCallSiteCache._slots.get(_slot);if(_c==null){try{switch(_slot){case 0:{_c=PolicyCallSiteCache._keep(0,PolicyCallSiteCache._site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"_",stringType(),"\u74b5\u74a5\u74b5\u74b4\u74b4\u74ad\u74b2\u74a5",1,1,22),null);break;}case 2:{_c=PolicyCallSiteCache._keep(2,PolicyCallSiteCache._site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"_",stringType(),"\u74ca\u74c0\u74cb\u74cf\u74c3\u74d6\u74fe\u74e6\u7468\u74fe",6,4,22),null);break;}case 3:{_c=PolicyCallSiteCache._keep(3,PolicyCallSiteCache._site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"_",stringType(),"\u7414\u741b\u740e\u7435\u7420\u742f\u745a\u7449",12,5,10),null);break;}case 4:{_c=PolicyCallSiteCache._keep(4,PolicyCallSiteCache._site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"_",stringType(),"\u747b\u7478\u7476\u7466\u7468\u7446\u745c\u7440\u7458",7,2,11),null);break;}default:{throw new AssertionError("slot "+_slot+" has not been registered");}}} catch(LinkageError _e){_c=PolicyCallSiteCache._keep(_slot,null,_e);}}try{return (String)((java.lang.invoke.CallSite)_c.get()).getTarget().invokeExact();}catch(Throwable _t){throw PolicyCallSiteCache._pass(_t);}}
    /**
     * A failed lookup is turned into a LinkageError by _failure and cached, so every later string
     * lookup fails with it too.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle(){PolicyCallSiteCache _c=PolicyCallSiteCache._slots.get(1);if(_c==null){try{_c=PolicyCallSiteCache._keep(1,java.lang.invoke.MethodHandles.lookup().findStatic(LoginPolicy.class,"a",bootstrapType()),null);}catch(ReflectiveOperationException _r){_c=PolicyCallSiteCache._keep(1,null,PolicyCallSiteCache._failure(_r));}catch(LinkageError _e){_c=PolicyCallSiteCache._keep(1,null,_e);}}return (java.lang.invoke.MethodHandle)_c.get();}
    /**
     * Must match the signature of a exactly, or findStatic fails and slot 1 caches a
     * NoSuchMethodError.
     */
    private static java.lang.invoke.MethodType bootstrapType(){Class<?>[] _a=new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class,String.class,java.lang.invoke.MethodType.class,String.class,int.class,int.class,int.class};return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,_a);}
    /**
     * _site rejects a site whose target is not ()String, and invokeExact in decoded needs this
     * exact type.
     */
    private static java.lang.invoke.MethodType stringType(){Class<?>[] _a=new Class<?>[]{};return java.lang.invoke.MethodType.methodType(String.class,_a);}

    // Lazily linked call sites and method handles, one cell per slot
    private static final class PolicyCallSiteCache{static final java.util.concurrent.atomic.AtomicReferenceArray<PolicyCallSiteCache> _slots=new java.util.concurrent.atomic.AtomicReferenceArray<>(5);final Object _value;final LinkageError _err;PolicyCallSiteCache(Object v,LinkageError e){_value=v;_err=e;}static PolicyCallSiteCache _keep(int s,Object v,LinkageError e){_slots.compareAndSet(s,null,new PolicyCallSiteCache(v,e));return _slots.get(s);} Object get(){if(_err!=null){throw _err;}return _value;}static Object _site(java.lang.invoke.MethodHandle mh,Object... args){try{Object _r=mh.invokeWithArguments(args);if(!(_r instanceof java.lang.invoke.CallSite)){throw new ClassCastException();}if(!((java.lang.invoke.CallSite)_r).getTarget().type().equals(args[2])){throw new java.lang.invoke.WrongMethodTypeException();}return _r;}catch(Error _e){throw _e;}catch(Throwable _e){throw new BootstrapMethodError(_e);}}
    /**
     * Requires a Lookup as first of at least two parameters, then casts the handle's result to the
     * class in args[2]. Errors pass through, and other throwables become BootstrapMethodError.
     */
    static Object _constant(java.lang.invoke.MethodHandle mh,Object... args){try{if(mh.type().parameterCount()<2||mh.type().parameterType(0)!=java.lang.invoke.MethodHandles.Lookup.class){throw new BootstrapMethodError();}return ((java.lang.invoke.MethodHandle)java.lang.invoke.MethodHandles.identity((Class<?>)args[2])).invoke(mh.invokeWithArguments(args));}catch(Error _e){throw _e;}catch(Throwable _e){throw new BootstrapMethodError(_e);}}
    /**
     * Maps a reflective failure to the matching LinkageError, returning a LinkageError cause
     * directly. _pass rethrows any throwable unwrapped by casting it to an inferred unchecked
     * type.
     */
    static LinkageError _failure(ReflectiveOperationException failure){if(failure.getCause()instanceof LinkageError){return (LinkageError)failure.getCause();}LinkageError error=new IncompatibleClassChangeError(failure.getMessage());if(failure instanceof IllegalAccessException){error=new IllegalAccessError(failure.getMessage());}if(failure instanceof NoSuchMethodException){error=new NoSuchMethodError(failure.getMessage());}if(failure instanceof NoSuchFieldException){error=new NoSuchFieldError(failure.getMessage());}error.initCause(failure.getCause()==null?failure:failure.getCause());return error;}@SuppressWarnings("unchecked")static <T extends Throwable>RuntimeException _pass(Throwable throwable)throws T{throw (T)throwable;}}
}

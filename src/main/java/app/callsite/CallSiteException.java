/*
 * A checked exception whose constructors each run a check through a lazily linked method-handle
 * call site before they finish. The string-message constructor throws IllegalArgumentException
 * when its check returns nonzero, taking the message text from another such site. Each helper
 * reads its own slot of the shared CallCell array, links its call site or handle on first use, and
 * caches either the result or the LinkageError, so later calls reuse that slot. String sites link
 * through the local bootstrap, which unmasks a string and wraps it as a constant, while the check
 * sites link through a bootstrap looked up in CallSiteFactory.
 */
package app.callsite;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.runtime.CallSiteFactory;

public class CallSiteException extends Exception {

  private static final long serialVersionUID = -1445946122972156790L;

  private static int seed;
  /**
   * Feeds the per-character mask in bootstrap, and it depends on the class name's hash, so
   * renaming the class changes every unmasked string.
   */
  private static int nameHash = 25810 + 0x4B ^ 0xd5e92102 ^ (CallSiteException.class.getName()).hashCode();

  static {
    seed = (int) System.nanoTime();
  }

  public CallSiteException() {
    // The result is discarded, but the call still links slot 0 on first construction and
    // propagates any linkage or target failure through pass.
    checkFirst(null);
    if (Integer.compare(7, 7) != 0) {
      throw new IllegalStateException(message());
    }
  }

  public CallSiteException(String message) {
    super(message);
    // A nonzero check result rejects construction, and message2 supplies the exception text from
    // slot 5.
    if (checkSecond(null) != 0) {throw new IllegalArgumentException(message2());}
  }

  // Decodes the masked string and binds it as a constant call site.
  private static CallSite bootstrap(MethodHandles.Lookup caller, String callName, MethodType type, String value,
      int sampleRate, int mix, int runSkewMax) {
    char[] values = value.toCharArray();
    final int length = values.length;
    final int l = length * runSkewMax;
    for (int i = 0; i < length; i++) {
      // Operator precedence makes the mask nameHash ^ (i * sampleRate) ^ (i >> mix), truncated to
      // 16 bits and then XORed with length * runSkewMax. With message's arguments (11, 3, 7) and a
      // 3-char input, l is 21 and index 2 adds 22 and 0. The compound assignment narrows the
      // result back to char.
      values[i] ^= ((char) (nameHash ^ i * sampleRate ^ i >> mix) ^ l);
    }
    String name = new String(values);
    // The constant handle has type ()String, which matches messageType and passes the type check
    // in CallCell.site.
    return new ConstantCallSite(MethodHandles.constant(String.class, name));
  }

  private static int checkFirst(Object arg) {
    CallCell cell = CallCell.cells.get(0);

    if (cell == null) {
      try {
        // The handle and the site are linked only while slot 0 is empty, and a LinkageError,
        // including the BootstrapMethodError from site, is cached so every later call rethrows it.
        cell = CallCell.keep(0,CallCell.site(bootstrapHandle(),MethodHandles.lookup(),"",checkType(),6,2,"","","",2085688624,-1435965897,-1785139479,-1068718163),null);
      } catch (LinkageError e) {
        cell = CallCell.keep(0,null,e);
      }
    }
    try {
      // invokeExact needs the exact (Object)int shape, hence the Object parameter and the int
      // cast.
      return ((int) ((CallSite)cell.get()).getTarget().invokeExact(arg));
    } catch (Throwable e) {
      // pass rethrows checked Throwables unchanged without declaring them.
      throw CallCell.pass(e);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallCell cell = CallCell.cells.get(1);

    if (cell == null) {
      try {
        // Slot 1 is shared by checkFirst and checkSecond, and whichever thread stores first wins.
        cell = CallCell.keep(1,MethodHandles.lookup().findStatic(CallSiteFactory.class,"",bootstrapType()),null);
      } catch (ReflectiveOperationException e) {
        // Reflective failures are converted so the slot holds a LinkageError like the other link
        // failures.
        cell = CallCell.keep(1,null,CallCell.failure(e));
      } catch (LinkageError e) {
        cell = CallCell.keep(1,null,e);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
        String.class, String.class, String.class, int.class, int.class, int.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType checkType() {
    Class<?>[] parameters = {Object.class};
    return MethodType.methodType(int.class, parameters);
  }

  private static String message() {
    CallCell cell = CallCell.cells.get(2);

    if (cell == null) {
      try {
        cell = CallCell.keep(2,CallCell.site(stringBootstrapHandle(),MethodHandles.lookup(),"",messageType(),"",11,3,7),null);
      } catch (LinkageError e) {
        cell = CallCell.keep(2,null,e);
      }
    }
    try {
      return ((String) ((CallSite)cell.get()).getTarget().invokeExact());
    } catch (Throwable e) {
      throw CallCell.pass(e);
    }
  }

  private static MethodHandle stringBootstrapHandle() {
    CallCell cell = CallCell.cells.get(3);

    if (cell == null) {
      try {
        cell = CallCell.keep(3,MethodHandles.lookup().findStatic(CallSiteException.class,"bootstrap",stringBootstrapType()),null);
      } catch (ReflectiveOperationException e) {
        cell = CallCell.keep(3,null,CallCell.failure(e));
      } catch (LinkageError e) {
        cell = CallCell.keep(3,null,e);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType stringBootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
        int.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType messageType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(String.class, parameters);
  }

  private static int checkSecond(Object arg) {
    CallCell cell = CallCell.cells.get(4);

    if (cell == null) {
      try {
        // This uses the same bootstrap and type as checkFirst but different trailing ints, and the
        // site it links is cached separately in slot 4.
        cell = CallCell.keep(4,CallCell.site(bootstrapHandle(),MethodHandles.lookup(),"",checkType(),6,2,"","","",-361780629,1999660080,59957553,-520898294),null);
      } catch (LinkageError e) {
        cell = CallCell.keep(4,null,e);
      }
    }
    try {
      return ((int) ((CallSite)cell.get()).getTarget().invokeExact(arg));
    } catch (Throwable e) {
      throw CallCell.pass(e);
    }
  }

  private static String message2() {
    CallCell cell = CallCell.cells.get(5);

    if (cell == null) {
      try {
        cell = CallCell.keep(5,CallCell.site(stringBootstrapHandle(),MethodHandles.lookup(),"",messageType(),"",7,5,17),null);
      } catch (LinkageError e) {
        cell = CallCell.keep(5,null,e);
      }
    }
    try {
      return ((String) ((CallSite)cell.get()).getTarget().invokeExact());
    } catch (Throwable e) {
      throw CallCell.pass(e);
    }
  }

  // Linked call sites and bootstrap handles, cached per slot; a failed link is cached as its error.
  private static final class CallCell {
    /**
     * Holds one slot per helper, at indices 0 to 5.
     */
    static final AtomicReferenceArray<CallCell> cells = new AtomicReferenceArray<>(6);

    final Object value;
    final LinkageError error;

    CallCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    };

    static CallCell keep(int index, Object value, LinkageError error) {
      // Only the first store into an empty slot succeeds, and reading back returns that winner, so
      // racing threads end up sharing one cell.
      cells.compareAndSet(index, null, new CallCell(value,error));
      return cells.get(index);
    }

    Object get() {
      if (error != null) {
        // A cached failure is rethrown on every access rather than retried.
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle handle, Object...args) {
      try {
        Object callSite = handle.invokeWithArguments(args);
        if (!(callSite instanceof CallSite)) {throw new ClassCastException();}
        // args[2] is the MethodType passed after the lookup and the name, and a target of any
        // other type is rejected before caching.
        if (!((CallSite)callSite).getTarget().type().equals(args[2])) {throw new WrongMethodTypeException();}
        return callSite;
      } catch (Error e) {throw e;} catch (Throwable e) {throw new BootstrapMethodError(e);}
    }

    static Object constant(MethodHandle handle, Object...args) {
      try {
        if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
      } catch (Error e) {throw e;} catch (Throwable e) {throw new BootstrapMethodError(e);}
    }

    static LinkageError failure(ReflectiveOperationException roe) {
      // A LinkageError cause is reused directly.
      if (roe.getCause() instanceof LinkageError) {
        return (LinkageError) roe.getCause();
      }
      LinkageError error;
      error = new IncompatibleClassChangeError(roe.getMessage());
      // These later checks override the default IncompatibleClassChangeError for the three
      // specific exception kinds.
      if (roe instanceof IllegalAccessException) {
        error = new IllegalAccessError(roe.getMessage());
      }
      if (roe instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(roe.getMessage());
      }
      if (roe instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(roe.getMessage());
      }
      // The cause is the original cause when present, otherwise the exception itself.
      error.initCause(roe.getCause() == null ? roe : roe.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      // The unchecked cast is erased, so any Throwable escapes without a throws clause, and the
      // RuntimeException return type lets callers write throw pass(e).
      throw (T) t;
    }
  }
}

/*
 * Detects reuse of a nonce within a scope by recording scope-plus-nonce keys in a bounded,
 * access-ordered map, so only the most recently touched keys are remembered. reserve throws
 * AuthException when a key is already present. The key separator and the error text come from
 * bootstrap at runtime, reached through bootstrapHandle and cached with any linkage failure in
 * three CallSiteLinker cells: slot 0 separator, 1 handle, 2 message.
 */
package replay;

import error.AuthException;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ReplayGuard {
  private final int capacity;
  private final Map<String, Boolean> entries;
  /**
   * Evaluates as (5106 + 2905) ^ 0x1fd0b495 ^ the class-name hash, since + binds tighter than ^;
   * renaming or moving the class changes every string bootstrap produces.
   */
  private static int key = 5106 + 2905 ^ 0x1fd0b495 ^ ReplayGuard.class.getName().hashCode();

  public ReplayGuard(int capacity) {
    this.capacity = capacity;
    // Access order plus removeEldestEntry evicts the least recently touched key once size exceeds
    // capacity, and a rejected duplicate also refreshes its entry. With capacity 2, reserving A,
    // B, C drops A, so A can then be reserved again; capacity 0 evicts each key at once.
    this.entries = new LinkedHashMap<>(capacity, 0.75f, true) {
      @Override
      public boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
        return size() > ReplayGuard.this.capacity;
      }
    };
  }

  public synchronized void reserve(String scope, byte[] nonce) {
    // The local key shadows the static key; nonce bytes go through Base64 so arrays with equal
    // contents map to the same string.
    String key = scope + separator() + Base64.getEncoder().encodeToString(nonce);
    // putIfAbsent checks and inserts in one step, and the synchronized method keeps the plain map
    // consistent across threads.
    if (entries.putIfAbsent(key, Boolean.TRUE) != null) {
      throw new AuthException(duplicateMessage() + scope);
    }
  }

  // Decodes an obfuscated string constant and binds it to a constant call site.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String payload, int seed, int mask, int mode) {
    char[] chars = payload.toCharArray();
    int length = chars.length;
    // spread is fixed for the whole payload, while the i * seed and i >> mask terms vary per
    // position; at i = 0 both index terms are zero.
    int spread = length * mode;
    for (int i = 0; i < length; i++) {
      int ch = (int) chars[i];
      ch = ch ^ (key ^ (i * seed) ^ (i >> mask) ^ spread);
      chars[i] = (char) ch;
    }
    String value = new String(chars);
    MethodHandle handle = MethodHandles.constant(String.class, value);
    return new ConstantCallSite(handle);
  }

  private static String separator() {
    CallSiteLinker cell = CallSiteLinker.cells.get(0);
    // The first caller links slot 0; a LinkageError is stored too, so later calls rethrow it
    // instead of retrying.
    if (cell == null) {
      try {
        cell = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "", 9, 1, 1), null);
      }
      catch (LinkageError error) {
        cell = CallSiteLinker.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call to be typed ()String, which the String cast supplies.
      return (String) ((CallSite) cell.get()).getTarget().invokeExact();
    }
    catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static final class CallSiteLinker {
    /**
     * Each of the three slots is set once by compareAndSet; a thread losing the race gets the
     * winner's cell.
     */
    static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    CallSiteLinker(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinker keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteLinker(value, error));
      return cells.get(index);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(MethodHandle recipe, Object... args) {
      try {
        Object value = recipe.invokeWithArguments(args);
        if (!(value instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite site = (CallSite) value;
        // args[2] must be the MethodType the site was requested with; a mismatch, like a
        // non-CallSite result, is wrapped in BootstrapMethodError.
        if (!site.getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle recipe, Object... args) {
      try {
        if (recipe.type().parameterCount() < 2 || recipe.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        Object value = recipe.invokeWithArguments(args);
        return MethodHandles.identity((Class<?>) args[2]).invoke(value);
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Maps a reflection failure to the matching LinkageError, e.g. NoSuchMethodException to
     * NoSuchMethodError whose cause is the exception itself when it has none.
     */
    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError) {
        return (LinkageError) error.getCause();
      }
      LinkageError result = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException) {
        result = new IllegalAccessError(error.getMessage());
      }
      if (error instanceof NoSuchMethodException) {
        result = new NoSuchMethodError(error.getMessage());
      }
      if (error instanceof NoSuchFieldException) {
        result = new NoSuchFieldError(error.getMessage());
      }
      result.initCause(error.getCause() == null ? error : error.getCause());
      return result;
    }

    /**
     * T is inferred as RuntimeException at call sites, so checked throwables leave unchanged
     * without a throws clause.
     */
    static <T extends Throwable> RuntimeException pass(Throwable fault) throws T {
      throw (T) fault;
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteLinker cell = CallSiteLinker.cells.get(1);
    if (cell == null) {
      try {
        // bootstrapType must match bootstrap's parameters exactly, with the ints as Integer.TYPE,
        // or findStatic fails.
        MethodHandle value = MethodHandles.lookup().findStatic(ReplayGuard.class, "bootstrap", bootstrapType());
        cell = CallSiteLinker.keep(1, value, null);
      }
      catch (ReflectiveOperationException error) {
        cell = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
      }
      catch (LinkageError error) {
        cell = CallSiteLinker.keep(1, null, error);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(
        CallSite.class,
        MethodHandles.Lookup.class,
        String.class,
        MethodType.class,
        String.class,
        Integer.TYPE,
        Integer.TYPE,
        Integer.TYPE
    );
  }

  private static MethodType stringType() {
    return MethodType.methodType(String.class);
  }

  private static String duplicateMessage() {
    CallSiteLinker cell = CallSiteLinker.cells.get(2);
    if (cell == null) {
      try {
        // Same linking path as separator, in slot 2 with seed 4, mask 3 and mode 24.
        cell = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), "", 4, 3, 24), null);
      }
      catch (LinkageError error) {
        cell = CallSiteLinker.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact();
    }
    catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }
}

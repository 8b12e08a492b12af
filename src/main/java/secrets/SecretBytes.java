/*
 * Holds a private copy of secret bytes that callers read only as fresh copies, and zeroes and
 * drops it on close, after which reads throw IllegalStateException. fromChars encodes chars as
 * UTF-8 and wipes both intermediate arrays. The closed-state message is rebuilt on first use by a
 * cached bootstrap scheme: slot 1 holds a handle to a and slot 0 the decoded string, each filled
 * once by compare-and-set.
 */
package secrets;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SecretBytes implements AutoCloseable {

  /**
   * Null only after close, and this null is the closed marker that ensureOpen checks.
   */
  private byte[] key;
  private static int loadTime;
  /**
   * Precedence makes this 34855 ^ 0x24ff8df3 ^ hash, so renaming or moving the class changes the
   * decoded message.
   */
  private static int mask = 13710 + 21145 ^ 0x24ff8df3 ^ SecretBytes.class.getName().hashCode();

  static {
    loadTime = (int) System.nanoTime();
  }

  public SecretBytes(byte[] value) {
    // Later changes to value by the caller are not seen, and a null value throws
    // NullPointerException.
    key = value.clone();
  }

  /** The UTF-8 bytes of the chars; the temporary buffer is wiped. */
  public static SecretBytes fromChars(char[] chars) {
    ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
    // The encoder's backing array can be longer than the encoded data, so only the bytes up to
    // limit are copied.
    byte[] bytes = Arrays.copyOf(buffer.array(), buffer.limit());
    try {
      return new SecretBytes(bytes);
    } finally {
      // Wiping here leaves the new instance intact because its constructor took its own clone.
      Arrays.fill(bytes, (byte) 0);
      Arrays.fill(buffer.array(), (byte) 0);
    }
  }

  public byte[] getKey() {
    ensureOpen();
    // Each call returns a new copy that the caller owns; wiping it does not affect this instance.
    return key.clone();
  }

  @Override
  public void close() {
    // The null check makes close idempotent, so a second call does nothing.
    if (key != null) {
      Arrays.fill(key, (byte) 0);
      key = null;
    }
  }

  private void ensureOpen() {
    if (key == null) {
      throw new IllegalStateException(text0());
    }
  }

  // Bootstrap that decodes an encoded string constant into a constant call site; looked up by name.
  private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int factor) {
    char[] data = encoded.toCharArray();
    int length = data.length;
    int salt = length * factor;
    for (int index = 0; index < length; index++) {
      // For text0 the length is 31 and factor 11, so salt is 341; at index 4 with multiplier 13
      // and shift 2 the extra terms are 52 and 1.
      data[index] = (char) (data[index] ^ mask ^ index * multiplier ^ index >> shift ^ salt);
    }
    String text = new String(data);
    return new ConstantCallSite(MethodHandles.constant(String.class, text));
  }

  private static String text0() {
    CallSiteCell linked = CallSiteCell.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_",
            constantType(), "\ud78b\ud7b0\ud7ac\ud78c\ud784\ud7ec\ud7fe\ud7f4\ud7d7\ud78f\ud72e\ud734\ud72b\ud707\ud708\ud738\ud76d\ud76d\ud744\ud74e\ud6b8\ud6a8\ud6ba\ud6d6\ud685\ud6f7\ud6e9\ud6e0\ud6c1\ud6c3\ud63d",
            13, 2, 11), null);
      } catch (LinkageError cause) {
        // The failure is cached, so every later ensureOpen failure rethrows this same error.
        linked = CallSiteCell.keep(0, null, cause);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCell.pass(failure);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteCell linked = CallSiteCell.cells.get(1);
    if (linked == null) {
      try {
        // Requires a to keep the exact signature built by bootstrapType.
        linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(SecretBytes.class,
            "a", bootstrapType()), null);
      } catch (ReflectiveOperationException cause) {
        linked = CallSiteCell.keep(1, null, CallSiteCell.failure(cause));
      } catch (LinkageError cause) {
        linked = CallSiteCell.keep(1, null, cause);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class,
        String.class, int.class, int.class, int.class};
    return MethodType.methodType(CallSite.class, args);
  }

  private static MethodType constantType() {
    Class<?>[] result = {};
    return MethodType.methodType(String.class, result);
  }

  private static final class CallSiteCell {

    /**
     * Slot 0 holds the message and slot 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteCell> cells = 
        new AtomicReferenceArray<>(2);

    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCell keep(int id, Object value, LinkageError error) {
      // Among racing threads only the first store is kept, and every caller returns that cell.
      cells.compareAndSet(id, null, new CallSiteCell(value, error));
      return cells.get(id);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object linked = bootstrap.invokeWithArguments(arguments);
        if (!(linked instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Rejects a target whose type differs from the requested () -> String.
        if (!((CallSite) linked).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return linked;
      } catch (Error error) {
        throw error;
      } catch (Throwable failure) {
        throw new BootstrapMethodError(failure);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable failure) {
        throw new BootstrapMethodError(failure);
      }
    }

    static LinkageError failure(ReflectiveOperationException cause) {
      // An existing LinkageError cause is reused, and otherwise the reflective exception type
      // picks the error subclass.
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        error = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(cause.getMessage());
      }
      error.initCause(cause.getCause() == null ? cause : cause.getCause());
      return error;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
      // Rethrows any Throwable unwrapped, so a cached LinkageError reaches the caller as it is.
      throw (T) failure;
    }
  }
}

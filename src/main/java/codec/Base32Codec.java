/*
 * Converts bytes to and from Base32 text at five bits per symbol. encode packs bytes into a bit
 * buffer and emits one symbol from the alphabet array for every five bits. decode removes two
 * stored strings, upper-cases the rest, maps A–Z to 0–25 and 2–7 to 26–31, and emits one byte for
 * every eight bits. The alphabet, the two removed strings and the error message each come from an
 * encoded constant. The bootstrap method a turns that constant into a constant call site, and the
 * result is cached in its own slot of LinkageCell.cells. Later calls reuse that call site, or
 * rethrow the same linkage failure.
 */
package codec;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class Base32Codec {
  // Key for the encoded string constants; the last term is the fixed name hash they were encoded with.
  // It has to be set before alphabet is built.
  private static int key = 21299 + 11862 ^ 0x3dcd59ac ^ -1284782797;
  /**
   * Any failure while building the alphabet propagates out of class initialization.
   */
  private static final char[] alphabet = alphabetSource().toCharArray();

  private Base32Codec() {}

  /**
   * No padding is appended, and the length is the bit count divided by five, rounded up. For
   * example, the single byte 0xFF gives index 31 from its top five bits, then its three remaining
   * bits shifted left by two give index 28. Old bits overflow out of the int buffer harmlessly,
   * because only the low twelve bits are ever read.
   */
  public static String encode(byte[] input) {
    StringBuilder result = new StringBuilder((input.length * 8 + 4) / 5);
    int buffer = 0;
    int bits = 0;
    for (byte value : input) {
      buffer = (buffer << 8) | (value & 0xFF);
      bits += 8;
      while (bits >= 5) {
        result.append(alphabet[(buffer >> (bits - 5)) & 31]);
        bits -= 5;
      }
    }
    if (bits > 0) {
      result.append(alphabet[(buffer << (5 - bits)) & 31]);
    }
    return result.toString();
  }

  /**
   * The output holds floor(5n/8) bytes for n symbols, and trailing bits that do not make a whole
   * byte are dropped. For example, two symbols give 10 bits, which is one byte with two bits
   * discarded.
   */
  public static byte[] decode(String input) {
    // Removal happens before upper-casing, so only exact matches of the two stored strings are
    // removed.
    String cleaned = input.replace(separatorText(), "").replace(padding(), "").toUpperCase(Locale.ROOT);
    int buffer = 0;
    int bits = 0;
    byte[] output = new byte[cleaned.length() * 5 / 8];
    int position = 0;
    for (char character : cleaned.toCharArray()) {
      // decodeChar throws IllegalArgumentException for any character outside A–Z and 2–7 that is
      // left after cleaning.
      buffer = (buffer << 5) | decodeChar(character);
      bits += 5;
      if (bits >= 8) {
        output[position++] = (byte) ((buffer >> (bits - 8)) & 0xFF);
        bits -= 8;
      }
    }
    if (position == output.length) {
      return output;
    }
    byte[] result = new byte[position];
    System.arraycopy(output, 0, result, 0, position);
    return result;
  }

  private static int decodeChar(char character) {
    if (character >= 'A' && character <= 'Z') {
      return character - 'A';
    }
    if (character >= '2' && character <= '7') {
      // For example, '2' maps to 26 and '7' maps to 31.
      return character - '2' + 26;
    }
    throw new IllegalArgumentException(invalidCharMessage());
  }

  // Bootstrap that decodes an encoded string constant into a constant call site.
  private static CallSite a(
      java.lang.invoke.MethodHandles.Lookup caller,
      String name,
      java.lang.invoke.MethodType type,
      String encoded,
      int step,
      int shift,
      int factor
  ) {
    // Each char is XORed with key, index*step, index>>shift and a salt of length*factor. XOR is
    // its own inverse, so the same parameters and key recover the text.
    char[] chars = encoded.toCharArray();
    int size = chars.length;
    int salt = size * factor;
    for (int index = 0; index < size; index++) {
      chars[index] ^= (char) (key ^ (index * step) ^ (index >> shift) ^ salt);
    }
    String value = new String(chars);
    // The target of a constant call site ignores its inputs, so every invocation returns this same
    // string.
    return new ConstantCallSite(java.lang.invoke.MethodHandles.constant(String.class, value));
  }

  /**
   * Slot 0 caches either the linked call site or the LinkageError from linking it. keep stores
   * only into an empty slot, so concurrent first callers all end up using one cell.
   */
  private static String alphabetSource() {
    LinkageCell cell = LinkageCell.cells.get(0);
    if (cell == null) {
      try {
        cell =
            LinkageCell.keep(
                0,
                site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "_",
                    stringSupplierType(),
                    "\uc124\uc129\uc13b\uc10a\uc11a\uc167\uc175\uc14c\uc158\uc155\uc1a7\uc1b6\uc186\uc19b\uc1e9\uc1e0\uc1dc\uc1d1\uc1c3\uc032\uc022\uc01f\uc00d\uc074\uc060\uc06d\uc036\uc021\uc0d7\uc0c8\uc0f8\uc0ef",
                    14,
                    1,
                    6),
                null);
      } catch (LinkageError error) {
        cell = LinkageCell.keep(0, null, error);
      }
    }
    try {
      // invokeExact requires the exact ()String type, which site has already checked against
      // stringSupplierType.
      return (String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      // pass rethrows the original throwable unwrapped, including checked exceptions.
      throw pass(error);
    }
  }

  /**
   * Each cell holds either a value or a LinkageError. Slot 0 holds the alphabet site, slot 1 the
   * bootstrap handle, slots 2 and 3 the removed strings, and slot 4 the error message.
   */
  private static final class LinkageCell {
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(5);
    final Object value;
    final LinkageError error;

    LinkageCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static LinkageCell keep(int index, Object value, LinkageError error) {
      // compareAndSet lets the first stored cell win. The method returns whatever the slot holds
      // afterwards, which may be a cell stored by another thread.
      cells.compareAndSet(index, null, new LinkageCell(value, error));
      return cells.get(index);
    }

    /**
     * A failed link is rethrown on every use instead of being retried.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }
  }

  /**
   * The bootstrap is invoked with the lookup, name, type and extra arguments. The result must be a
   * CallSite whose target type equals args[2]. Errors pass through unchanged, and other throwables
   * become BootstrapMethodError.
   */
  private static Object site(MethodHandle bootstrap, Object... args) {
    try {
      Object result = bootstrap.invokeWithArguments(args);
      if (!(result instanceof CallSite)) {
        throw new ClassCastException();
      }
      if (!((CallSite) result).getTarget().type().equals(args[2])) {
        throw new WrongMethodTypeException();
      }
      return result;
    } catch (Error error) {
      throw error;
    } catch (Throwable error) {
      throw new BootstrapMethodError(error);
    }
  }

  private static Object constant(MethodHandle bootstrap, Object... args) {
    try {
      if (bootstrap.type().parameterCount() < 2) {
        throw new BootstrapMethodError();
      }
      if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
        throw new BootstrapMethodError();
      }
      Object target = bootstrap.invokeWithArguments(args);
      MethodHandle cast = MethodHandles.identity((Class<?>) args[2]);
      return cast.invoke(target);
    } catch (Error error) {
      throw error;
    } catch (Throwable error) {
      throw new BootstrapMethodError(error);
    }
  }

  /**
   * Maps a reflective exception to the matching LinkageError, and a LinkageError cause is returned
   * as it is. For example, NoSuchMethodException becomes NoSuchMethodError with the same message,
   * and its cause is set to the original cause or to the exception itself.
   */
  private static LinkageError failure(ReflectiveOperationException reason) {
    if (reason.getCause() instanceof LinkageError) {
      return (LinkageError) reason.getCause();
    }
    LinkageError error = new IncompatibleClassChangeError(reason.getMessage());
    if (reason instanceof NoSuchFieldException) {
      error = new NoSuchFieldError(reason.getMessage());
    }
    if (reason instanceof NoSuchMethodException) {
      error = new NoSuchMethodError(reason.getMessage());
    }
    if (reason instanceof IllegalAccessException) {
      error = new IllegalAccessError(reason.getMessage());
    }
    error.initCause(reason.getCause() == null ? reason : reason.getCause());
    return error;
  }

  /**
   * The unchecked cast lets a checked throwable escape undeclared. The RuntimeException return
   * type only serves to let callers write throw pass(...).
   */
  private static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
    throw (T) error;
  }

  /**
   * Resolves the static method a with the seven-parameter bootstrap type, then caches it, or the
   * failure to resolve it, in slot 1.
   */
  private static MethodHandle bootstrapHandle() {
    LinkageCell cell = LinkageCell.cells.get(1);
    if (cell != null) {
      return (MethodHandle) cell.get();
    }
    try {
      MethodHandle method =
          MethodHandles.lookup().findStatic(
              Base32Codec.class,
              "a",
              bootstrapType());
      cell = LinkageCell.keep(1, method, null);
      return (MethodHandle) cell.get();
    } catch (ReflectiveOperationException error) {
      cell = LinkageCell.keep(1, null, failure(error));
      return (MethodHandle) cell.get();
    } catch (LinkageError error) {
      cell = LinkageCell.keep(1, null, error);
      return (MethodHandle) cell.get();
    }
  }

  /**
   * This type must match the signature of a exactly, or findStatic fails and the failure is
   * cached.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = new Class<?>[] {
      MethodHandles.Lookup.class,
      String.class,
      MethodType.class,
      String.class,
      int.class,
      int.class,
      int.class
    };
    return MethodType.methodType(
        CallSite.class,
        parameters);
  }

  private static MethodType stringSupplierType() {
    return MethodType.methodType(String.class, new Class<?>[] {});
  }

  /**
   * Follows the same caching pattern as alphabetSource, using slot 2 with its own step, shift and
   * factor.
   */
  private static String padding() {
    LinkageCell cell = LinkageCell.cells.get(2);
    if (cell == null) {
      try {
        cell =
            LinkageCell.keep(
                2,
                site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "_",
                    stringSupplierType(),
                    "\uc18c",
                    7,
                    6,
                    9),
                null);
      } catch (LinkageError error) {
        cell = LinkageCell.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw pass(error);
    }
  }

  /**
   * Follows the same caching pattern as alphabetSource, using slot 3.
   */
  private static String separatorText() {
    LinkageCell cell = LinkageCell.cells.get(3);
    if (cell == null) {
      try {
        cell =
            LinkageCell.keep(
                3,
                site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "_",
                    stringSupplierType(),
                    "\uc193",
                    7,
                    2,
                    11),
                null);
      } catch (LinkageError error) {
        cell = LinkageCell.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw pass(error);
    }
  }

  /**
   * Uses slot 4, and is linked only the first time an invalid character is met.
   */
  private static String invalidCharMessage() {
    LinkageCell cell = LinkageCell.cells.get(4);
    if (cell == null) {
      try {
        cell =
            LinkageCell.keep(
                4,
                site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "_",
                    stringSupplierType(),
                    "\uc34c\uc369\uc377\uc362\uc361\uc366\uc36d\uc32b\uc357\uc376\uc362\uc376\uc32e\uc32d\uc339\uc378\uc34d\uc346\uc353\uc342\uc34e\uc35b\uc34c\uc359",
                    2,
                    6,
                    28),
                null);
      } catch (LinkageError error) {
        cell = LinkageCell.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable error) {
      throw pass(error);
    }
  }
}

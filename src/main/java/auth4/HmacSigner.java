/*
 * Computes HMAC digests with a private copy of a byte key and returns them as raw bytes, URL-safe
 * Base64 or hex; text input is trimmed and lower-cased before UTF-8 encoding. The Mac algorithm
 * name, the key-spec algorithm and the messages are not literals. Static helpers rebuild each one
 * on first use by running the bootstrap a through a method handle. Each result, or its linkage
 * failure, is cached in a shared atomic array slot. Every helper fetches the bootstrap handle from
 * slot 1 before filling its own slot.
 */
package auth4;

import error.AuthException;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {

  /**
   * Copied in the constructor and never written afterward, so a caller that changes its own array
   * cannot alter later digests.
   */
  private final byte[] key;
  private static int loadTime;
  /**
   * Precedence makes this (30557 + 30595) ^ 0x6eb25f4c ^ hash, that is 61152 ^ 0x6eb25f4c ^ hash;
   * because the class name's hash feeds in, renaming or moving the class changes every decoded
   * string.
   */
  private static int mask = 30557 + 30595 ^ 0x6eb25f4c ^ HmacSigner.class.getName().hashCode();

  static {
    loadTime = (int) System.nanoTime();
  }

  public HmacSigner(byte[] key) {
    // The message helper runs even when key is non-null, so the first construction also links
    // slots 0 and 1, and a decoding failure surfaces here.
    this.key = Objects.requireNonNull(key, text0()).clone();
  }

  public byte[] hmacBytes(String text) {
    // Null, "" and "   " all give the digest of zero bytes, and "  Abc" gives the same digest as
    // "abc".
    return hmac(normalize(text).getBytes(StandardCharsets.UTF_8));
  }

  public String hmacBase64(String text) {
    // URL-safe alphabet with padding stripped, so the output never contains '+', '/' or '='.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(hmacBytes(text));
  }

  public String hmacHex(String text) {
    // Lower-case hex, two characters per digest byte.
    return HexFormat.of().formatHex(hmacBytes(text));
  }

  public byte[] hmac(byte[] data) {
    try {
      // A fresh Mac per call means concurrent calls share no Mac state; text1 supplies the
      // algorithm name and text2 the key-spec algorithm.
      Mac mac = Mac.getInstance(text1());
      mac.init(new SecretKeySpec(key, text2()));
      return mac.doFinal(data);
    } catch (GeneralSecurityException ex) {
      // An unknown algorithm or a rejected key becomes the unchecked AuthException, with the
      // original exception kept as the cause.
      throw new AuthException(text3(), ex);
    }
  }

  private static String normalize(String text) {
    // Locale.ROOT keeps lower-casing independent of the default locale, so the same input gives
    // the same digest on every machine.
    return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
  }

  // Bootstrap that decodes an encoded string constant into a constant call site; looked up by name.
  private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int factor) {
    char[] data = encoded.toCharArray();
    int length = data.length;
    int salt = length * factor;
    for (int index = 0; index < length; index++) {
      // Because * and >> bind tighter than ^, each char is XORed with mask, index*multiplier,
      // index>>shift and salt; for text0 (length 3, factor 19) salt is 57, and at index 1 with
      // multiplier 12 and shift 4 the extra terms are 12 and 0.
      data[index] = (char) (data[index] ^ mask ^ index * multiplier ^ index >> shift ^ salt);
    }
    String text = new String(data);
    // The target returns the same String on every invoke, which matches the () -> String shape
    // that site checks.
    return new ConstantCallSite(MethodHandles.constant(String.class, text));
  }

  private static String text0() {
    CallSiteCell linked = CallSiteCell.cells.get(0);
    if (linked == null) {
      try {
        // The three trailing ints are the multiplier, shift and factor passed through to a.
        linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_",
            constantType(), "\u81ad\u81af\u81a7", 12, 4, 19), null);
      } catch (LinkageError cause) {
        // The failure is cached as well, so every later call rethrows the same error rather than
        // retrying.
        linked = CallSiteCell.keep(0, null, cause);
      }
    }
    try {
      // The (String) cast is needed so invokeExact sees exactly () -> String; any failure, checked
      // or not, is rethrown unchanged through pass.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCell.pass(failure);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteCell linked = CallSiteCell.cells.get(1);
    if (linked == null) {
      try {
        // Slot 1 holds the handle to a, shared by all four string helpers.
        linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(HmacSigner.class,
            "a", bootstrapType()), null);
      } catch (ReflectiveOperationException cause) {
        // Reflective lookup exceptions are turned into the matching LinkageError so they can be
        // cached.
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
    // Must mirror a's parameter list exactly, or findStatic throws NoSuchMethodException.
    return MethodType.methodType(CallSite.class, args);
  }

  private static MethodType constantType() {
    Class<?>[] result = {};
    return MethodType.methodType(String.class, result);
  }

  private static String text1() {
    CallSiteCell linked = CallSiteCell.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_",
            constantType(), "\u81e7\u81cc\u81d3\u81e7\u81c6\u81a3\u81b9\u81fc\u81ee\u81e3", 14, 1, 8), null);
      } catch (LinkageError cause) {
        linked = CallSiteCell.keep(2, null, cause);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCell.pass(failure);
    }
  }

  private static String text2() {
    CallSiteCell linked = CallSiteCell.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_",
            constantType(), "\u8165\u8148\u815c\u8156\u815e\u814d\u815c\u8127\u8158\u8153", 8, 4, 21), null);
      } catch (LinkageError cause) {
        linked = CallSiteCell.keep(3, null, cause);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCell.pass(failure);
    }
  }

  private static String text3() {
    CallSiteCell linked = CallSiteCell.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "_",
            constantType(), "\u82ce\u82fc\u82e8\u82e2\u82d3\u82d3\u828d\u82d0\u82bc\u82ea\u82a2\u8299\u829b\u828d\u8290\u8270\u826a\u8276\u825c\u8210\u824d\u824a\u8234\u823a\u8227\u825a\u8218\u8206\u8203\u83fb\u83ed",
            9, 5, 28), null);
      } catch (LinkageError cause) {
        linked = CallSiteCell.keep(4, null, cause);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCell.pass(failure);
    }
  }

  /**
   * Holds either one resolved value or the linkage error from resolving it; instances are
   * immutable and shared across threads through cells.
   */
  private static final class CallSiteCell {

    /**
     * Slots 0, 2, 3 and 4 hold the decoded strings and slot 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteCell> cells = 
        new AtomicReferenceArray<>(5);

    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCell keep(int id, Object value, LinkageError error) {
      // Only the first store wins; a thread that loses the race drops its own cell and returns the
      // winner's, so every caller sees one result.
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
        // arguments[2] is the requested MethodType; a target of any other shape is rejected before
        // it can be cached.
        if (!((CallSite) linked).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return linked;
      } catch (Error error) {
        throw error;
      } catch (Throwable failure) {
        // Errors pass through unchanged, and any other throwable is wrapped in
        // BootstrapMethodError.
        throw new BootstrapMethodError(failure);
      }
    }

    /**
     * Requires a bootstrap whose first parameter is Lookup and which takes at least two
     * parameters, then passes its result through identity for the class in arguments[2], which
     * casts it to that type.
     */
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
      // A LinkageError that is already the cause is returned as it is.
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      // Defaults to IncompatibleClassChangeError; the checks below replace it for the three more
      // specific reflective exceptions.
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
      // The cast to T is erased, so any Throwable leaves unwrapped even when it is checked; the
      // RuntimeException return type lets callers write throw pass(...).
      throw (T) failure;
    }
  }
}

/*
 * Builds eight string constants while the class initializes, each by running the static method a
 * on a stored char sequence and three ints. Each site method caches its work in one slot of the
 * shared Linkage.cells array. Slot 1 holds the MethodHandle for a, which bootstrapHandle finds
 * once, and slots 0 and 2 to 8 hold the call sites for FIRST and SECOND through EIGHTH. a XORs
 * every char with a mask and wraps the result in a ConstantCallSite whose target returns it. A
 * link failure is stored in its slot and rethrown on each later read.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Strings that are decoded once through constant call sites.
 */
public final class StringPool {
  private static int startTime = (int) System.nanoTime();
  // 105627211 is the hash code of the class name the strings were encoded under
  private static int seed = 17915 + 11406 ^ 0x3c9c5c4f
      ^ 105627211;
  /**
   * Static initializers run in textual order, so seed is already set when the site methods call a.
   * If these constants were moved above seed, a would run while seed is still 0.
   */
  public static final StringPool FIRST = new StringPool(firstSite());
  public static final StringPool SECOND = new StringPool(secondSite());
  public static final StringPool THIRD = new StringPool(thirdSite());
  public static final StringPool FOURTH = new StringPool(fourthSite());
  public static final StringPool FIFTH = new StringPool(fifthSite());
  public static final StringPool SIXTH = new StringPool(sixthSite());
  public static final StringPool SEVENTH = new StringPool(seventhSite());
  public static final StringPool EIGHTH = new StringPool(eighthSite());
  private String text;

  private StringPool(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }

  /** Decodes the given text and binds it as a constant call site. */
  private static CallSite a(MethodHandles.Lookup lookup, String callSiteName,
                            MethodType stringType, String text, int step,
                            int shift, int length) {
    char[] key = text.toCharArray();
    final int varCount = key.length;
    // firstSite passes 7 chars with a length of 28, so keyLen is 196 for every char of that text.
    int keyLen = varCount * length;
    for (int i = 0; i < varCount; i++) {
      // The mask is seed XOR i*step XOR i>>shift XOR keyLen. For firstSite at i = 2, step 12 and
      // shift 6 give 24 and 0. The compound assignment narrows the int result to its low 16 bits.
      key[i] ^= seed ^ (i * step) ^ (i >> shift) ^ keyLen;
    }
    String str = new String(key);
    // The constant handle has type ()String, which is what Linkage.site compares against and what
    // invokeExact below needs.
    return new ConstantCallSite(MethodHandles.constant(String.class, str));
  }

  private static String firstSite() {
    try {
      // The slot is read first so the site is built at most once; a stored failure is rethrown by
      // get() and not retried.
      Linkage site = Linkage.cells.get(0);
      if (site == null) {
        try {
          site = Linkage.keep(
              0,
              Linkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "_",
                  stringSiteType(),
                  "\u9008\u9017\u9003\u9024\u902f\u9034\u904d",
                  12,
                  6,
                  28),
                  null);
        } catch (LinkageError e) {
          // Linkage.site wraps every non-Error failure in BootstrapMethodError, a LinkageError, so
          // such failures are stored here.
          site = Linkage.keep(0, null, e);
        }
      }
      // invokeExact needs the call's static type to be exactly ()String. Changing the (String)
      // cast or adding arguments would throw WrongMethodTypeException.
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      // pass rethrows the throwable unchanged, even though Throwable is a checked type.
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    {
      // All eight site methods share slot 1, so the lookup of a runs once and its outcome is
      // reused.
      Linkage cell = Linkage.cells.get(1);
      if (cell == null) {
        try {
          cell =
              Linkage.keep(
                  1,
                  MethodHandles.lookup()
                      .findStatic(
                          StringPool.class, "a", bootstrapType()),
                  null);
        } catch (ReflectiveOperationException e) {
          // failure turns the reflective exception into the matching LinkageError. For example, a
          // signature mismatch gives NoSuchMethodError.
          cell =
              Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(1, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }
  }

  private static MethodType bootstrapType() {
    // Must list a's return and parameter types in order, because findStatic rejects any
    // difference.
    return MethodType.methodType(
        CallSite.class,
        new Class<?>[] {
          MethodHandles.Lookup.class,
          String.class,
          MethodType.class,
          String.class,
          int.class,
          int.class,
          int.class
        });
  }

  private static MethodType stringSiteType() {
    // Linkage.site receives this as args[2] and checks it against the built target's type.
    return MethodType.methodType(String.class, new Class<?>[] {});
  }

  private static String secondSite() {
    try {
      // Here 2 chars with a length of 10 give a keyLen of 20.
      Linkage site = Linkage.cells.get(2);
      if (site == null) {
        try {
          site =
              Linkage.keep(
                  2,
                  Linkage.site(
                      bootstrapHandle(),
                          MethodHandles.lookup(),
                          "_",
                          stringSiteType(),
                          "\u90da\u90d3",
                          9,
                          1,
                          10),
                  null);
        } catch (LinkageError e) {
          site = Linkage.keep(2, null, e);
        }
      }
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static String thirdSite() {
    try {
      Linkage site = Linkage.cells.get(3);
      if (site == null) {
        try {
          site =
              Linkage.keep(
                  3,
                  Linkage.site(
                      bootstrapHandle(),
                          MethodHandles.lookup(),
                          "_",
                          stringSiteType(),
                          "\u9091\u909e\u9095\u908e",
                          10,
                          4,
                          22),
                  null);
        } catch (LinkageError e) {
          site = Linkage.keep(3, null, e);
        }
      }
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static String fourthSite() {
    try {
      Linkage site = Linkage.cells.get(4);
      if (site == null) {
        try {
          site =
              Linkage.keep(
                  4,
                  Linkage.site(
                      bootstrapHandle(),
                          MethodHandles.lookup(),
                          "_",
                          stringSiteType(),
                          "\u90b3\u90a1\u90b6\u90aa",
                          6,
                          3,
                          30),
                  null);
        } catch (LinkageError e) {
          site = Linkage.keep(4, null, e);
        }
      }
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static String fifthSite() {
    try {
      Linkage site = Linkage.cells.get(5);
      if (site == null) {
        try {
          site =
              Linkage.keep(
                  5,
                  Linkage.site(
                      bootstrapHandle(),
                          MethodHandles.lookup(),
                          "_",
                          stringSiteType(),
                          "\u90c3\u90d6\u90c3\u90d2\u90cb\u90c8\u90d8",
                          2,
                          3,
                          4),
                  null);
        } catch (LinkageError e) {
          site = Linkage.keep(5, null, e);
        }
      }
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static String sixthSite() {
    try {
      Linkage site = Linkage.cells.get(6);
      if (site == null) {
        try {
          site =
              Linkage.keep(
                  6,
                  Linkage.site(
                      bootstrapHandle(),
                          MethodHandles.lookup(),
                          "_",
                          stringSiteType(),
                          "\u90aa\u90b2\u90a6\u90bb",
                          2,
                          1,
                          29),
                  null);
        } catch (LinkageError e) {
          site = Linkage.keep(6, null, e);
        }
      }
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static String seventhSite() {
    try {
      Linkage site = Linkage.cells.get(7);
      if (site == null) {
        try {
          site =
              Linkage.keep(
                  7,
                  Linkage.site(
                      bootstrapHandle(),
                          MethodHandles.lookup(),
                          "_",
                          stringSiteType(),
                          "\u9076\u9075\u906d\u9060\u9074\u907f\u906f",
                          5,
                          5,
                          24),
                  null);
        } catch (LinkageError e) {
          site = Linkage.keep(7, null, e);
        }
      }
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static String eighthSite() {
    try {
      // Here 2 chars with a length of 22 give a keyLen of 44.
      Linkage site = Linkage.cells.get(8);
      if (site == null) {
        try {
          site =
              Linkage.keep(
                  8,
                  Linkage.site(
                      bootstrapHandle(),
                          MethodHandles.lookup(),
                          "_",
                          stringSiteType(),
                          "\u90f5\u90ea",
                          4,
                          2,
                          22),
                  null);
        } catch (LinkageError e) {
          site = Linkage.keep(8, null, e);
        }
      }
      return (String) ((CallSite) site.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable thrown) {
      throw Linkage.<java.lang.RuntimeException>pass(thrown);
    }
  }

  private static final class Linkage {
    /**
     * Nine slots: 0 for FIRST, 1 for the handle of a, and 2 to 8 for SECOND through EIGHTH. A null
     * slot means not yet linked.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int slot, Object value, LinkageError error) {
      // compareAndSet fills only an empty slot. When threads race, the first Linkage wins and
      // every caller returns the stored one, not its own.
      cells.compareAndSet(slot, null, new Linkage(value, error));
      return cells.get(slot);
    }

    /**
     * A failed link throws the same stored error on every call.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * After the handle, the args follow a's parameters: args[0] is the lookup, args[1] the name,
     * args[2] the expected MethodType, then the text and three ints.
     */
    static Object site(MethodHandle handle, Object... args) {
      try {
        Object result = handle.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error error) {
        throw error;
      } catch (java.lang.Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle handle, Object... args) {
      try {
        if (handle.type().parameterCount() < 2
            || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2])
            .invoke(handle.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (java.lang.Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException cause) {
      // An underlying LinkageError is returned as it is, without a new wrapper.
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      // Starts as IncompatibleClassChangeError, then is replaced by a closer subtype when one of
      // the three checks matches.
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

    /**
     * T is inferred as RuntimeException at each call, so javac needs no throws clause. The cast is
     * erased, so the original object is thrown, and the return type lets callers write throw
     * pass(...).
     */
    @SuppressWarnings("unchecked")
    static <T extends java.lang.Throwable> RuntimeException pass(
        java.lang.Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}

/*
 * Serializes values by calling their own writeTo method, and deserializes by building a
 * StreamReader over an input source; stream failures are turned into IOExceptions. Nearly every
 * constant, message, thread and helper value comes from a private accessor that links a call site
 * on first use and then invokes its target. String accessors link through this class's bootstrap,
 * which unmasks an encoded string with keySeed and binds it as a constant. The other accessors
 * link through a static method looked up on CallSiteFactory. Each linked site, or the LinkageError
 * that linking raised, is cached once per numbered slot in CallSiteCell.cells, and the static
 * counter is seeded from the clock and stirred by read and write.
 */
package app.linkage3;

import model.Descriptor;

import app.runtime.CallSiteFactory;

import errors.StreamException;

import writing.Writable;

import reading.StreamReader;

import input.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import linkage.LinkedDispatcher;

/**
 * Overrides createCandidates, read and write of LinkedDispatcher; all per-call values are fetched
 * through the slot accessors declared below it.
 */
public class StreamSerializer extends LinkedDispatcher {
  /**
   * Holds one Descriptor, built in the static block from Writable.class and the two decoded names
   * from firstName and secondName.
   */
  private static Descriptor[] descriptors;
  /**
   * Shared by all instances; seeded in the static block and rewritten in read and write, each
   * update replacing the previous value.
   */
  private static int counter;

  // Mixed into every decoded character; depends on this class's name
  private static int keySeed = 23278 + 30604 ^ 0xC64C41DE ^ StreamSerializer.class.getName().hashCode();

  static {
    // Casting the nanoTime long to int keeps only its low 32 bits, so the starting value differs
    // between runs.
    counter = (int) System.nanoTime();
    // Static initializers run in textual order, so keySeed is already computed when firstName and
    // secondName decode their text here; moving this block above the keySeed field would decode
    // with keySeed still at its default and produce different text.
    descriptors = new Descriptor[]{new Descriptor(Writable.class, firstName(), secondName())};
    Integer.bitCount(0);
  }

  /**
   * Both threads come from linked call sites; construction fails with the decoded
   * constructorMessage whenever their priorities differ, and otherwise does no further setup.
   */
  public StreamSerializer() {
    if ((primaryThread().getPriority()) != (secondaryThread().getPriority())) {
      throw new IllegalArgumentException(constructorMessage());
    }
  }

  /**
   * Returns the array produced by the call site in slot 14; the seed, mix and count calls before
   * it link and invoke their own sites first, so a LinkageError from any of them surfaces here
   * before the candidates are fetched.
   */
  @Override
  public Descriptor[] createCandidates() {
    int seed = seedValue();
    if ((mixValue(Integer.reverseBytes(seed)) - seed | candidateThread().getPriority() - otherThread().getPriority()) != 0) {
      Integer.reverse(seed);
    }
    candidateCount();
    // write indexes element 0 of this result, so the site must yield at least one Descriptor for
    // write's error path to build its message.
    return candidates();
  }

  @Override
  public Object read(InputSource input) throws IOException {
    // readCode links slot 16 on first use; its value later feeds boxValue on the failure path.
    int marker = readCode();
    int previous;
    StreamException failure;
    try {
      // openCode runs before the reader is built, inside the InternalError guard, and its value
      // goes to combineCodes on the failure path.
      previous = openCode();
      try {
        // A successful reader is returned directly, so the code after the try blocks runs only
        // when the StreamReader constructor throws StreamException.
        return new StreamReader(input);
      } catch (StreamException e) {
        failure = e;
      }
    } catch (InternalError e) {
      // An InternalError from the code lookups or the reader constructor is rethrown as is;
      // reversing the bits twice restores the original counter value.
      counter = Integer.reverse(Integer.reverse(counter));
      throw e;
    }
    if (((Number.class.isArray() ? 1 : 0) | 42 + ~42 + 1 | (new Object() instanceof String ? 1 : 0)) != 0) {
      marker = (marker << marker ^ marker | marker) & marker;
    }
    IOException io;
    try {
      // The decoded ioMessage becomes the message of the IOException that replaces the
      // StreamException.
      io = new IOException(ioMessage());
      // Integer.numberOfTrailingZeros(-1) is 0, so whether boxValue runs depends only on
      // compareStrings returning nonzero for the two decoded texts.
      if ((compareStrings(leftText(), rightText()) | Integer.numberOfTrailingZeros(-1)) != 0) {
        boxValue(marker);
      }
      combineCodes(previous, previous);
    } catch (InternalError e) {
      counter = Integer.reverse(Integer.reverse(counter));
      throw e;
    }
    // IOException(String) leaves the cause unset, so initCause can attach the caught
    // StreamException exactly once; callers reach the original failure through getCause.
    io.initCause(failure);
    throw io;
  }

  @Override
  public void write(Object v, String o, OutputStream out) throws IOException {

    // flags starts from baseCode and is later passed to boxedCounter inside the loop.
    int flags = baseCode();
    // The List from slot 26 is reduced to a code by slot 25; one code skips ahead, one advances
    // through advanceCounter, and any other code goes to the thread checks in default.
    switch (listCode(pendingList())) {
      case 1458677647:
        break;
      case 1573612444:
        advanceCounter(42);
        break;
      default:
        // Objects.hashCode(null) is 0, so this test is nonzero exactly when threadCode of the
        // source thread differs in any bit from the sink thread's priority.
        if ((threadCode(sourceThread()) ^ sinkThread().getPriority() | Objects.hashCode(null)) != 0) {
          flags = (flags ^ flags ^ flags) & flags;
          // The case is picked by XORing threadMix of the calling thread with activeThread's
          // priority, so the outcome can vary with the thread that calls write.
          switch (threadMix(Thread.currentThread()) ^ activeThread().getPriority()) {
            case 337144987:
              "".length();
              break;
            case 1843998902:
              Integer.bitCount(42);
              break;
            default:
              // Example: if counter has 5 set bits, the addend is (5 << 1) | 1 = 11, added to
              // counterStep's result; the addend is always odd, and int addition wraps on
              // overflow.
              counter = counterStep() + (Integer.bitCount(counter) << 1 | 1);
              break;
          }
        }
        break;
    }

    while (true) {
      int snapshot = counter;
      // Boolean.FALSE.compareTo returns 0 for FALSE and -1 for TRUE, and a null result from
      // boolFlag makes it throw NullPointerException.
      switch (Boolean.FALSE.compareTo(boolFlag())) {
        case 384733766:
          stepCounter(42);
          continue;
        default:
          // instanceof is false for null, so a null value skips writeTo and takes the message path
          // below.
          boolean writable = v instanceof Writable;
          if ((MethodHandles.lookup().lookupModes() ^ lookupModes(MethodHandles.lookup())) != 0) {
            boxedCounter(flags);
          }
          // Writable values serialize themselves; on success the counter is XORed with
          // adjustCounter(baseCodeOf()) and write returns without reaching the message path.
          if (writable) {
            try {
              ((Writable) v).writeTo(out);
              counter ^= adjustCounter(baseCodeOf());
              return;
            } catch (StreamException e) {
              // pairCode(7, 7) decides how a StreamException is handled: one code returns as if
              // the write succeeded, one leaves the switch and falls through to the message path
              // below, and any other wraps the failure in an IOException.
              switch (pairCode(7, 7)) {
                case 1152611821:
                  "".length();
                  return;
                case 1510465308:
                  break;
                default:
                  // Example: if shiftCounter returns 3, the addend is (3 << 1) | 1 = 7 on top of
                  // initialCode; the counter is updated before the IOException is built.
                  counter = initialCode() + (shiftCounter(restCode()) << 1 | 1);
                  IOException io = new IOException(overflowMessage());
                  // chainFailure receives the new IOException and the StreamException;
                  // IOException(String) sets no cause, so any cause the thrown exception carries
                  // comes from that call.
                  chainFailure(io, e);
                  throw io;
              }
            }
          }
          // Builds the failure text for values that are not Writable: decoded pieces around the
          // first candidate's name, the value's class, the loader of the value's class and the
          // loader of Writable.
          StringBuilder sb = new StringBuilder();
          sb = appendThird(sb, openingText());
          // createCandidates is invoked again here, reusing its cached sites; an empty result
          // throws ArrayIndexOutOfBoundsException instead of the IOException.
          sb = appendSecond(sb, createCandidates()[0].name());
          sb.append(closingText());
          // toString on the returned Class throws NullPointerException if slot 51 returns null.
          sb.append(classOfValue(v).toString());
          sb = appendFirst(sb, finalText());
          // StringBuilder.append(Object) writes "null" when the returned loader is null, so the
          // message is still built.
          sb.append(otherLoaderOf(classOfObject(v)));
          sb.append(separatorText());
          sb.append(classLoaderOf(Writable.class));
          // The assembled text is thrown as a plain IOException with no cause.
          throw new IOException(sb.toString());
      }
    }
  }

  // Decodes an XOR-masked string and binds it as a constant call site
  private static CallSite bootstrap(
      MethodHandles.Lookup lookup,
      String name,
      MethodType type,
      String encodedText,
      int classNameShift,
      int keyArraySalt,
      int nameLengthKey) {

    // The lookup, name and type parameters fit the linking signature but are not read; only the
    // three ints and the string's length shape the per-character mask.
    char[] chars = encodedText.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // Each char is XORed with keySeed, i times classNameShift, i shifted right by keyArraySalt,
      // and nameLengthKey times the length; with shift 8 and salt 6, index 2 contributes 16 and 0
      // and index 64 contributes 512 and 1, while the length term is the same for every char of
      // one string. Because the compound XOR narrows to char, only the mask's low 16 bits matter.
      chars[i] ^= keySeed ^ (i * classNameShift) ^ (i >> keyArraySalt) ^ (nameLengthKey * chars.length);
    }
    String decryptedText = new String(chars);
    // MethodHandles.constant yields a ()String handle that always returns the decoded text, which
    // equals textType so link accepts it; ConstantCallSite keeps that target fixed.
    return new ConstantCallSite(MethodHandles.constant(String.class, decryptedText));
  }

  private static String firstName() {
    // Slot 0 caches the constant site for the first descriptor name, decoded with shift 8, salt 6
    // and length key 17.
    CallSiteCell cell = CallSiteCell.cells.get(0);
    if (cell == null) {
      try {
        // bootstrapHandle is resolved before linking; a LinkageError from resolving or linking is
        // stored in slot 0, so every later call rethrows it instead of retrying.
        cell = CallSiteCell.keep(0, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 8, 6, 17), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(0, null, error);
      }
    }

    try {
      // invokeExact needs the call's static type to match the target exactly; the String cast with
      // no arguments gives ()String, which link already verified, and any throwable is rethrown
      // unchanged through pass.
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  /**
   * Resolves this class's private bootstrap once into slot 1; MethodHandles.lookup() called inside
   * the class has private access, and findStatic fails unless bootstrapType lists bootstrap's
   * parameters exactly.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCell cell = CallSiteCell.cells.get(1);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(StreamSerializer.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException thrown) {
        // failure turns the reflective exception into a LinkageError so the cell can cache it like
        // a linking error.
        cell = CallSiteCell.keep(1, null, CallSiteCell.failure(thrown));
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(1, null, error);
      }
    }

    // Returns the cached handle or rethrows the cached error.
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {

    // Order matches bootstrap: lookup, name, type, encoded text, then the three int keys; any
    // mismatch makes findStatic throw NoSuchMethodException.
    Class<?>[] types = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.String.class, int.class, int.class, int.class};
    return MethodType.methodType(java.lang.invoke.CallSite.class, types);
  }
  private static MethodType textType() {

    // String sites take no arguments and return String.
    Class<?>[] types = {};
    return MethodType.methodType(java.lang.String.class, types);
  }

  private static String secondName() {
    // Slot 2 yields the second descriptor name, decoded with shift 7, salt 6 and length key 18.
    CallSiteCell cell = CallSiteCell.cells.get(2);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(2, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 7, 6, 18), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(2, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Thread primaryThread() {
    // Slot 3 is linked through mixerHandle with the twelve arguments that linkType describes; the
    // returned site must have type ()Thread, or link raises a BootstrapMethodError that is cached
    // here.
    CallSiteCell cell = CallSiteCell.cells.get(3);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(3, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", threadType(), 6, 0, "", "", "", -1559554250, 1197319841, -244012426, 1407345284), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(3, null, error);
      }
    }

    try {
      return (java.lang.Thread) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodHandle mixerHandle() {
    // Slot 4 caches a handle to a static method of CallSiteFactory with type linkType;
    // factoryHandle, factoryHandleTwo and bootstrapperHandle repeat the same lookup into slots 8,
    // 11 and 15, so each resolves and caches independently.
    CallSiteCell cell = CallSiteCell.cells.get(4);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(4, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkType()), null);
      } catch (ReflectiveOperationException thrown) {
        cell = CallSiteCell.keep(4, null, CallSiteCell.failure(thrown));
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(4, null, error);
      }
    }

    return (MethodHandle) cell.get();
  }

  private static MethodType linkType() {

    // Twelve parameters: lookup, name and type, then two ints, three Strings and four ints,
    // matching the argument lists that the non-string accessors pass to link.
    Class<?>[] types = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, int.class, int.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, int.class, int.class, int.class, int.class};
    return MethodType.methodType(java.lang.invoke.CallSite.class, types);
  }
  private static MethodType threadType() {

    // Type ()Thread, shared by every accessor that yields a Thread.
    java.lang.Class<?>[] types = {};
    return MethodType.methodType(java.lang.Thread.class, types);
  }

  private static Thread secondaryThread() {
    // Slot 5 is linked like primaryThread through mixerHandle with its own four int keys; the
    // constructor compares this thread's priority with primaryThread's.
    CallSiteCell cell = CallSiteCell.cells.get(5);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(5, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", threadType(), 6, 0, "", "", "", -505383723, -1401333826, -775419415, 2142517302), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(5, null, error);
      }
    }

    try {
      return (java.lang.Thread) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static String constructorMessage() {
    // Slot 6 holds the decoded message for the constructor's IllegalArgumentException, keyed with
    // shift 8, salt 1 and length key 12.
    CallSiteCell cell = CallSiteCell.cells.get(6);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(6, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 8, 1, 12), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(6, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int seedValue() {
    // Slot 7 is linked through factoryHandle and returns an int with no arguments;
    // createCandidates calls it first.
    CallSiteCell cell = CallSiteCell.cells.get(7);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(7, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", -1403901774, 1417761441, -1091278010, -2043112979), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(7, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodHandle factoryHandle() {
    // Slot 8 repeats mixerHandle's lookup but keeps its own cached handle or error.
    CallSiteCell cell = CallSiteCell.cells.get(8);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(8, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkType()), null);
      } catch (ReflectiveOperationException thrown) {
        cell = CallSiteCell.keep(8, null, CallSiteCell.failure(thrown));
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(8, null, error);
      }
    }

    return (MethodHandle) cell.get();
  }

  private static MethodType intType() {

    // Type ()int for the argument-free int sites.
    Class<?>[] types = {};
    return MethodType.methodType(int.class, types);
  }

  private static int mixValue(int value) {
    // Slot 9 takes one int; createCandidates passes the byte-reversed seed, so a seed of
    // 0x01020304 arrives as 0x04030201.
    CallSiteCell cell = CallSiteCell.cells.get(9);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(9, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 167333579, 1236135287, 1902056819, -1239324518), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(9, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType intToIntType() {

    // Type (int)int, shared by mixValue, advanceCounter, stepCounter, adjustCounter and
    // shiftCounter.
    Class<?>[] types = {int.class};
    return MethodType.methodType(int.class, types);
  }

  private static Thread candidateThread() {
    // Slot 10 is linked through factoryHandleTwo; createCandidates compares its priority with
    // otherThread's.
    CallSiteCell cell = CallSiteCell.cells.get(10);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(10, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", threadType(), 6, 2, "", "", "", 1895710673, 403456833, -434412719, -2074518087), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(10, null, error);
      }
    }

    try {
      return (java.lang.Thread) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodHandle factoryHandleTwo() {
    // Slot 11 holds another independent cache of the same CallSiteFactory lookup.
    CallSiteCell cell = CallSiteCell.cells.get(11);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(11, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkType()), null);
      } catch (ReflectiveOperationException thrown) {
        cell = CallSiteCell.keep(11, null, CallSiteCell.failure(thrown));
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(11, null, error);
      }
    }

    return (MethodHandle) cell.get();
  }

  private static Thread otherThread() {
    // Slot 12 is linked through mixerHandle and supplies the second priority in createCandidates.
    CallSiteCell cell = CallSiteCell.cells.get(12);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(12, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", threadType(), 6, 0, "", "", "", 997219729, -1442706408, -1111147383, 1930984321), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(12, null, error);
      }
    }

    try {
      return (java.lang.Thread) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int candidateCount() {
    // Slot 13 is invoked by createCandidates between its checks and the final fetch of candidates.
    CallSiteCell cell = CallSiteCell.cells.get(13);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(13, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", -664983981, 1264557333, 143506443, -890019106), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(13, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Descriptor[] candidates() {
    // Slot 14 produces the Descriptor array that createCandidates returns; the Descriptor[] cast
    // gives invokeExact the type ()Descriptor[].
    CallSiteCell cell = CallSiteCell.cells.get(14);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(14, CallSiteCell.link(bootstrapperHandle(), MethodHandles.lookup(), "", descriptorArrayType(), 2, 3, "", "", "", -1418293526, -910055394, -105968534, -856422337), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(14, null, error);
      }
    }

    try {
      return (Descriptor[]) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodHandle bootstrapperHandle() {
    // Slot 15 serves candidates, listCode, activeThread, counterStep and lookupModes.
    CallSiteCell cell = CallSiteCell.cells.get(15);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(15, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", linkType()), null);
      } catch (ReflectiveOperationException thrown) {
        cell = CallSiteCell.keep(15, null, CallSiteCell.failure(thrown));
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(15, null, error);
      }
    }

    return (MethodHandle) cell.get();
  }

  private static MethodType descriptorArrayType() {

    // Type ()Descriptor[] for slot 14.
    java.lang.Class<?>[] types = {};
    return MethodType.methodType(Descriptor[].class, types);
  }

  private static int readCode() {
    // Slot 16 is the first site that read invokes.
    CallSiteCell cell = CallSiteCell.cells.get(16);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(16, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 1827900998, 597788893, -44322752, -2138246454), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(16, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int openCode() {
    // Slot 17 is invoked by read inside its InternalError guard.
    CallSiteCell cell = CallSiteCell.cells.get(17);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(17, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", intType(), 2, 2, "", "", "", 2014473213, -23041452, -441688407, -2030533529), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(17, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static String ioMessage() {
    // Slot 18 holds the message for the IOException that read throws when the reader fails, keyed
    // with shift 12, salt 4 and length key 10.
    CallSiteCell cell = CallSiteCell.cells.get(18);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(18, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 12, 4, 10), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(18, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int compareStrings(String left, String right) {
    // Slot 19 takes the texts from leftText and rightText and returns an int that read tests
    // against zero.
    CallSiteCell cell = CallSiteCell.cells.get(19);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(19, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", twoStringsToIntType(), 5, 2, "", "", "", -266544589, 354744560, -185830149, 1858764269), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(19, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType twoStringsToIntType() {

    // Type (String,String)int.
    Class<?>[] types = {java.lang.String.class, java.lang.String.class};
    return MethodType.methodType(int.class, types);
  }

  private static String leftText() {
    // Slot 20, keyed with shift 4, salt 3 and length key 23.
    CallSiteCell cell = CallSiteCell.cells.get(20);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(20, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 4, 3, 23), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(20, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static String rightText() {
    // Slot 21, keyed with shift 7, salt 5 and length key 24.
    CallSiteCell cell = CallSiteCell.cells.get(21);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(21, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 7, 5, 24), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(21, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Integer boxValue(int value) {
    // Slot 22 maps read's marker value to an Integer.
    CallSiteCell cell = CallSiteCell.cells.get(22);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(22, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", intToIntegerType(), 6, 2, "", "", "", 906832750, -173728973, -175499770, -21783100), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(22, null, error);
      }
    }

    try {
      return (java.lang.Integer) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType intToIntegerType() {

    // Type (int)Integer, shared with boxedCounter.
    Class<?>[] types = {int.class};
    return MethodType.methodType(java.lang.Integer.class, types);
  }

  private static int combineCodes(int left, int right) {
    // Slot 23 takes two ints; read passes openCode's value as both.
    CallSiteCell cell = CallSiteCell.cells.get(23);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(23, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", twoIntsToIntType(), 6, 0, "", "", "", 1444095462, -2069350020, -1355540135, -640291031), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(23, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType twoIntsToIntType() {

    // Type (int,int)int, shared with pairCode.
    Class<?>[] types = {int.class, int.class};
    return MethodType.methodType(int.class, types);
  }

  private static int baseCode() {
    // Slot 24 gives write its starting flags.
    CallSiteCell cell = CallSiteCell.cells.get(24);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(24, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", 1348117041, 1423801072, 2058282745, -1272477150), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(24, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int listCode(List list) {
    // Slot 25 maps a raw List to the code that write switches on.
    CallSiteCell cell = CallSiteCell.cells.get(25);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(25, CallSiteCell.link(bootstrapperHandle(), MethodHandles.lookup(), "", listToIntType(), 9, 3, "", "", "", -918712901, 922442987, -1671588774, 685455913), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(25, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(list);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType listToIntType() {

    // Type (List)int; the raw List parameter type must match exactly for invokeExact.
    Class<?>[] types = {java.util.List.class};
    return MethodType.methodType(int.class, types);
  }

  private static List pendingList() {
    // Slot 26 supplies the List that write passes to listCode.
    CallSiteCell cell = CallSiteCell.cells.get(26);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(26, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", listType(), 6, 0, "", "", "", 1995470259, -619073118, -1601115842, -1455496238), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(26, null, error);
      }
    }

    try {
      return (java.util.List) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType listType() {

    // Type ()List.
    java.lang.Class<?>[] types = {};
    return MethodType.methodType(java.util.List.class, types);
  }

  private static int advanceCounter(int value) {
    // Slot 27 is called by write with 42 for one listCode value.
    CallSiteCell cell = CallSiteCell.cells.get(27);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(27, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "", "", "", 1484015774, 244562559, 105512005, 772597522), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(27, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int threadCode(Thread source) {
    // Slot 28 maps a Thread to an int; write passes sourceThread's result.
    CallSiteCell cell = CallSiteCell.cells.get(28);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(28, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", threadToIntType(), 5, 1, "", "", "", -1880229350, 1780102308, -70469342, -1073884856), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(28, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(source);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType threadToIntType() {

    // Type (Thread)int, shared with threadMix.
    java.lang.Class<?>[] types = {java.lang.Thread.class};
    return MethodType.methodType(int.class, types);
  }

  private static Thread sourceThread() {
    // Slot 29, linked through mixerHandle, supplies the thread that threadCode reads.
    CallSiteCell cell = CallSiteCell.cells.get(29);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(29, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", threadType(), 6, 0, "", "", "", 1027633846, -1983074212, -993561306, 239950922), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(29, null, error);
      }
    }

    try {
      return (java.lang.Thread) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Thread sinkThread() {
    // Slot 30 is linked through factoryHandle; write reads only its priority.
    CallSiteCell cell = CallSiteCell.cells.get(30);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(30, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", threadType(), 6, 1, "", "", "", -583895823, -1123356245, -1543189036, -1782648657), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(30, null, error);
      }
    }

    try {
      return (java.lang.Thread) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int threadMix(Thread target) {
    // Slot 31 receives Thread.currentThread() from write, so its value can depend on the calling
    // thread.
    CallSiteCell cell = CallSiteCell.cells.get(31);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(31, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", threadToIntType(), 5, 2, "", "", "", -46709760, -158273823, -1595076496, 1511152635), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(31, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Thread activeThread() {
    // Slot 32 is linked through bootstrapperHandle; its priority is XORed with threadMix's result.
    CallSiteCell cell = CallSiteCell.cells.get(32);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(32, CallSiteCell.link(bootstrapperHandle(), MethodHandles.lookup(), "", threadType(), 6, 3, "", "", "", -1941336475, 919213673, -1304056458, 1872043007), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(32, null, error);
      }
    }

    try {
      return (java.lang.Thread) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int counterStep() {
    // Slot 33 supplies the base that write adds to the bit-count term when it reseeds the counter.
    CallSiteCell cell = CallSiteCell.cells.get(33);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(33, CallSiteCell.link(bootstrapperHandle(), MethodHandles.lookup(), "", intType(), 2, 3, "", "", "", 271629822, -1565578297, -739921285, -781402627), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(33, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Boolean boolFlag() {
    // Slot 34 returns a boxed Boolean that write compares with Boolean.FALSE.
    CallSiteCell cell = CallSiteCell.cells.get(34);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(34, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", booleanType(), 2, 0, "", "", "", -1070689481, 1639438347, -1513585071, -87783935), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(34, null, error);
      }
    }

    try {
      return (java.lang.Boolean) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType booleanType() {

    // Type ()Boolean; the boxed return type matters because invokeExact does not unbox.
    Class<?>[] types = {};
    return MethodType.methodType(java.lang.Boolean.class, types);
  }

  private static int stepCounter(int value) {
    // Slot 35 is called by write with 42 before its loop continues.
    CallSiteCell cell = CallSiteCell.cells.get(35);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(35, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", intToIntType(), 6, 2, "", "", "", 640370468, 47517094, -570060015, 801726078), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(35, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int lookupModes(MethodHandles.Lookup lookup) {
    // Slot 36 receives a fresh lookup object created inside write.
    CallSiteCell cell = CallSiteCell.cells.get(36);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(36, CallSiteCell.link(bootstrapperHandle(), MethodHandles.lookup(), "", lookupToIntType(), 5, 3, "", "", "", -439793396, -1991867417, 1526816773, -1314837922), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(36, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(lookup);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType lookupToIntType() {

    // Type (Lookup)int.
    Class<?>[] types = {java.lang.invoke.MethodHandles.Lookup.class};
    return MethodType.methodType(int.class, types);
  }

  private static Integer boxedCounter(int value) {
    // Slot 37 maps write's flags to an Integer.
    CallSiteCell cell = CallSiteCell.cells.get(37);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(37, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", intToIntegerType(), 6, 1, "", "", "", 1146344410, -1700951914, 543869855, -89552537), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(37, null, error);
      }
    }

    try {
      return (java.lang.Integer) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int adjustCounter(int value) {
    // Slot 38's result is XORed into counter after a successful writeTo.
    CallSiteCell cell = CallSiteCell.cells.get(38);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(38, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "", -1060748970, 880838872, -44387555, -1538840394), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(38, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int baseCodeOf() {
    // Slot 39 supplies the argument passed to adjustCounter.
    CallSiteCell cell = CallSiteCell.cells.get(39);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(39, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", intType(), 2, 0, "", "", "", 358684407, -1296948459, -1836441878, 1723893892), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(39, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int pairCode(int left, int right) {
    // Slot 40 produces the code that write's catch block switches on.
    CallSiteCell cell = CallSiteCell.cells.get(40);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(40, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", twoIntsToIntType(), 6, 1, "", "", "", -1826249981, 711964445, 324730603, -1699185638), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(40, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int initialCode() {
    // Slot 41 supplies the base of the counter update on write's failure path.
    CallSiteCell cell = CallSiteCell.cells.get(41);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(41, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", -1223338826, 1694743776, 1898304510, 1497067103), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(41, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int shiftCounter(int value) {
    // Slot 42 transforms restCode's value before write doubles it and makes it odd.
    CallSiteCell cell = CallSiteCell.cells.get(42);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(42, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "", 2057803855, -1836139951, -1446524524, -173646192), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(42, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static int restCode() {
    // Slot 43 feeds shiftCounter on write's failure path.
    CallSiteCell cell = CallSiteCell.cells.get(43);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(43, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", intType(), 2, 1, "", "", "", 1482110323, -1008506976, -1269189020, 639709398), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(43, null, error);
      }
    }

    try {
      return (int) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static String overflowMessage() {
    // Slot 44 holds the message for the IOException that wraps a StreamException from writeTo,
    // keyed with shift 5, salt 2 and length key 20.
    CallSiteCell cell = CallSiteCell.cells.get(44);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(44, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 5, 2, 20), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(44, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Throwable chainFailure(IOException target, Throwable cause) {
    // Slot 45 receives the new IOException and the StreamException; write throws the IOException
    // it passed in, not the returned Throwable.
    CallSiteCell cell = CallSiteCell.cells.get(45);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(45, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", exceptionPairType(), 5, 1, "", "", "", 431561867, -1878148867, 553933084, 2066075267), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(45, null, error);
      }
    }

    try {
      return (java.lang.Throwable) ((CallSite) cell.get()).getTarget().invokeExact(target, cause);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType exceptionPairType() {

    // The first parameter is IOException rather than Throwable, so callers must pass that static
    // type for invokeExact to match.
    Class<?>[] types = {java.io.IOException.class, java.lang.Throwable.class};
    return MethodType.methodType(java.lang.Throwable.class, types);
  }

  private static ClassLoader classLoaderOf(Class owner) {
    // Slot 46 takes a raw Class; write passes Writable.class for the end of its message.
    CallSiteCell cell = CallSiteCell.cells.get(46);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(46, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", classToLoaderType(), 5, 1, "", "", "", -1391240436, 990884165, 1508811484, -1544387814), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(46, null, error);
      }
    }

    try {
      return (java.lang.ClassLoader) ((CallSite) cell.get()).getTarget().invokeExact(owner);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType classToLoaderType() {

    // Type (Class)ClassLoader, shared with otherLoaderOf.
    java.lang.Class<?>[] types = {java.lang.Class.class};
    return MethodType.methodType(java.lang.ClassLoader.class, types);
  }

  private static String separatorText() {
    // Slot 47, keyed with shift 13, salt 5 and length key 5, is placed between the two loaders in
    // write's message.
    CallSiteCell cell = CallSiteCell.cells.get(47);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(47, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 13, 5, 5), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(47, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static ClassLoader otherLoaderOf(Class owner) {
    // Slot 48 is linked through mixerHandle; write passes it the class obtained from
    // classOfObject.
    CallSiteCell cell = CallSiteCell.cells.get(48);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(48, CallSiteCell.link(mixerHandle(), MethodHandles.lookup(), "", classToLoaderType(), 5, 0, "", "", "", -831850504, 458163763, 821355899, 186621381), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(48, null, error);
      }
    }

    try {
      return (java.lang.ClassLoader) ((CallSite) cell.get()).getTarget().invokeExact(owner);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static Class classOfObject(Object value) {
    // Slot 49 maps the written value to a Class through factoryHandle.
    CallSiteCell cell = CallSiteCell.cells.get(49);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(49, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", objectToClassType(), 5, 1, "", "", "", 154474975, -1305709750, -266196091, 946397852), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(49, null, error);
      }
    }

    try {
      return (java.lang.Class) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType objectToClassType() {

    // Type (Object)Class, shared with classOfValue.
    Class<?>[] types = {java.lang.Object.class};
    return MethodType.methodType(java.lang.Class.class, types);
  }

  private static StringBuilder appendFirst(StringBuilder target, String value) {
    // Slot 50 receives the builder and finalText; write keeps the returned builder as sb.
    CallSiteCell cell = CallSiteCell.cells.get(50);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(50, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", builderAppendType(), 5, 1, "", "", "", 1718167225, 1553186543, 2030504333, -316439091), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(50, null, error);
      }
    }

    try {
      return (java.lang.StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static MethodType builderAppendType() {

    // Type (StringBuilder,String)StringBuilder for the three append sites.
    Class<?>[] types = {java.lang.StringBuilder.class, java.lang.String.class};
    return MethodType.methodType(java.lang.StringBuilder.class, types);
  }

  private static Class classOfValue(Object value) {
    // Slot 51 is linked through factoryHandleTwo with its own keys; write prints its result with
    // toString.
    CallSiteCell cell = CallSiteCell.cells.get(51);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(51, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", objectToClassType(), 5, 2, "", "", "", 1651180324, -1937805323, -726354874, -829402425), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(51, null, error);
      }
    }

    try {
      return (java.lang.Class) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static String closingText() {
    // Slot 52, keyed with shift 12, salt 6 and length key 16.
    CallSiteCell cell = CallSiteCell.cells.get(52);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(52, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 12, 6, 16), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(52, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static StringBuilder appendSecond(StringBuilder target, String value) {
    // Slot 53 appends the first candidate's name to write's message.
    CallSiteCell cell = CallSiteCell.cells.get(53);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(53, CallSiteCell.link(factoryHandle(), MethodHandles.lookup(), "", builderAppendType(), 5, 1, "", "", "", -1516473901, 616819390, -2046197915, -590960765), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(53, null, error);
      }
    }

    try {
      return (java.lang.StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static StringBuilder appendThird(StringBuilder target, String value) {
    // Slot 54 starts write's message with openingText and is linked through factoryHandleTwo.
    CallSiteCell cell = CallSiteCell.cells.get(54);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(54, CallSiteCell.link(factoryHandleTwo(), MethodHandles.lookup(), "", builderAppendType(), 5, 2, "", "", "", 145539223, 30516736, 171771528, -1741326276), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(54, null, error);
      }
    }

    try {
      return (java.lang.StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(target, value);
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static String openingText() {
    // Slot 55, keyed with shift 12, salt 4 and length key 1.
    CallSiteCell cell = CallSiteCell.cells.get(55);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(55, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 12, 4, 1), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(55, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  private static String finalText() {
    // Slot 56, the highest index, keyed with shift 7, salt 3 and length key 8.
    CallSiteCell cell = CallSiteCell.cells.get(56);
    if (cell == null) {
      try {
        cell = CallSiteCell.keep(56, CallSiteCell.link(bootstrapHandle(), MethodHandles.lookup(), "", textType(), "", 7, 3, 8), null);
      } catch (LinkageError error) {
        cell = CallSiteCell.keep(56, null, error);
      }
    }

    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thrown) { throw CallSiteCell.pass(thrown); }
  }

  // Lazily linked call sites, one slot per index; the first stored result wins
  private static final class CallSiteCell {
    /**
     * Fifty-seven slots cover indices 0 through 56; a new accessor needs an unused index below the
     * length, or get throws IndexOutOfBoundsException, and reusing an index would hand it another
     * accessor's cached site.
     */
    static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(57);

    /**
     * Callers store either a linked CallSite or MethodHandle here, or an error in the next field.
     */
    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCell keep(int id, Object value, LinkageError error) {
      // compareAndSet installs the cell only while the slot is still empty; reading the slot back
      // means racing threads all continue with the winner's value or error, even if their own
      // linking succeeded.
      cells.compareAndSet(id, null, new CallSiteCell(value, error));
      return cells.get(id);
    }

    Object get() {
      // The cached error instance is rethrown on every call, so a slot that failed once never
      // relinks.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * arguments[2] is the MethodType because every caller passes the lookup, the name and then the
     * type first.
     */
    static Object link(MethodHandle bootstrap, Object... arguments) {
      try {
        // invokeWithArguments unboxes the Integer varargs to the bootstrap's int parameters.
        Object result = bootstrap.invokeWithArguments(arguments);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        // ClassCastException and WrongMethodTypeException are RuntimeExceptions, so the catch
        // below wraps them in BootstrapMethodError, which the accessors catch as LinkageError and
        // cache.
        if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error error) {
        // Errors, including LinkageErrors from the bootstrap itself, pass through unwrapped.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError already carried as the cause is returned as is, so its original type is
      // kept.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      // IncompatibleClassChangeError is the fallback; the checks below replace it for illegal
      // access, missing method and missing field.
      LinkageError error = new java.lang.IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof java.lang.IllegalAccessException) {
        error = new java.lang.IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof java.lang.NoSuchMethodException) {
        error = new java.lang.NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof java.lang.NoSuchFieldException) {
        error = new java.lang.NoSuchFieldError(thrown.getMessage());
      }
      // The new errors have no cause yet, so initCause succeeds; it records the underlying cause
      // when there is one, else the reflective exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    // Rethrows any throwable without declaring it
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The cast to T is erased and not checked, so the original throwable propagates with its own
      // type, checked or not; the RuntimeException return type lets callers write throw pass(...)
      // so the compiler sees the path end.
      throw (T) thrown;
    }
  }
}

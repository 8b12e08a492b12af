/*
 * Supplies credentials to a SASL exchange. handle walks the callback array and logs each callback
 * when the owner's logger allows FINE. It fills name, password, realm and realm-choice callbacks
 * from the values given at construction. Nearly every helper value, including log text, levels and
 * checks, comes from a lazily linked call site: each private static accessor owns one slot in
 * BootstrapCache.cells, links on first use through either the local bootstrap or a CallSiteFactory
 * method, and then invokes the cached target with invokeExact. A failed link is kept in its slot,
 * so every later call of that accessor throws the same LinkageError.
 */
package sasl2;

import app.runtime.CallSiteFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Level;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.RealmChoiceCallback;

import app.log.LogWrapper;

/**
 * handle reads only the four final fields and the shared static cells; it writes nothing back to
 * the instance.
 */
public class UbClosure implements CallbackHandler {

   /**
    * Written into every NameCallback as it stands, including null.
    */
   public final String userName;
   /**
    * Turned into a char array with toCharArray for each PasswordCallback, so every callback gets
    * its own array; a null password makes that step throw NullPointerException.
    */
   public final String password;
   /**
    * When non-null, this value is set on a RealmCallback and matched against the choices of a
    * RealmChoiceCallback; when null, both callbacks take a value obtained from the callback itself
    * through a call site.
    */
   public final String realm;

   /**
    * Owning authenticator; handle passes it to SaslAuthenticator.getLogger to decide whether FINE
    * logging is on.
    */
   public final SaslAuthenticator this$0;

   /**
    * Low 32 bits of System.nanoTime, captured once in the static initializer.
    */
   private static int startNanos;

   /**
    * XOR key shared by every string that bootstrap decodes. Addition binds before XOR, so the sum
    * 28314 is XORed with the hex constant and then with the hash of the fully qualified class
    * name; renaming or moving the class therefore changes every decoded string.
    */
   private static int key = 2888 + 25426 ^ 0xf94d6b41 ^ UbClosure.class.getName().hashCode();

   static {
      startNanos = (int) System.nanoTime();
   }

   /**
    * Stores the owner and the three credential values without checks; nulls are accepted here and
    * only matter once handle uses them.
    */
   public UbClosure(SaslAuthenticator owner, String userName, String password, String realm) {
      this.this$0 = owner;
      this.userName = userName;
      this.password = password;
      this.realm = realm;
      if ((Integer.reverse(0) | 0) != 0) {
         throw new IllegalStateException(stateMessage());
      }
   }

   /**
    * Visits callbacks in array order. A null array fails with NullPointerException once its length
    * is read. A null element, or a callback of any type not handled below, is skipped without
    * error, and no UnsupportedCallbackException is thrown.
    */
   @Override
   public void handle(Callback[] callbacks) {
      int counter = 0;
      // These ints come from call sites linked through CallSiteFactory, so cells 2, 4 and 6 are
      // linked before any callback is touched; a link failure there aborts handle before anything
      // is filled in.
      int first = firstInt();
      int second = secondInt();
      int third = thirdInt();
      int difference = Integer.reverse(Integer.reverse(third)) - third;
      // The guard asks the owner's logger directly, while the message goes to the LogWrapper that
      // the cell 10 site returns for the owner given by the cell 12 site. The message is the
      // decoded prefix followed by the array length, for example the prefix and then 3 for a
      // three-element array.
      if (SaslAuthenticator.getLogger(this.this$0).isEnabled(Level.FINE)) {
         logger(owner(this)).fine(appendText(new StringBuilder(), logPrefix()).append(callbacks.length).toString());
      }

      if ((combineInts(second, second) - second | Integer.highestOneBit(0) | (new Object() instanceof Cloneable ? 1 : 0)) != 0) {
         second = Integer.signum(second);
      }

      // The header has no condition; the bounds check below is the loop's only normal exit, so it
      // must stay ahead of any read of callbacks[index].
      for (int index = 0; ; ++index) {
         if ((Integer.compare(7, 7) | Integer.signum(second ^ second)) != 0) {
            throw new IllegalArgumentException(illegalArgMessage());
         }

         if (index >= callbacks.length) {
            break;
         }

         // Per-callback trace. The level comes from cell 15 rather than a Level constant. The line
         // is the label, the index, the decoded separator and then the callback's toString, which
         // StringBuilder prints as "null" for a null element.
         if (SaslAuthenticator.getLogger(ownerForCheck(this)).isEnabled(fineLevel())) {
            SaslAuthenticator.getLogger(this.this$0).fine(appendLabel(new StringBuilder(), indexLabel()).append(index).append(separator()).append(callbacks[index]).toString());
         }

         if ((Long.bitCount(0L) | (numberFlag(Number.class) ? 1 : 0)) != 0) {
            Integer.valueOf(second);
         }

         // At most one branch runs per element, tested in the order name, password, realm, realm
         // choice; an object implementing more than one of these types is handled only by the
         // first that matches.
         if (callbacks[index] instanceof NameCallback) {
            NameCallback nameCallback = (NameCallback) callbacks[index];
            if ((second + ~second + 1 | lookupHash(MethodHandles.lookup()) ^ lookupCode(currentLookup())
                  | signumOf(second) - Integer.signum(second)) != 0) {
               second = second + second + second;
            }

            int zero = new int[1].length - 1;
            if (((new Object() instanceof String ? 1 : 0) | Math.abs(0)) != 0) {
               int a = second;
               int b = second;
               int c = second;
               int d = 2 - 1;
            }

            if (zero != 0) {
               throw new RuntimeException(runtimeMessage());
            }

            // Answers the name prompt with the stored user name and ignores any default name the
            // callback offers.
            nameCallback.setName(this.userName);
         } else if (callbacks[index] instanceof PasswordCallback) {
            PasswordCallback passwordCallback = (PasswordCallback) callbacks[index];
            if ((Math.abs(second ^ second) | Integer.bitCount(second & ~second)) != 0) {
               int a = 3 - 1;
               int b = second;
               int c = second;
               int d = second;
            }

            // Because each callback gets a fresh array, clearing the password held by one callback
            // does not affect another.
            passwordCallback.setPassword(this.password.toCharArray());
            Integer.bitCount(third & ~third);
         } else {
            // The RealmCallback test is done once here and reused by the branch below.
            boolean isRealm = callbacks[index] instanceof RealmCallback;
            if ((lookupFlags(fieldLookup()) ^ lookupMode(otherLookup()) | negatedInt(0) | invertedInt(second) + complement(~second) - 32) != 0) {
               int a = second;
               int b = second;
               int c = second | second ^ 1;
               int d = second;
            }

            if (isRealm) {
               RealmCallback realmCallback = (RealmCallback) callbacks[index];
               if (Integer.highestOneBit(0) != 0) {
                  int a = second;
                  int b = second | second ^ 3;
                  int c = second;
                  int d = second;
               }

               consumeInt(0);
               if (emptyHash("") != 0) {
                  Integer.valueOf(second);
               }

               // Uses the stored realm when set. Otherwise it writes back into this same callback
               // whatever the getRealm site returns for it, so with realm null the callback ends
               // up holding the value that site reads from it.
               setRealm(realmCallback, this.realm != null ? this.realm : getRealm(realmCallback));
               if (integerFlag(Integer.class)) {
                  second = mixInts(second, second);
               }
            } else if (callbacks[index] instanceof RealmChoiceCallback) {
               RealmChoiceCallback choiceCallback = (RealmChoiceCallback) callbacks[index];
               if (127 - 128 + 1 != 0) {
                  second = Integer.reverse(second);
               }

               // With a stored realm the choices are scanned in order and the first one for which
               // choiceMatches returns true is selected. If none matches, this handler sets no
               // index at all.
               if (this.realm != null) {
                  String[] choices = choiceCallback.getChoices();

                  // Iterates the array returned by getChoices; a null array would throw
                  // NullPointerException when its length is read.
                  for (int choice = 0; choice < choices.length; ++choice) {
                     if (choiceMatches(choices[choice], this.realm)) {
                        // Selecting and then breaking means a realm listed twice selects the
                        // earlier entry: for choices A, B, A and realm A, index 0 is chosen.
                        choiceCallback.setSelectedIndex(choice);
                        int empty = new int[0].length;
                        if (Long.bitCount(0L) != 0) {
                           int p = second;
                           int q = second;
                           int r = second;
                           int s = second;
                           int t = second;
                           int u = second;
                        }

                        if (empty != 0) {
                           throw new IllegalArgumentException(illegalChoiceMessage());
                        }
                        break;
                     }

                     if ((second & ~second | Integer.bitCount(second) + adjustInt(~second) - 32) != 0) {
                        int p = second;
                        int q = second;
                        int r = second;
                        int s = second;
                        int t = second;
                        int u = second;
                        int v = second;
                     }

                     if (Integer.reverse(0) != 0) {
                        RuntimeException failure = new RuntimeException(runtimeFailure());
                        throw failure;
                     }

                     counter += 7;
                     if ((Integer.min(counter, first) + Integer.max(counter, first) - counter - first | first ^ first ^ (first ^ first)) != 0) {
                     }
                  }
               } else {
                  // Without a stored realm, the index comes from the cell 43 site, which receives
                  // the callback, and is set back on it as returned.
                  choiceCallback.setSelectedIndex(selectedIndex(choiceCallback));
               }
            }
         }

         if (threadFlag(Thread.class)) {
            ;
         }
      }

      if ((Integer.rotateLeft(second, 32) - second | (new Object() instanceof Runnable ? 1 : 0) | 32767 - 32768 + 1) != 0) {
         second = orInts(andInts(second, second), second);
      }

      consume(seedInt() ^ (second ^ second));
   }

   // Decodes the encoded string argument into a constant call site.
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int factor) {
      // toCharArray yields a copy, so XORing in place leaves the encoded argument untouched.
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      // mask scales with the string length, so the same multiplier, shift and factor give
      // different masks for strings of different lengths.
      int mask = length * factor;

      for (int index = 0; index < length; ++index) {
         // Multiplication and shift bind tighter than XOR, so each char is XORed with key,
         // index*multiplier, index>>shift and mask, and the compound assignment keeps only the low
         // 16 bits. For multiplier 7, shift 2, factor 30 and a four-char argument, mask is 120,
         // and at index 2 the term is key ^ 14 ^ 0 ^ 120.
         chars[index] ^= key ^ index * multiplier ^ index >> shift ^ mask;
      }

      String decoded = new String(chars);
      // The decoded text is fixed in a ConstantCallSite, so decoding runs once per cell. The
      // target type is ()String, which is what BootstrapCache.create checks for every string
      // accessor.
      return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
   }

   /**
    * Returns the string held by cell 0, decoded by the local bootstrap with multiplier 7, shift 2
    * and factor 30. A link failure is stored and rethrown on every later call; anything thrown by
    * the target passes out unchanged through rethrow.
    */
   private static String stateMessage() {
      BootstrapCache stateMessageCell = BootstrapCache.cells.get(0);
      if (stateMessageCell == null) {
         try {
            stateMessageCell = BootstrapCache.store(0, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 7, 2, 30), null);
         } catch (LinkageError error) {
            stateMessageCell = BootstrapCache.store(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) stateMessageCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Finds this class's own static bootstrap by the seven-parameter type and caches the handle in
    * cell 1. Every decoded-string accessor links through it, so a failed lookup here makes all of
    * them fail. A ReflectiveOperationException is mapped to a LinkageError by failure before it is
    * stored.
    */
   private static MethodHandle selfHandle() {
      BootstrapCache selfHandleCell = BootstrapCache.cells.get(1);
      if (selfHandleCell == null) {
         try {
            selfHandleCell = BootstrapCache.store(1, MethodHandles.lookup().findStatic(UbClosure.class, "bootstrap", selfBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            selfHandleCell = BootstrapCache.store(1, null, BootstrapCache.failure(error));
         } catch (LinkageError error) {
            selfHandleCell = BootstrapCache.store(1, null, error);
         }
      }

      return (MethodHandle) selfHandleCell.get();
   }

   /**
    * Must match bootstrap exactly, since findStatic matches on the full type: Lookup, name,
    * MethodType, encoded text, then the multiplier, shift and factor ints.
    */
   private static MethodType selfBootstrapType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The ()String type that each string accessor passes as arguments[2]; create rejects a call
    * site whose target has any other type.
    */
   private static MethodType stringSupplierType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2, linked through bootstrapHandle with ints 2 and 3 and four trailing ints; afterwards
    * it only invokes the target with no arguments and returns its int.
    */
   private static int firstInt() {
      BootstrapCache firstIntCell = BootstrapCache.cells.get(2);
      if (firstIntCell == null) {
         try {
            firstIntCell = BootstrapCache.store(2, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 3, "", "", "", -509059434, -340661606, -2115940457, -1651491918), null);
         } catch (LinkageError error) {
            firstIntCell = BootstrapCache.store(2, null, error);
         }
      }

      try {
         return (int) ((CallSite) firstIntCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 3 caches a static method of CallSiteFactory found by the given name and the
    * twelve-parameter type. linkerHandle, factoryHandle and mixerHandle run the same lookup but
    * cache in cells 5, 8 and 11, so each of them links, or fails, on its own.
    */
   private static MethodHandle bootstrapHandle() {
      BootstrapCache bootstrapCell = BootstrapCache.cells.get(3);
      if (bootstrapCell == null) {
         try {
            bootstrapCell = BootstrapCache.store(3, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            bootstrapCell = BootstrapCache.store(3, null, BootstrapCache.failure(error));
         } catch (LinkageError error) {
            bootstrapCell = BootstrapCache.store(3, null, error);
         }
      }

      return (MethodHandle) bootstrapCell.get();
   }

   /**
    * Must mirror the argument lists that the CallSiteFactory-linked accessors pass to create:
    * Lookup, name, MethodType, two ints, three Strings, four ints.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class, Integer.TYPE, Integer.TYPE, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * ()int, the type shared by firstInt, secondInt, thirdInt and seedInt.
    */
   private static MethodType intSupplierType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 4. Unlike firstInt it links through linkerHandle, passing ints 2 and 2 before the
    * strings.
    */
   private static int secondInt() {
      BootstrapCache secondIntCell = BootstrapCache.cells.get(4);
      if (secondIntCell == null) {
         try {
            secondIntCell = BootstrapCache.store(4, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 2, "", "", "", 1250916818, 1363000278, -446338856, -321947367), null);
         } catch (LinkageError error) {
            secondIntCell = BootstrapCache.store(4, null, error);
         }
      }

      try {
         return (int) ((CallSite) secondIntCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 5; a failure stored here affects every accessor linked through it, such as secondInt,
    * fineLevel and orInts.
    */
   private static MethodHandle linkerHandle() {
      BootstrapCache linkerCell = BootstrapCache.cells.get(5);
      if (linkerCell == null) {
         try {
            linkerCell = BootstrapCache.store(5, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linkerCell = BootstrapCache.store(5, null, BootstrapCache.failure(error));
         } catch (LinkageError error) {
            linkerCell = BootstrapCache.store(5, null, error);
         }
      }

      return (MethodHandle) linkerCell.get();
   }

   /**
    * Cell 6, linked through bootstrapHandle with the same leading ints as firstInt; only the four
    * trailing ints differ.
    */
   private static int thirdInt() {
      BootstrapCache thirdIntCell = BootstrapCache.cells.get(6);
      if (thirdIntCell == null) {
         try {
            thirdIntCell = BootstrapCache.store(6, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 3, "", "", "", 25287586, -617107473, 2140370758, 463532368), null);
         } catch (LinkageError error) {
            thirdIntCell = BootstrapCache.store(6, null, error);
         }
      }

      try {
         return (int) ((CallSite) thirdIntCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 7, type (StringBuilder,String)StringBuilder. It returns whatever builder the target
    * yields, and handle chains its further append calls on that result.
    */
   private static StringBuilder appendText(StringBuilder builder, String text) {
      BootstrapCache appendTextCell = BootstrapCache.cells.get(7);
      if (appendTextCell == null) {
         try {
            appendTextCell = BootstrapCache.store(7, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", appendType(), 5, 1, "", "", "", -1506144375, 1280916880, -604927039, 921818189), null);
         } catch (LinkageError error) {
            appendTextCell = BootstrapCache.store(7, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) appendTextCell.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 8; it is linked by whichever of its users runs first, for example the owner lookup
    * during logging.
    */
   private static MethodHandle factoryHandle() {
      BootstrapCache factoryCell = BootstrapCache.cells.get(8);
      if (factoryCell == null) {
         try {
            factoryCell = BootstrapCache.store(8, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            factoryCell = BootstrapCache.store(8, null, BootstrapCache.failure(error));
         } catch (LinkageError error) {
            factoryCell = BootstrapCache.store(8, null, error);
         }
      }

      return (MethodHandle) factoryCell.get();
   }

   /**
    * Shared by appendText and appendLabel; invokeExact in both depends on this exact pair of
    * parameter types.
    */
   private static MethodType appendType() {
      Class[] parameters = new Class[]{StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Cell 9, decoded with multiplier 13, shift 6 and factor 23. It is reached only when FINE
    * logging is enabled, so it may never be linked.
    */
   private static String logPrefix() {
      BootstrapCache prefixCell = BootstrapCache.cells.get(9);
      if (prefixCell == null) {
         try {
            prefixCell = BootstrapCache.store(9, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 13, 6, 23), null);
         } catch (LinkageError error) {
            prefixCell = BootstrapCache.store(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) prefixCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 10, linked through mixerHandle; it takes the authenticator and returns a LogWrapper.
    * handle calls fine on the result, so a null result would throw NullPointerException there.
    */
   private static LogWrapper logger(SaslAuthenticator authenticator) {
      BootstrapCache loggerCell = BootstrapCache.cells.get(10);
      if (loggerCell == null) {
         try {
            loggerCell = BootstrapCache.store(10, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", loggerType(), 6, 0, "", "", "", -2029375069, 1218419959, -464495341, -1262128391), null);
         } catch (LinkageError error) {
            loggerCell = BootstrapCache.store(10, null, error);
         }
      }

      try {
         return (LogWrapper) ((CallSite) loggerCell.get()).getTarget().invokeExact(authenticator);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 11; used by the logger, lookup, int and consume accessors that pass 0 as their second
    * leading int.
    */
   private static MethodHandle mixerHandle() {
      BootstrapCache mixerCell = BootstrapCache.cells.get(11);
      if (mixerCell == null) {
         try {
            mixerCell = BootstrapCache.store(11, MethodHandles.lookup().findStatic(CallSiteFactory.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            mixerCell = BootstrapCache.store(11, null, BootstrapCache.failure(error));
         } catch (LinkageError error) {
            mixerCell = BootstrapCache.store(11, null, error);
         }
      }

      return (MethodHandle) mixerCell.get();
   }

   /**
    * (SaslAuthenticator)LogWrapper; the cast in logger relies on the target having exactly this
    * type.
    */
   private static MethodType loggerType() {
      Class[] parameters = new Class[]{SaslAuthenticator.class};
      return MethodType.methodType(LogWrapper.class, parameters);
   }

   /**
    * Cell 12, type (UbClosure)SaslAuthenticator, linked through factoryHandle; handle passes this
    * and feeds the result to logger.
    */
   private static SaslAuthenticator owner(UbClosure closure) {
      BootstrapCache ownerCell = BootstrapCache.cells.get(12);
      if (ownerCell == null) {
         try {
            ownerCell = BootstrapCache.store(12, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", ownerType(), 1, 1, "", "", "", 1806604636, 945597123, -1486826389, -1972594609), null);
         } catch (LinkageError error) {
            ownerCell = BootstrapCache.store(12, null, error);
         }
      }

      try {
         return (SaslAuthenticator) ((CallSite) ownerCell.get()).getTarget().invokeExact(closure);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Shared by owner and ownerForCheck, which still link separate sites in cells 12 and 16.
    */
   private static MethodType ownerType() {
      Class[] parameters = new Class[]{UbClosure.class};
      return MethodType.methodType(SaslAuthenticator.class, parameters);
   }

   /**
    * Cell 13, taking two ints and returning one, linked through bootstrapHandle with ints 6 and 3.
    */
   private static int combineInts(int left, int right) {
      BootstrapCache combineIntsCell = BootstrapCache.cells.get(13);
      if (combineIntsCell == null) {
         try {
            combineIntsCell = BootstrapCache.store(13, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", intPairType(), 6, 3, "", "", "", 1594631546, -404367877, 654043375, 1588329796), null);
         } catch (LinkageError error) {
            combineIntsCell = BootstrapCache.store(13, null, error);
         }
      }

      try {
         return (int) ((CallSite) combineIntsCell.get()).getTarget().invokeExact(left, right);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (int,int)int, shared by combineInts, mixInts, orInts and andInts.
    */
   private static MethodType intPairType() {
      Class[] parameters = new Class[]{Integer.TYPE, Integer.TYPE};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 14, decoded with multiplier 5, shift 1 and factor 24.
    */
   private static String illegalArgMessage() {
      BootstrapCache illegalArgCell = BootstrapCache.cells.get(14);
      if (illegalArgCell == null) {
         try {
            illegalArgCell = BootstrapCache.store(14, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 5, 1, 24), null);
         } catch (LinkageError error) {
            illegalArgCell = BootstrapCache.store(14, null, error);
         }
      }

      try {
         return (String) ((CallSite) illegalArgCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 15; returns the Level that handle hands to isEnabled before each per-callback trace.
    */
   private static Level fineLevel() {
      BootstrapCache fineCell = BootstrapCache.cells.get(15);
      if (fineCell == null) {
         try {
            fineCell = BootstrapCache.store(15, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", levelSupplierType(), 2, 2, "", "", "", -996827492, -1702265434, 181153712, -338399236), null);
         } catch (LinkageError error) {
            fineCell = BootstrapCache.store(15, null, error);
         }
      }

      try {
         return (Level) ((CallSite) fineCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * ()Level; create rejects the cell 15 site if its target has any other type.
    */
   private static MethodType levelSupplierType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(Level.class, parameters);
   }

   /**
    * Cell 16, linked separately from owner; handle uses its result only to fetch the logger for
    * the per-callback guard.
    */
   private static SaslAuthenticator ownerForCheck(UbClosure closure) {
      BootstrapCache ownerCheckCell = BootstrapCache.cells.get(16);
      if (ownerCheckCell == null) {
         try {
            ownerCheckCell = BootstrapCache.store(16, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", ownerType(), 1, 1, "", "", "", -302848116, -1691121751, -38227091, 158971765), null);
         } catch (LinkageError error) {
            ownerCheckCell = BootstrapCache.store(16, null, error);
         }
      }

      try {
         return (SaslAuthenticator) ((CallSite) ownerCheckCell.get()).getTarget().invokeExact(closure);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 17, decoded with multiplier 9, shift 6 and factor 1, so mask equals the string length.
    */
   private static String separator() {
      BootstrapCache separatorCell = BootstrapCache.cells.get(17);
      if (separatorCell == null) {
         try {
            separatorCell = BootstrapCache.store(17, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 9, 6, 1), null);
         } catch (LinkageError error) {
            separatorCell = BootstrapCache.store(17, null, error);
         }
      }

      try {
         return (String) ((CallSite) separatorCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 18, same type as appendText but a separate site, so the two may link to different
    * targets.
    */
   private static StringBuilder appendLabel(StringBuilder builder, String text) {
      BootstrapCache appendLabelCell = BootstrapCache.cells.get(18);
      if (appendLabelCell == null) {
         try {
            appendLabelCell = BootstrapCache.store(18, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", appendType(), 5, 1, "", "", "", -1989706725, 584816607, 1739517623, -1708482547), null);
         } catch (LinkageError error) {
            appendLabelCell = BootstrapCache.store(18, null, error);
         }
      }

      try {
         return (StringBuilder) ((CallSite) appendLabelCell.get()).getTarget().invokeExact(builder, text);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 19, decoded with multiplier 1, shift 5 and factor 26.
    */
   private static String indexLabel() {
      BootstrapCache indexCell = BootstrapCache.cells.get(19);
      if (indexCell == null) {
         try {
            indexCell = BootstrapCache.store(19, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 1, 5, 26), null);
         } catch (LinkageError error) {
            indexCell = BootstrapCache.store(19, null, error);
         }
      }

      try {
         return (String) ((CallSite) indexCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 20, type (Class)boolean, linked through bootstrapHandle with ints 5 and 3.
    */
   private static boolean numberFlag(Class type) {
      BootstrapCache numberCell = BootstrapCache.cells.get(20);
      if (numberCell == null) {
         try {
            numberCell = BootstrapCache.store(20, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", classCheckType(), 5, 3, "", "", "", -2039771143, 111615636, 546724921, -981175466), null);
         } catch (LinkageError error) {
            numberCell = BootstrapCache.store(20, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) numberCell.get()).getTarget().invokeExact(type);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (Class)boolean, shared by numberFlag, integerFlag and threadFlag.
    */
   private static MethodType classCheckType() {
      Class[] parameters = new Class[]{Class.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 21, type (Lookup)int, linked through linkerHandle.
    */
   private static int lookupHash(Lookup lookup) {
      BootstrapCache lookupHashCell = BootstrapCache.cells.get(21);
      if (lookupHashCell == null) {
         try {
            lookupHashCell = BootstrapCache.store(21, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", lookupIntType(), 5, 2, "", "", "", 1961169827, -147618041, 45850116, -565470147), null);
         } catch (LinkageError error) {
            lookupHashCell = BootstrapCache.store(21, null, error);
         }
      }

      try {
         return (int) ((CallSite) lookupHashCell.get()).getTarget().invokeExact(lookup);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (Lookup)int, shared by lookupHash, lookupCode, lookupFlags and lookupMode.
    */
   private static MethodType lookupIntType() {
      Class[] parameters = new Class[]{Lookup.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 22; the same type and handle as lookupHash, but different trailing ints, so it is a
    * distinct site.
    */
   private static int lookupCode(Lookup lookup) {
      BootstrapCache lookupCodeCell = BootstrapCache.cells.get(22);
      if (lookupCodeCell == null) {
         try {
            lookupCodeCell = BootstrapCache.store(22, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", lookupIntType(), 5, 2, "", "", "", -489159742, 980288279, -1994438663, -1816184507), null);
         } catch (LinkageError error) {
            lookupCodeCell = BootstrapCache.store(22, null, error);
         }
      }

      try {
         return (int) ((CallSite) lookupCodeCell.get()).getTarget().invokeExact(lookup);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 23; returns a Lookup from a target that takes no arguments, linked through mixerHandle.
    */
   private static Lookup currentLookup() {
      BootstrapCache currentLookupCell = BootstrapCache.cells.get(23);
      if (currentLookupCell == null) {
         try {
            currentLookupCell = BootstrapCache.store(23, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", lookupSupplierType(), 6, 0, "", "", "", -1777807725, -1970088494, 265609162, 692726975), null);
         } catch (LinkageError error) {
            currentLookupCell = BootstrapCache.store(23, null, error);
         }
      }

      try {
         return (Lookup) ((CallSite) currentLookupCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * ()Lookup, shared by currentLookup, fieldLookup and otherLookup.
    */
   private static MethodType lookupSupplierType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(Lookup.class, parameters);
   }

   /**
    * Cell 24, type (int)int, linked through linkerHandle with ints 6 and 2.
    */
   private static int signumOf(int value) {
      BootstrapCache signumCell = BootstrapCache.cells.get(24);
      if (signumCell == null) {
         try {
            signumCell = BootstrapCache.store(24, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", intUnaryType(), 6, 2, "", "", "", 1939071915, -1222831116, 1526589404, 497831045), null);
         } catch (LinkageError error) {
            signumCell = BootstrapCache.store(24, null, error);
         }
      }

      try {
         return (int) ((CallSite) signumCell.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (int)int, shared by the unary int accessors from signumOf through adjustInt.
    */
   private static MethodType intUnaryType() {
      Class[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 25, decoded with multiplier 13, shift 4 and factor 30.
    */
   private static String runtimeMessage() {
      BootstrapCache runtimeMessageCell = BootstrapCache.cells.get(25);
      if (runtimeMessageCell == null) {
         try {
            runtimeMessageCell = BootstrapCache.store(25, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 13, 4, 30), null);
         } catch (LinkageError error) {
            runtimeMessageCell = BootstrapCache.store(25, null, error);
         }
      }

      try {
         return (String) ((CallSite) runtimeMessageCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 26, (Lookup)int through factoryHandle.
    */
   private static int lookupFlags(Lookup lookup) {
      BootstrapCache lookupFlagsCell = BootstrapCache.cells.get(26);
      if (lookupFlagsCell == null) {
         try {
            lookupFlagsCell = BootstrapCache.store(26, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", lookupIntType(), 5, 1, "", "", "", 782413121, -775438389, -1054055543, -1017999762), null);
         } catch (LinkageError error) {
            lookupFlagsCell = BootstrapCache.store(26, null, error);
         }
      }

      try {
         return (int) ((CallSite) lookupFlagsCell.get()).getTarget().invokeExact(lookup);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 27, ()Lookup through bootstrapHandle.
    */
   private static Lookup fieldLookup() {
      BootstrapCache fieldLookupCell = BootstrapCache.cells.get(27);
      if (fieldLookupCell == null) {
         try {
            fieldLookupCell = BootstrapCache.store(27, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", lookupSupplierType(), 6, 3, "", "", "", 1320810759, 567092563, 1753118597, -1350090730), null);
         } catch (LinkageError error) {
            fieldLookupCell = BootstrapCache.store(27, null, error);
         }
      }

      try {
         return (Lookup) ((CallSite) fieldLookupCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 28, (Lookup)int through factoryHandle, differing from lookupFlags only in its trailing
    * ints.
    */
   private static int lookupMode(Lookup lookup) {
      BootstrapCache lookupModeCell = BootstrapCache.cells.get(28);
      if (lookupModeCell == null) {
         try {
            lookupModeCell = BootstrapCache.store(28, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", lookupIntType(), 5, 1, "", "", "", -1764841699, -1962209385, -1822073529, -1159225960), null);
         } catch (LinkageError error) {
            lookupModeCell = BootstrapCache.store(28, null, error);
         }
      }

      try {
         return (int) ((CallSite) lookupModeCell.get()).getTarget().invokeExact(lookup);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 29, ()Lookup through linkerHandle.
    */
   private static Lookup otherLookup() {
      BootstrapCache otherLookupCell = BootstrapCache.cells.get(29);
      if (otherLookupCell == null) {
         try {
            otherLookupCell = BootstrapCache.store(29, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", lookupSupplierType(), 6, 2, "", "", "", -1124771963, -264207359, -1937271083, 1264993851), null);
         } catch (LinkageError error) {
            otherLookupCell = BootstrapCache.store(29, null, error);
         }
      }

      try {
         return (Lookup) ((CallSite) otherLookupCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 30, (int)int through mixerHandle.
    */
   private static int negatedInt(int value) {
      BootstrapCache negatedIntCell = BootstrapCache.cells.get(30);
      if (negatedIntCell == null) {
         try {
            negatedIntCell = BootstrapCache.store(30, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", intUnaryType(), 6, 0, "", "", "", 1989341418, 1899756151, 961177373, 1700720610), null);
         } catch (LinkageError error) {
            negatedIntCell = BootstrapCache.store(30, null, error);
         }
      }

      try {
         return (int) ((CallSite) negatedIntCell.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 31, (int)int through factoryHandle.
    */
   private static int invertedInt(int value) {
      BootstrapCache invertedIntCell = BootstrapCache.cells.get(31);
      if (invertedIntCell == null) {
         try {
            invertedIntCell = BootstrapCache.store(31, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", intUnaryType(), 6, 1, "", "", "", -1984111407, -1834505704, -40768736, -1571765655), null);
         } catch (LinkageError error) {
            invertedIntCell = BootstrapCache.store(31, null, error);
         }
      }

      try {
         return (int) ((CallSite) invertedIntCell.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 32, (int)int through mixerHandle.
    */
   private static int complement(int value) {
      BootstrapCache complementCell = BootstrapCache.cells.get(32);
      if (complementCell == null) {
         try {
            complementCell = BootstrapCache.store(32, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", intUnaryType(), 6, 0, "", "", "", -771560569, 243686863, 1371967090, 951463528), null);
         } catch (LinkageError error) {
            complementCell = BootstrapCache.store(32, null, error);
         }
      }

      try {
         return (int) ((CallSite) complementCell.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 33. handle ignores the returned int, so only the link and the invocation itself have any
    * effect.
    */
   private static int consumeInt(int value) {
      BootstrapCache consumeIntCell = BootstrapCache.cells.get(33);
      if (consumeIntCell == null) {
         try {
            consumeIntCell = BootstrapCache.store(33, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", intUnaryType(), 6, 0, "", "", "", 181392249, -1226071946, -127886957, -1469703543), null);
         } catch (LinkageError error) {
            consumeIntCell = BootstrapCache.store(33, null, error);
         }
      }

      try {
         return (int) ((CallSite) consumeIntCell.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 34, type (String)int through mixerHandle, with leading ints 5 and 0.
    */
   private static int emptyHash(String text) {
      BootstrapCache emptyHashCell = BootstrapCache.cells.get(34);
      if (emptyHashCell == null) {
         try {
            emptyHashCell = BootstrapCache.store(34, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", stringIntType(), 5, 0, "", "", "", -594758112, 1079674603, -1559953931, 619690455), null);
         } catch (LinkageError error) {
            emptyHashCell = BootstrapCache.store(34, null, error);
         }
      }

      try {
         return (int) ((CallSite) emptyHashCell.get()).getTarget().invokeExact(text);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (String)int; the text argument must be statically a String for invokeExact to match.
    */
   private static MethodType stringIntType() {
      Class[] parameters = new Class[]{String.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 35, type (RealmCallback,String)void. The target is invoked as a bare statement so the
    * call's void return matches realmSetType; assigning or casting the result would break the
    * exact match.
    */
   private static void setRealm(RealmCallback callback, String text) {
      BootstrapCache setRealmCell = BootstrapCache.cells.get(35);
      if (setRealmCell == null) {
         try {
            setRealmCell = BootstrapCache.store(35, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", realmSetType(), 5, 3, "", "", "", -1250346197, -326933308, 442860434, -1163807513), null);
         } catch (LinkageError error) {
            setRealmCell = BootstrapCache.store(35, null, error);
         }
      }

      try {
         ((CallSite) setRealmCell.get()).getTarget().invokeExact(callback, text);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Void return; create compares this type with the linked target, so a target returning a value
    * is rejected at link time.
    */
   private static MethodType realmSetType() {
      Class[] parameters = new Class[]{RealmCallback.class, String.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 36, (RealmCallback)String; handle calls it only when no realm was stored.
    */
   private static String getRealm(RealmCallback callback) {
      BootstrapCache getRealmCell = BootstrapCache.cells.get(36);
      if (getRealmCell == null) {
         try {
            getRealmCell = BootstrapCache.store(36, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", realmGetType(), 5, 3, "", "", "", -331161650, 867318040, 1859005635, 2115652923), null);
         } catch (LinkageError error) {
            getRealmCell = BootstrapCache.store(36, null, error);
         }
      }

      try {
         return (String) ((CallSite) getRealmCell.get()).getTarget().invokeExact(callback);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (RealmCallback)String, checked by create against the cell 36 target.
    */
   private static MethodType realmGetType() {
      Class[] parameters = new Class[]{RealmCallback.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 37, (Class)boolean through bootstrapHandle.
    */
   private static boolean integerFlag(Class type) {
      BootstrapCache integerCell = BootstrapCache.cells.get(37);
      if (integerCell == null) {
         try {
            integerCell = BootstrapCache.store(37, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", classCheckType(), 5, 3, "", "", "", -534868149, 1210849670, -1192708903, -1634885262), null);
         } catch (LinkageError error) {
            integerCell = BootstrapCache.store(37, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) integerCell.get()).getTarget().invokeExact(type);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 38, (int,int)int through factoryHandle.
    */
   private static int mixInts(int left, int right) {
      BootstrapCache mixIntsCell = BootstrapCache.cells.get(38);
      if (mixIntsCell == null) {
         try {
            mixIntsCell = BootstrapCache.store(38, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", intPairType(), 6, 1, "", "", "", -1268967628, 340704465, 1026754710, 1101396926), null);
         } catch (LinkageError error) {
            mixIntsCell = BootstrapCache.store(38, null, error);
         }
      }

      try {
         return (int) ((CallSite) mixIntsCell.get()).getTarget().invokeExact(left, right);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 39. expected is declared Object, so the static argument types at invokeExact are String
    * and Object, matching choiceMatchType even though handle passes the String realm.
    */
   private static boolean choiceMatches(String choice, Object expected) {
      BootstrapCache choiceCell = BootstrapCache.cells.get(39);
      if (choiceCell == null) {
         try {
            choiceCell = BootstrapCache.store(39, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", choiceMatchType(), 5, 1, "", "", "", -1416978290, -986658783, -1928769312, -30220246), null);
         } catch (LinkageError error) {
            choiceCell = BootstrapCache.store(39, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) choiceCell.get()).getTarget().invokeExact(choice, expected);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (String,Object)boolean; changing either parameter here requires the same change in the
    * choiceMatches signature.
    */
   private static MethodType choiceMatchType() {
      Class[] parameters = new Class[]{String.class, Object.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 40, decoded with multiplier 4, shift 5 and factor 4.
    */
   private static String illegalChoiceMessage() {
      BootstrapCache illegalChoiceCell = BootstrapCache.cells.get(40);
      if (illegalChoiceCell == null) {
         try {
            illegalChoiceCell = BootstrapCache.store(40, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 4, 5, 4), null);
         } catch (LinkageError error) {
            illegalChoiceCell = BootstrapCache.store(40, null, error);
         }
      }

      try {
         return (String) ((CallSite) illegalChoiceCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 41, (int)int through bootstrapHandle with ints 6 and 3.
    */
   private static int adjustInt(int value) {
      BootstrapCache adjustIntCell = BootstrapCache.cells.get(41);
      if (adjustIntCell == null) {
         try {
            adjustIntCell = BootstrapCache.store(41, BootstrapCache.create(bootstrapHandle(), MethodHandles.lookup(), "", intUnaryType(), 6, 3, "", "", "", -1303076604, -1613656857, -2126447185, 841327175), null);
         } catch (LinkageError error) {
            adjustIntCell = BootstrapCache.store(41, null, error);
         }
      }

      try {
         return (int) ((CallSite) adjustIntCell.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 42, decoded with multiplier 11, shift 2 and factor 6.
    */
   private static String runtimeFailure() {
      BootstrapCache runtimeFailureCell = BootstrapCache.cells.get(42);
      if (runtimeFailureCell == null) {
         try {
            runtimeFailureCell = BootstrapCache.store(42, BootstrapCache.create(selfHandle(), MethodHandles.lookup(), "", stringSupplierType(), "", 11, 2, 6), null);
         } catch (LinkageError error) {
            runtimeFailureCell = BootstrapCache.store(42, null, error);
         }
      }

      try {
         return (String) ((CallSite) runtimeFailureCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 43, type (RealmChoiceCallback)int through mixerHandle; its result is passed straight to
    * setSelectedIndex.
    */
   private static int selectedIndex(RealmChoiceCallback callback) {
      BootstrapCache selectedIndexCell = BootstrapCache.cells.get(43);
      if (selectedIndexCell == null) {
         try {
            selectedIndexCell = BootstrapCache.store(43, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", choiceIndexType(), 5, 0, "", "", "", 1063708467, 2109718959, -1100771155, -228775542), null);
         } catch (LinkageError error) {
            selectedIndexCell = BootstrapCache.store(43, null, error);
         }
      }

      try {
         return (int) ((CallSite) selectedIndexCell.get()).getTarget().invokeExact(callback);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (RealmChoiceCallback)int, checked against the cell 43 target.
    */
   private static MethodType choiceIndexType() {
      Class[] parameters = new Class[]{RealmChoiceCallback.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 44, (Class)boolean through linkerHandle; handle calls it once per element after the
    * branches.
    */
   private static boolean threadFlag(Class type) {
      BootstrapCache threadFlagCell = BootstrapCache.cells.get(44);
      if (threadFlagCell == null) {
         try {
            threadFlagCell = BootstrapCache.store(44, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", classCheckType(), 5, 2, "", "", "", 1694686747, -654540399, -1326237158, -1453754406), null);
         } catch (LinkageError error) {
            threadFlagCell = BootstrapCache.store(44, null, error);
         }
      }

      try {
         return (boolean) ((CallSite) threadFlagCell.get()).getTarget().invokeExact(type);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 45, (int,int)int through linkerHandle. In handle it runs after andInts, whose result is
    * its first argument.
    */
   private static int orInts(int left, int right) {
      BootstrapCache orIntsCell = BootstrapCache.cells.get(45);
      if (orIntsCell == null) {
         try {
            orIntsCell = BootstrapCache.store(45, BootstrapCache.create(linkerHandle(), MethodHandles.lookup(), "", intPairType(), 6, 2, "", "", "", 916720719, 224118908, -828839344, -1918949364), null);
         } catch (LinkageError error) {
            orIntsCell = BootstrapCache.store(45, null, error);
         }
      }

      try {
         return (int) ((CallSite) orIntsCell.get()).getTarget().invokeExact(left, right);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 46, (int,int)int through mixerHandle.
    */
   private static int andInts(int left, int right) {
      BootstrapCache andIntsCell = BootstrapCache.cells.get(46);
      if (andIntsCell == null) {
         try {
            andIntsCell = BootstrapCache.store(46, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", intPairType(), 6, 0, "", "", "", -1831501068, 1672414550, 1895014246, -723305127), null);
         } catch (LinkageError error) {
            andIntsCell = BootstrapCache.store(46, null, error);
         }
      }

      try {
         return (int) ((CallSite) andIntsCell.get()).getTarget().invokeExact(left, right);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * Cell 47, type (int)void, invoked as a statement; it is the last call handle makes, after
    * seedInt.
    */
   private static void consume(int value) {
      BootstrapCache consumeCell = BootstrapCache.cells.get(47);
      if (consumeCell == null) {
         try {
            consumeCell = BootstrapCache.store(47, BootstrapCache.create(mixerHandle(), MethodHandles.lookup(), "", intVoidType(), 4, 0, "", "", "", -214223208, -1804684730, 373057704, -603073358), null);
         } catch (LinkageError error) {
            consumeCell = BootstrapCache.store(47, null, error);
         }
      }

      try {
         ((CallSite) consumeCell.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   /**
    * (int)void; the void return is why consume uses invokeExact without a cast.
    */
   private static MethodType intVoidType() {
      Class[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 48, the highest index; with an array of 49 slots, any new site needs both a fresh index
    * and a larger array.
    */
   private static int seedInt() {
      BootstrapCache seedIntCell = BootstrapCache.cells.get(48);
      if (seedIntCell == null) {
         try {
            seedIntCell = BootstrapCache.store(48, BootstrapCache.create(factoryHandle(), MethodHandles.lookup(), "", intSupplierType(), 2, 1, "", "", "", -1346571295, 439327753, 508694134, 339658900), null);
         } catch (LinkageError error) {
            seedIntCell = BootstrapCache.store(48, null, error);
         }
      }

      try {
         return (int) ((CallSite) seedIntCell.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw BootstrapCache.rethrow(thrown);
      }
   }

   // Lazily linked call sites and handles, one cell per site; a link failure is kept and rethrown on each use.
   private static final class BootstrapCache {
      /**
       * One slot per accessor, indices 0 through 48. Slots start null and are filled at most once.
       */
      static final AtomicReferenceArray<BootstrapCache> cells = new AtomicReferenceArray<>(49);
      /**
       * The linked CallSite or MethodHandle; null when the link failed.
       */
      final Object value;
      /**
       * Non-null only for a failed link, and then get throws it instead of returning value.
       */
      final LinkageError error;

      BootstrapCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs only into a slot that is still null, so when two threads link the
       * same site at once, the first stored result wins and both read it back. For example, if
       * thread A stores a CallSite and thread B then stores a failure, B's failure is discarded
       * and B also gets A's CallSite.
       */
      static BootstrapCache store(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new BootstrapCache(value, error));
         return cells.get(cell);
      }

      /**
       * A stored failure is thrown again on every call rather than retrying the link.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments go to the bootstrap unchanged: index 0 is the Lookup, 1 the name, 2 the expected
       * MethodType, then the bootstrap's own extra values.
       */
      static Object create(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            // Comparing the target type with arguments[2] catches a mismatch while linking, so the
            // accessor's invokeExact does not later fail for that reason.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Calls a bootstrap that takes a Lookup first and returns the value itself rather than a
       * call site.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters with Lookup first; otherwise a
            // BootstrapMethodError is thrown, with no cause attached.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            }

            // identity for the class in arguments[2], called with invoke rather than invokeExact,
            // casts or converts the bootstrap's result to that class before returning it boxed as
            // Object.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to the matching LinkageError. A cause that is already a
       * LinkageError is returned as is. Otherwise IncompatibleClassChangeError is the default,
       * replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the
       * exception type. For example, a NoSuchMethodException with no cause becomes a
       * NoSuchMethodError with the same message, and its cause is that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is the original cause when present, or else the reflective exception
            // itself, so the trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * T is inferred as RuntimeException at each call, so the compiler accepts throwing any
       * Throwable, checked or not, without declaring it, and the original exception reaches the
       * caller unwrapped. The method never returns normally; its RuntimeException return type lets
       * callers write throw so the compiler sees the path end.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw ((T) thrown);
      }
   }
}

/*
 * Reads a string-to-string map from a TokenReader and writes one to a TokenWriter. The constructor
 * expects a leading '(' byte followed by a string array of alternating names and values, or
 * 'N'/'n' for no map, and rejects any other byte with a ParseException. serialize writes a single
 * token for a null map, or else nests an inner writer holding each key and then its value. The
 * error messages and the null token come from lazily linked call sites: each messageN method
 * stores its link result in a shared Linkage slot and then invokes it.
 */
package mapcodec;

import java.lang.invoke.MethodHandles;

public class MapCodec
{
   /**
    * Stays null for the 'N'/'n' form; otherwise holds an unmodifiable view, so getEntries callers
    * cannot change it.
    */
   private java.util.Map<java.lang.String, java.lang.String> entries = null;

   public MapCodec(lexer.TokenReader r) throws errors.ParseException
   {
      r.begin();
      byte kind = r.readByte();
      // The first byte read after begin() picks the form: '(' reads pairs, 'N' or 'n' leaves
      // entries null, and every other byte fails.
      switch(kind)
      {
         case 40: // '('
         {
            entries = new java.util.HashMap<>();
            java.lang.String items[] = r.readStringArray();
            // A null array yields an empty map rather than an error.
            if(items != null)
            {
               // Steps two at a time over name/value pairs, so ["a","1","b","2"] gives {a=1, b=2}.
               for(int i = 0; i < items.length; i += 2)
               {
                  java.lang.String name = items[i];
                  if(name == null)
                     throw new errors.ParseException(message1());
                  // An odd-length array leaves the last name without a value, so ["a"] throws with
                  // "a" appended to the message.
                  if(i + 1 >= items.length)
                     throw new errors.ParseException(message2() + name);
                  java.lang.String value = items[i + 1];
                  // Values may be null, and a repeated name overwrites the earlier value, so the
                  // last pair wins.
                  entries.put(name, value);
               }
            }
            // Wrapped only after filling, so the map cannot change through getEntries.
            entries = java.util.Collections.unmodifiableMap(entries);
            break;
         }
         case 78: // 'N'
         case 110: // 'n'
            break;
         default:
            throw new errors.ParseException(message0());
      }
   }

   public java.util.Map<java.lang.String, java.lang.String> getEntries()
   {
      // Returns null for the 'N'/'n' form, so callers must tell an absent map from an empty one.
      return entries;
   }

   public static output.TokenWriter serialize(java.util.Map<java.lang.String, java.lang.String> map)
   {
      output.TokenWriter result = new output.TokenWriter();
      // A null map is written as the single token from message3 instead of a nested list.
      if(map == null)
      {
         result.writeToken(message3());
         return result;
      }
      output.TokenWriter inner = new output.TokenWriter();
      // Pairs are written key then value in the map's own iteration order, which a HashMap does
      // not fix.
      for(java.util.Map.Entry<java.lang.String, java.lang.String> entry : map.entrySet())
      {
         inner.writeString(entry.getKey());
         inner.writeString(entry.getValue());
      }

      // The pairs go into a separate writer that is then embedded, which keeps them together as
      // one nested unit.
      result.writeWriter(inner);
      return result;
   }

   private static int startTime;

   /**
    * The + binds before ^, so the seed is (6689 + 18579) XOR the constant XOR the class name's
    * hash; renaming the class therefore changes every string that a produces.
    */
   private static int key = 6689 + 18579 ^ 0xd056bc7a ^ MapCodec.class.getName().hashCode();

   static
   {
      startTime = (int)System.nanoTime();
   }

   // Looked up by name in handle0(); decodes the XOR-masked string constants.
   private static java.lang.invoke.CallSite a(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String name, java.lang.invoke.MethodType type, java.lang.String encoded, int multiplier, int shift, int lengthFactor)
   {
      char data[] = encoded.toCharArray();
      int count = data.length;
      // The length enters the mask: message3's three chars with factor 9 give a mask of 27.
      int mask = count * lengthFactor;
      // Since * and >> bind before ^, each char is XORed with key, i*multiplier, i>>shift and
      // mask; for message3 at i = 1 that is key ^ 13 ^ 0 ^ 27, cut to 16 bits by the compound
      // assignment.
      for(int i = 0; i < count; i++)
         data[i] ^= key ^ i * multiplier ^ i >> shift ^ mask;

      encoded = new java.lang.String(data);
      // The constant handle takes no arguments and returns String, which matches type1, so the
      // type check in Linkage.site passes.
      return new java.lang.invoke.ConstantCallSite(java.lang.invoke.MethodHandles.constant(java.lang.String.class, encoded));
   }

   private static final class Linkage
   {
      /**
       * One slot per linked item: 0 message0, 1 handle0, 2 message1, 3 message2, 4 message3.
       */
      static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(5);

      final Object value;
      /**
       * Only one of value and error is set; get rethrows the error, so a failed link fails the
       * same way on every later call.
       */
      final LinkageError error;

      Linkage(Object value, LinkageError error)
      {
         this.value = value; this.error = error;
      }

      static Linkage keep(int index, Object value, LinkageError error)
      {
         // compareAndSet lets only the first result stick, and a thread that loses a race returns
         // the winner's Linkage.
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      Object get()
      {
         if(error != null) throw error;
         return value;
      }

      static Object site
            (java.lang.invoke.MethodHandle handle, java.lang.Object... arguments)
      {
         try
         {
            Object site = handle.invokeWithArguments(arguments);
            // The bootstrap result must be a CallSite whose target type equals arguments[2], the
            // expected MethodType.
            if(! (site instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
            if(! ((java.lang.invoke.CallSite)site).getTarget().type().equals(arguments[2]))
               throw new java.lang.invoke.WrongMethodTypeException();
            return site;
         }
         catch(Error error)
         {
            // Errors pass through unchanged, while any other Throwable is wrapped in
            // BootstrapMethodError, a LinkageError that the callers store.
            throw error;
         }
         catch(Throwable thrown)
         {
            throw new java.lang.BootstrapMethodError(thrown);
         }
      }

      static Object constant
            (java.lang.invoke.MethodHandle handle, java.lang.Object... arguments)
      {
         try
         {
            if(handle.type().parameterCount() < 2 ||
                  handle.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
               throw new java.lang.BootstrapMethodError();
            return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>)arguments[2])
                  .invoke(handle.invokeWithArguments(arguments));
         }
         catch(Error error)
         {
            throw error;
         }
         catch(Throwable thrown)
         {
            throw new java.lang.BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective lookup failure into the matching LinkageError, so NoSuchMethodException
       * becomes NoSuchMethodError, and a LinkageError cause is returned as is.
       */
      static LinkageError failure(java.lang.ReflectiveOperationException thrown)
      {
         if(thrown.getCause() instanceof LinkageError)
            return (LinkageError)thrown.getCause();
         LinkageError error = new java.lang.IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof java.lang.IllegalAccessException)
            error = new java.lang.IllegalAccessError(thrown.getMessage());
         if(thrown instanceof java.lang.NoSuchMethodException)
            error = new java.lang.NoSuchMethodError(thrown.getMessage());
         if(thrown instanceof java.lang.NoSuchFieldException)
            error = new java.lang.NoSuchFieldError(thrown.getMessage());
         // The underlying cause is preferred; the exception itself becomes the cause only when it
         // has none.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(java.lang.Throwable thrown) throws T
      { throw (T)thrown; }
   }

   private static java.lang.invoke.MethodHandle handle0()
   {
      // Looks up a once; later calls reuse the stored handle or rethrow the stored error.
      Linkage c = Linkage.cells.get(1); if(c == null)
      try
      {
         c = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic
               (MapCodec.class, "a", type0()), null);
      }
      catch(java.lang.ReflectiveOperationException thrown)
      {
         c = Linkage.keep(1, null, Linkage.failure(thrown));
      }
      catch(java.lang.LinkageError e)
      {
         c = Linkage.keep(1, null, e);
      }

      return (java.lang.invoke.MethodHandle)c.get();
   }

   private static java.lang.invoke.MethodType type0()
   {
      // Must match a's parameters exactly, or findStatic fails with NoSuchMethodException.
      java.lang.Class<?>[] a = new java.lang.Class<?>[]{
            java.lang.invoke.MethodHandles.Lookup.class,
            java.lang.String.class,
            java.lang.invoke.MethodType.class,
            java.lang.String.class,
            int.class,
            int.class,
            int.class};
      return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, a);
   }

   private static java.lang.invoke.MethodType type1()
   {
      // No parameters and a String result: the shape every message target must have.
      java.lang.Class<?>[] a = new java.lang.Class<?>[]{};
      return java.lang.invoke.MethodType.methodType(java.lang.String.class, a);
   }

   private static java.lang.String message0()
   {
      Linkage c = Linkage.cells.get(0); if(c == null)
      try
      {
         // Bootstraps through a with the encoded text and three ints; any LinkageError,
         // BootstrapMethodError included, is stored in slot 0.
         c = Linkage.keep(0, Linkage.site
               (
                     handle0(),
                     MethodHandles.lookup()
                     ,
                     "_",
                     type1(),
                     "\u624a\u626a\u627c\u6278\u627e\u627d\u6278\u623b\u6200\u620b\u6208\u620b\u6256\u6247\u621f\u6248\u6233\u6222\u623d\u623f\u6277\u623c\u6239\u627b\u622e\u6227",
                     4,
                     6,
                     26
               ), null);
      }
      catch(LinkageError e) { c = Linkage.keep(0, null, e); }

      try
      {
         // invokeExact with no arguments and a String cast matches type1 exactly; any other shape
         // would throw WrongMethodTypeException.
         return (java.lang.String)((java.lang.invoke.CallSite)c.get()).getTarget().invokeExact();
      }
      catch(Throwable thrown)
      {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.String message1()
   {
      Linkage c = Linkage.cells.get(2); if(c == null)
      try
      {
         // Same linking as message0, using slot 2 and its own encoded text and ints.
         c = Linkage.keep(2, Linkage.site
               (
                     handle0(),
                     MethodHandles.lookup()
                     ,
                     "_",
                     type1(),
                     "\u61d8\u61dc\u61a3\u61ec\u61dc\u61d9\u61cb\u61ca\u61f8\u61af\u61ab\u619e\u6199\u61c5\u6180\u6162\u616f\u6166",
                     9,
                     3,
                     17
               ), null);
      }
      catch(LinkageError e) { c = Linkage.keep(2, null, e); }

      try
      {
         return (java.lang.String)((java.lang.invoke.CallSite)c.get()).getTarget().invokeExact();
      }
      catch(Throwable thrown)
      {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.String message2()
   {
      Linkage c = Linkage.cells.get(3); if(c == null)
      try
      {
         // Same linking as message0, using slot 3; its text is prefixed to the offending name.
         c = Linkage.keep(3, Linkage.site
               (
                     handle0(),
                     MethodHandles.lookup()
                     ,
                     "_",
                     type1(),
                     "\u601a\u601d\u6067\u602b\u6012\u6004\u6003\u6071\u6023\u607e\u605e\u6049\u6043\u60be\u60aa\u60b1\u60d3\u608f\u6086\u6081\u60ee\u60e4\u60b5\u6095",
                     10,
                     5,
                     10
               ), null);
      }
      catch(LinkageError e) { c = Linkage.keep(3, null, e); }

      try
      {
         return (java.lang.String)((java.lang.invoke.CallSite)c.get()).getTarget().invokeExact();
      }
      catch(Throwable thrown)
      {
         throw Linkage.pass(thrown);
      }
   }

   private static java.lang.String message3()
   {
      Linkage c = Linkage.cells.get(4); if(c == null)
      try
      {
         // Same linking as message0, using slot 4; serialize writes its result for a null map.
         c = Linkage.keep(4, Linkage.site
               (
                     handle0(),
                     MethodHandles.lookup()
                     ,
                     "_",
                     type1(),
                     "\u60f6\u60fc\u60ee",
                     13,
                     5,
                     9
               ), null);
      }
      catch(LinkageError e) { c = Linkage.keep(4, null, e); }

      try
      {
         return (java.lang.String)((java.lang.invoke.CallSite)c.get()).getTarget().invokeExact();
      }
      catch(Throwable thrown)
      {
         throw Linkage.pass(thrown);
      }
   }
}

/*
 * Parses one bracketed tag header and its body from a Tokenizer: a '[' name ']' header, an
 * optional '<' number limit, then a body chunk. The error messages and the tag prefix used during
 * parsing are not stored as plain literals; they are XOR-decoded on first use, wrapped in constant
 * call sites and cached by index.
 */
package app.bravarex;

import java.io.ByteArrayInputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import data.Chunk;

import errors.TagParseException;

import lexer.Tokenizer;

import parsing.Parseable;

public class Response implements Parseable
{
   public static final char[] BODY_CHARS = {'B','O','D','Y'};
   
   private final int headerPos;
   private final Chunk body;
   private final String tagName;
   /**
    * Holds -1 when no '<' follows the closing bracket.
    */
   private final int limit;
   private final boolean bodyMatch;
   
   /**
    * The position is recorded before whitespace is skipped, so it points at the start of any
    * leading whitespace. A missing '[' or ']' throws TagParseException.
    */
   public Response(Tokenizer tz) throws TagParseException
   {
      headerPos = tz.getPosition();
      tz.skipWhitespace();
      if(tz.readChar() != '[')
         throw new TagParseException(openBracketError());
      
      tagName = tz.readUntil(']');
      
      if(tz.readChar() != ']')
         throw new TagParseException(closeBracketError());
      
      // Compares the first 6 characters of the tag name with the decoded prefix, ignoring case. A
      // tag name shorter than 6 characters never matches.
      bodyMatch = tagName.regionMatches(true, 0, tagPrefix(), 0, 6);
      
      
      // One character is read here; only '<' starts a limit. For example, "[x]<5" followed by one
      // more character gives a limit of 5, and tz.skip(1) passes over that next character.
      if(tz.readChar() == '<') {
         limit = tz.readInt();
         tz.skip(1);
      }
      else
         limit = -1;
      
      body = tz.readChunk();
   }

   public Chunk getBody() {
      return body;
   }
   
   /**
    * Returns null when there is no body chunk.
    */
   public ByteArrayInputStream getBodyStream() {
      if(body != null)
         return body.toInputStream();
      else return null;
   }
   
   public boolean isBodyTag() {
      return bodyMatch;
   }
   
   public String getTagName() {
      return tagName;
   }
   
   public int getLimit() {
      return limit;
   }
   static private int seed = (int)System.nanoTime();

   /**
    * Each character is XORed with a mask made of the key, op*i, i>>radix and rxr*length. For
    * example, with op 8, radix 3 and i = 9, the index terms are 72 and 1. The result is bound as a
    * constant method handle, so it is fixed once created.
    */
   private static CallSite decode(final MethodHandles.Lookup lookup, final String name, final MethodType type, final String enc, final int op, final int radix, final int rxr) {
      final char[] chars = enc.toCharArray();
      final int length = chars.length;
      // the last term is the fixed class-name hash the strings were encoded with
      final int key = 19111 + 10831 ^ 0xc84d6a4c ^ 105776173;
      
      for(int i=0; i<length; i++) {
         chars[i] ^= (key ^ (op * i) ^ (i >> radix) ^ (rxr*length));
      }
      
      return new ConstantCallSite(MethodHandles.constant(String.class, new String(chars)));
   }

   /**
    * Holds one slot for each of the three accessors below, indexed 0 to 2.
    */
   private static final CallSite callSites[] = new CallSite[3];

   /**
    * Fills the cache lazily without locking; two threads may both decode, but they store equal
    * strings. Runtime failures are rethrown as BootstrapMethodError.
    */
   private static CallSite callSite(int index, String enc, int op, int radix, int rxr) {
      if(callSites[index] != null) return callSites[index];
      try { return callSites[index] = Response.decode(MethodHandles.lookup(), "_", MethodType.methodType(String.class), enc, op, radix, rxr); }
       catch (RuntimeException thr) { throw new BootstrapMethodError(thr); }
   }

   private static String constant(int index, String enc, int op, int radix, int rxr) {
      // The (String) cast matches the handle's type of no arguments returning String, as
      // invokeExact requires. Checked throwables are wrapped in RuntimeException.
      try { return (String) callSite(index, enc, op, radix, rxr).getTarget().invokeExact(); } 
      catch (Error | RuntimeException e) { throw e; }
      catch (Throwable t) { throw new RuntimeException(t); }
   }

   /**
    * An index must always be used with the same arguments, because a later call with other
    * arguments gets the string cached for that index.
    */
   private static String openBracketError() {
      return constant(0, "\u19d5\u19d0\u19c3\u19d6\u1997\u19cf\u19c6\u19dd\u19a5\u19bb\u19e6\u19ab\u1984\u198c\u1989\u199c\u192f\u193d\u1968\u1964\u1946\u194e\u194c\u1943\u1933\u197c\u1924\u192c\u192f\u195b\u1943\u194c\u18f2\u18ef\u18a3\u18f8\u18d6\u18d8\u18d7\u18c2\u18bd\u18b4\u18e2\u18b9\u1886\u189b\u1890\u189e", 8, 3, 16);
   }

   private static String closeBracketError() {
      return constant(1, "\u1ef7\u1ef9\u1ef7\u1ee5\u1e98\u1ecb\u1ec7\u1ed3\u1edc\u1ec9\u1e89\u1ef3\u1ee0\u1ee3\u1ef3\u1ee9\u1ebb\u1ea2\u1eea\u1ee1\u1eff\u1efc\u1e9b\u1e9b\u1e9c\u1ed8\u1e9d\u1e82\u1ebb\u1ec2\u1ecf\u1ecf\u1ebc\u1eaa\u1efb\u1ea7\u1eb5\u1eb0\u1eba\u1ea0\u1ea8\u1eaa\u1ee1\u1e5b\u1e54\u1e5d", 3, 2, 23);
   }

   private static String tagPrefix() {
      return constant(2, "\u1a77\u1a70\u1a6a\u1a65\u1a53\u1a5e", 10, 2, 28);
   }

}

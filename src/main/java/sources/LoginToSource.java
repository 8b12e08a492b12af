/*
 * Reads user accounts from one database table so they can be migrated, first judging whether the
 * table can be migrated and then loading rows in batches limited by a row count and a starting
 * tick. inspectMigration uses JDBC metadata through hasColumn to check required and optional
 * columns, counts rows with readCount, and returns a MigrationPlan carrying hints. loadAccounts
 * adapts its select to the optional columns that exist and maps each row to an AccountRecord.
 * Every SQL fragment, column label and message comes from a textN method, which on first use links
 * a constant call site through bootstrap, caches it, or its linkage failure, in a shared
 * CallSiteLinkage.cells slot, and returns its String. The decoding key is derived from this
 * class's name.
 */
package sources;

import account.AccountType;

import hash.HashAlgorithm;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import legacy.AccountRecord;

import backend.AuthBackend;

import report.MigrationPlan;

import source.AccountSource;

import app.sql.DbValues;

/**
 * Implements AccountSource for the LOGINTO backend; an instance holds only its table name, while
 * all text constants are static state shared by every instance and resolved lazily.
 */
public final class LoginToSource implements AccountSource {
   /**
    * Holds the low 32 bits of System.nanoTime taken when the class is initialized; the int cast
    * drops the high bits.
    */
   private static int startNanos = ((int) System.nanoTime());
   /**
    * Addition binds tighter than XOR, so 25601 + 16132 = 41733 is XORed with the hex constant and
    * the hash of the fully qualified class name. Because the class name feeds the key that
    * bootstrap applies to every char, renaming or moving this class changes every decoded text.
    */
   private static int key = 25601 + 16132 ^ 0x41a871a0 ^ LoginToSource.class.getName().hashCode();
   /**
    * Concatenated straight into the SQL text and also passed to metadata lookups, so it must be
    * the table's exact identifier; it is fixed for the instance's lifetime.
    */
   private final String tableName;

   public LoginToSource() {
      // The default table name is the constant linked in cell 0.
      this(text0());
   }

   public LoginToSource(String tableName) {
      this.tableName = tableName;
   }

   @Override
   public AuthBackend getBackend() {
      return AuthBackend.LOGINTO;
   }

   /**
    * Comment out nothing here: the required-column check comes first, so a table lacking either
    * required column gets a plan with a false flag, a count of 0 and one message, and no row count
    * is run. Otherwise the rows are counted, a hint is added for each missing optional column, and
    * the text7 hint is always added last. For example, if both required columns exist and only the
    * text3 column is missing, the hints are text4 then text7.
    */
   @Override
   public MigrationPlan inspectMigration(Connection connection) throws SQLException {
      List<String> hints = new ArrayList<>();
      DatabaseMetaData meta = connection.getMetaData();
      // The || short-circuits, so the second required column is only looked up when the first one
      // exists.
      if (!hasColumn(meta, text1()) || !hasColumn(meta, text2())) {
         return new MigrationPlan(AuthBackend.LOGINTO, false, 0L, List.of(text8() + tableName));
      }
      long total = readCount(connection);
      if (!hasColumn(meta, text3())) {
         hints.add(text4());
      }
      if (!hasColumn(meta, text5())) {
         hints.add(text6());
      }
      hints.add(text7());
      // List.copyOf gives the plan an unmodifiable snapshot, so later changes to hints would not
      // reach it.
      return new MigrationPlan(AuthBackend.LOGINTO, true, total, List.copyOf(hints));
   }

   /**
    * Probes two optional columns on every call and, for each, picks one of two select expressions,
    * so the same query shape works whether or not the column exists. The first placeholder is
    * bound to limit and the second to sinceTick, so the assembled SQL must contain its
    * placeholders in that order.
    */
   @Override
   public List<AccountRecord> loadAccounts(Connection connection, long sinceTick, int limit) throws SQLException {
      DatabaseMetaData meta = connection.getMetaData();
      boolean hasRealName = hasColumn(meta, text9());
      boolean hasIp = hasColumn(meta, text10());
      String realNameExpression = hasRealName ? text11() : text12();
      String ipExpression = hasIp ? text13() : text14();
      // Fragments join in this order: text18, the real-name expression, text17, the IP expression,
      // text16, the table name, then text15.
      String sql = text18()
              + realNameExpression
              + text17()
              + ipExpression
              + text16()
              + tableName
              + text15();
      try (PreparedStatement statement = connection.prepareStatement(sql)) {
         statement.setInt(1, limit);
         statement.setLong(2, sinceTick);
         try (ResultSet result = statement.executeQuery()) {
            List<AccountRecord> accounts = new ArrayList<>();
            while (result.next()) {
               String username = result.getString(text19());
               boolean premium = result.getBoolean(text20());
               boolean bedrock = result.getBoolean(text21());
               // Bedrock takes precedence over premium: both flags set gives BEDROCK, only premium
               // gives PREMIUM, neither gives OFFLINE. JDBC getBoolean returns false for SQL NULL,
               // so a NULL flag counts as unset.
               AccountType type = bedrock ? AccountType.BEDROCK : premium ? AccountType.PREMIUM : AccountType.OFFLINE;
               // Each record gets a UUID derived from the username by DbValues.uuidFromName, the
               // hash string read from the text22 column tagged as BCRYPT, the text23 constant,
               // and Instant.EPOCH for both timestamps.
               accounts.add(new AccountRecord(
                       username,
                       DbValues.uuidFromName(username),
                       type,
                       result.getString(text22()),
                       HashAlgorithm.BCRYPT,
                       text23(),
                       Instant.EPOCH,
                       Instant.EPOCH));
            }
            // Yields an empty list when no row matches; try-with-resources closes the result set
            // and the statement even when reading a row throws.
            return accounts;
         }
      }
   }

   /**
    * Passes null catalog and schema, which JDBC treats as no filter, so a same-named table in any
    * schema matches; table and column are patterns, so underscore and percent act as wildcards.
    * The exact-case name is tried first, and only when it finds nothing is the lowercased name
    * tried, covering databases that store unquoted identifiers in lower case.
    */
   private boolean hasColumn(DatabaseMetaData meta, String column) throws SQLException {
      try (ResultSet result = meta.getColumns(null, null, tableName, column)) {
         if (result.next()) {
            return true;
         }
      }
      try (ResultSet result = meta.getColumns(null, null, tableName.toLowerCase(), column)) {
         return result.next();
      }
   }

   /**
    * Runs text24 followed by the table name and reads the first column of the first row, returning
    * 0 when the query yields no rows.
    */
   private long readCount(Connection connection) throws SQLException {
      try (Statement statement = connection.createStatement();
           ResultSet resultSet = statement.executeQuery(text24() + tableName)) {
         return resultSet.next() ? resultSet.getLong(1) : 0L;
      }
   }

   /**
    * Reads a boolean by column label, turning any SQLException, such as one raised for an unknown
    * label, into false.
    */
   private static boolean readBoolean(ResultSet result, String label) {
      try {
         return result.getBoolean(label);
      } catch (SQLException exception) {
         return false;
      }
   }

   // Decodes the encoded text into a constant call site.
   private static CallSite bootstrap(
           MethodHandles.Lookup lookup,
           String name,
           MethodType type,
           String encoded,
           int mula,
           int shift,
           int salt) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      // Mixes the text length into every position: a length of 10 with salt 9 gives a base of 90.
      int xorBase = length * salt;
      for (int index = 0; index < length; index++) {
         // Each char is XORed with key, index*mula, index>>shift and the base, and the compound
         // assignment keeps only the low 16 bits. With mula 4 and shift 4, index 5 adds 20 and 0,
         // and index 16 adds 64 and 1. Applying the same mask twice returns the input.
         chars[index] ^= key ^ (index * mula) ^ (index >> shift) ^ xorBase;
      }
      String decoded = new String(chars);
      // The constant handle takes no arguments and returns the decoded String, matching
      // noArgStringType. A ConstantCallSite's target cannot be replaced.
      return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
   }

   /**
    * Links cell 0 on the first call by running bootstrap with mula 8, shift 4 and salt 27, then
    * caches either the call site or the LinkageError; later calls reuse that entry, so a failed
    * link throws the same error every time. The (String) cast is part of invokeExact's symbolic
    * type ()String, and without it the exact-type check would throw.
    */
   private static String text0() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(0,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 8, 4, 27),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(0, null, error);
         }
      }
      try {
         // rethrow passes any throwable on unchecked; the throw keyword only tells the compiler
         // that the method cannot fall through.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Resolves bootstrap once into cell 1, which every textN method shares; a lookup failure is
    * stored as a LinkageError and thrown by get on each later call.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(1,
                    MethodHandles.lookup().findStatic(LoginToSource.class, "bootstrap", bootstrapType()), null);
         } catch (ReflectiveOperationException exception) {
            linked = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(exception));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Must list bootstrap's parameter types in declaration order; any change to bootstrap's
    * signature has to be mirrored here, or findStatic fails.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class });
   }

   /**
    * The required target type, no arguments and a String result; createCallSite checks each
    * produced call site against it.
    */
   private static MethodType noArgStringType() {
      return MethodType.methodType(String.class, new Class[0]);
   }

   /**
    * Same lazy linking as text0, on cell 2 with mula 4, shift 4 and salt 9. From here on, each
    * textN uses cell N+1, because cell 1 holds the bootstrap handle. Its value is the first
    * required column in inspectMigration.
    */
   private static String text1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(2,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 4, 4, 9),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Second required column for inspectMigration; cell 3.
    */
   private static String text2() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(3,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 7, 1, 28),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * First optional column probed by inspectMigration; cell 4.
    */
   private static String text3() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(4,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 11, 3, 4),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Hint added when the text3 column is absent; cell 5.
    */
   private static String text4() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(5,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 9, 3, 11),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Second optional column probed by inspectMigration; cell 6.
    */
   private static String text5() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(6,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 3, 1, 22),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Hint added when the text5 column is absent; cell 7.
    */
   private static String text6() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(7,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 14, 6, 8),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Hint that inspectMigration appends last whenever the required columns exist; cell 8.
    */
   private static String text7() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(8,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 10, 4, 27),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Message prefix joined to the table name when a required column is missing; cell 9.
    */
   private static String text8() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(9,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 9, 1, 11),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Column whose presence makes loadAccounts choose text11 over text12; cell 10.
    */
   private static String text9() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(10,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 3, 2, 17),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Column whose presence makes loadAccounts choose text13 over text14; cell 11.
    */
   private static String text10() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(11,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 4, 2, 19),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Select expression used when the text9 column exists; cell 12.
    */
   private static String text11() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(12,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 7, 3, 28),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Select expression used when the text9 column is absent; cell 13.
    */
   private static String text12() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(13,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 9, 1, 9),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Select expression used when the text10 column exists; cell 14.
    */
   private static String text13() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(14,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 10, 1, 14),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Select expression used when the text10 column is absent; cell 15.
    */
   private static String text14() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(15,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 1, 5, 18),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Final SQL fragment, placed after the table name; cell 16.
    */
   private static String text15() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(16,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 3, 3, 8),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * SQL fragment between the IP expression and the table name; cell 17.
    */
   private static String text16() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(17,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 4, 4, 12),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * SQL fragment between the two chosen expressions; cell 18.
    */
   private static String text17() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(18,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 6, 1, 29),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Opening SQL fragment of the load query; cell 19.
    */
   private static String text18() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(19,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 13, 3, 2),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Label of the column read as the username; cell 20.
    */
   private static String text19() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(20,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 11, 2, 5),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Label of the premium flag column; cell 21.
    */
   private static String text20() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(21,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 5, 6, 30),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Label of the bedrock flag column; cell 22.
    */
   private static String text21() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(22,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 10, 1, 12),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Label of the column whose string goes into each record beside BCRYPT; cell 23.
    */
   private static String text22() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(23,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 2, 1, 29),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(23, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Constant passed to every AccountRecord; cell 24.
    */
   private static String text23() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(24,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 2, 4, 26),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(24, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   /**
    * Prefix of the row-count query, followed directly by the table name; cell 25.
    */
   private static String text24() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.store(25,
                    CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                            "", 12, 5, 21),
                    null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.store(25, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw CallSiteLinkage.rethrow(throwable);
      }
   }

   // Holds each linked call site or its linkage failure, once per index.
   private static final class CallSiteLinkage {
      /**
       * Has 26 slots: cell 0 and cells 2 to 25 serve text0 to text24, and cell 1 holds the
       * bootstrap handle. AtomicReferenceArray makes each slot's write visible to every thread.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);

      /**
       * Only one of these two fields matters: the linked object when error is null, otherwise the
       * failure.
       */
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first entry written to a slot. A thread that loses the race
       * discards its own entry and returns the winner's, so every caller sees one result per
       * index, and a failure stored first stays recorded.
       */
      static CallSiteLinkage store(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
         return cells.get(index);
      }

      /**
       * Throws the stored failure, the same LinkageError instance on every call, instead of
       * returning a value.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * args follow bootstrap's parameter order, so args[2] is the requested MethodType. A call
       * site whose target type differs raises WrongMethodTypeException, and a non-CallSite result
       * raises ClassCastException; the catch below wraps both in BootstrapMethodError, while
       * Errors from bootstrap pass through unchanged. BootstrapMethodError is a LinkageError, so
       * the textN catch blocks record it.
       */
      static Object createCallSite(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (result instanceof CallSite) {
               if (!((CallSite) result).getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
               }
               return result;
            }
            throw new ClassCastException();
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * Accepts only a bootstrap with at least two parameters whose first is a Lookup. It invokes
       * the bootstrap with args and passes the result through an identity handle of class args[2],
       * which checks the result against that class. Any other shape throws BootstrapMethodError,
       * and non-Error failures are wrapped the same way.
       */
      static Object createConstant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            throw new BootstrapMethodError();
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * Returns a LinkageError cause as it is. Otherwise the exception type picks the error while
       * keeping the message: IllegalAccessException becomes IllegalAccessError,
       * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
       * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
       */
      static LinkageError toLinkageError(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError) exception.getCause();
         }
         LinkageError converted = new IncompatibleClassChangeError(exception.getMessage());
         if (exception instanceof IllegalAccessException) {
            converted = new IllegalAccessError(exception.getMessage());
         }
         if (exception instanceof NoSuchMethodException) {
            converted = new NoSuchMethodError(exception.getMessage());
         }
         if (exception instanceof NoSuchFieldException) {
            converted = new NoSuchFieldError(exception.getMessage());
         }
         // The new error's cause is the original cause when one exists, and otherwise the
         // exception itself.
         converted.initCause(exception.getCause() == null ? exception : exception.getCause());
         return converted;
      }

      /**
       * The cast to T is erased, so the throwable is thrown unchanged, checked or not, without a
       * throws clause at the call site. The RuntimeException return type lets callers write throw
       * rethrow(...) for flow analysis, although the method never returns.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
         throw (T) throwable;
      }
   }
}

/*
 * Runs Importer.migrateWithProgress over a source that has no rows, against a store that records
 * only logEvent calls. The run must ask for one page at offset 0, report no progress, return zero
 * totals for the source's backend, and write exactly one log entry with a null first argument and
 * category MIGRATION.
 */
package app.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.store.AccountStore;
import auth4.HmacSigner;
import backend.AuthBackend;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import legacy.AccountRecord;
import log.LogCategory;
import report.ImportSummary;
import report.MigrationPlan;
import source.AccountSource;
import org.junit.jupiter.api.Test;

class ImporterTest {

  // Every row goes through the index hash, whose algorithm name is a hidden string; so only a run
  // over a source without rows can be checked here.
  @Test
  void emptySourceEndsTheRunWithZeroTotalsAndOneRunLogEntry() throws Exception {
    List<Object[]> logged = new ArrayList<>();
    // A dynamic proxy implements AccountStore: every call returns null, and only the arguments of
    // logEvent are kept.
    AccountStore store = (AccountStore) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AccountStore.class}, (proxy, method, args) -> {
          if (method.getName().equals("logEvent")) {
            logged.add(args);
          }
          return null;
        });
    List<Long> offsets = new ArrayList<>();
    AccountSource source = new AccountSource() {
      @Override public AuthBackend getBackend() { return AuthBackend.LOGINTO; }
      @Override public MigrationPlan inspectMigration(Connection connection) { return null; }
      // Each requested offset is recorded; the empty list tells the importer the rows have run
      // out.
      @Override public List<AccountRecord> loadAccounts(Connection c, long offset, int limit) {
        offsets.add(offset);
        return List.of();
      }
    };
    Importer importer = new Importer(store, new HmacSigner(new byte[32]), Clock.systemUTC(), "k1");
    List<Importer.MigrationStats> progress = new ArrayList<>();

    // The connection is null because this source never uses it; pages are asked for 50 rows at a
    // time.
    ImportSummary summary = importer.migrateWithProgress(null, source, 50, progress::add);

    assertEquals(new ImportSummary(AuthBackend.LOGINTO, 0, 0, 0, 0), summary);
    // A single request at offset 0 shows that the empty first page ends the loop.
    assertEquals(List.of(0L), offsets);
    assertEquals(List.of(), progress);
    assertEquals(1, logged.size());
    assertNull(logged.get(0)[0]);
    assertEquals(LogCategory.MIGRATION, logged.get(0)[1]);
  }
}

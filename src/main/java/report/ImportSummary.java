package report;

import backend.AuthBackend;

/** Totals of one import run; scanned = imported + skipped + failed. */
public record ImportSummary(
    AuthBackend source, long scanned, long imported, long skipped, long failed) {}

package app.events;

/** Settings a PageTable reads when it is made. */
public record CheckerBase(boolean logSuffixFlag) {
}

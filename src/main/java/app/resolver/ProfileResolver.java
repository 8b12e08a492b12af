/*
 * Answers whether a player name belongs to a premium account, and fetches a checked profile for a
 * name and server id, over an async HTTP client. resolveAsync validates the name and serves
 * answers from a lowercase-keyed expiring cache when it can. While a shared backoff window is open
 * it answers without a request. Otherwise it shares one in-flight future per key through
 * pendingLookups, and requestLookup does the request and takes the first UUID match from the body.
 * recordFailure counts failures and opens a thirty-second backoff from the third one on, and any
 * available result resets the count. Each string constant comes from a textN method that builds it
 * on first use and keeps it in a LinkageCell slot.
 */
package app.resolver;

import auth3.AuthSettings;

import cache.ExpiringLruCache;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.PremiumStatus;

import profile.ProfileRecord;

import token.TokenVerifier;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Closing this resolver shuts down the executor, and the HTTP client built in the constructor runs
 * its async work on that executor.
 */
public final class ProfileResolver implements AutoCloseable {
    /**
     * Both patterns are assigned in the static block further down, because their text comes from
     * text0 and text1, which need xorKey set first.
     */
    private static final Pattern PROFILE_NAME_PATTERN;
    private static final Pattern UUID_PATTERN;

    private final AuthSettings config;
    private final Clock clock;
    private final HttpClient httpClient;
    private final ExecutorService executor;
    /**
     * Keys are lowercased names, and each put carries its own time to live, taken from config.
     */
    private final ExpiringLruCache<String, PremiumStatus> resultCache;
    /**
     * Holds one future per lowercased name while a lookup is running, so concurrent callers for
     * the same name share a single request; whenComplete removes the entry.
     */
    private final ConcurrentHashMap<String, CompletableFuture<PremiumStatus>> pendingLookups = new ConcurrentHashMap<>();
    private final TokenVerifier ownershipChecker = new TokenVerifier();

    /**
     * EPOCH means no backoff at the start; the field is volatile because completion stages on pool
     * threads write it and callers read it.
     */
    private volatile Instant backoffUntil = Instant.EPOCH;
    private volatile int failureCount;

    public ProfileResolver(AuthSettings config, Clock clock) {
        this.config = config;
        this.clock = clock;
        // A fixed pool of four threads made by a virtual-thread factory whose names start with
        // text2() and a counter from 0; the same executor is passed to the HTTP client below.
        this.executor = Executors.newFixedThreadPool(4, Thread.ofVirtual().name(text2(), 0L).factory());
        this.httpClient = HttpClient.newBuilder()
            .connectTimeout(config.resolverTimeout())
            .executor(executor)
            .build();
        this.resultCache = new ExpiringLruCache<>(20_000, clock);
    }

    /**
     * Returns an already completed future for an invalid name, a disabled resolver, a cache hit or
     * an active backoff; a null name throws NullPointerException from the matcher.
     */
    public CompletableFuture<PremiumStatus> resolveAsync(String name) {
        if (!PROFILE_NAME_PATTERN.matcher(name).matches()) {
            return CompletableFuture.completedFuture(PremiumStatus.offline());
        }
        if (!config.resolverEnabled()) {
            return CompletableFuture.completedFuture(PremiumStatus.offline());
        }
        // Lowercasing with Locale.ROOT makes "Steve" and "steve" share one cache entry and one
        // pending lookup, whatever the default locale.
        String key = name.toLowerCase(Locale.ROOT);
        Optional<PremiumStatus> cached = resultCache.get(key);
        if (cached.isPresent()) {
            return CompletableFuture.completedFuture(cached.get());
        }
        // This check comes after the cache lookup, so cached names still get real answers during a
        // backoff.
        if (clock.instant().isBefore(backoffUntil)) {
            return CompletableFuture.completedFuture(PremiumStatus.unavailableResult());
        }
        // orTimeout bounds the whole lookup; exceptionally turns a timeout, a transport error or
        // an exception from requestLookup into an unavailable result and counts a failure.
        return pendingLookups.computeIfAbsent(key, k -> requestLookup(k)
            .orTimeout(config.resolverTimeout().toMillis(), TimeUnit.MILLISECONDS)
            .exceptionally(error -> {
                recordFailure();
                return PremiumStatus.unavailableResult();
            })
            .thenApply(result -> {
                // Unavailable results are never cached, so the next call after the backoff tries
                // again; a 204 or 404 gives an offline result, which is cached with the negative
                // TTL and resets failureCount.
                if (!result.unavailable()) {
                    failureCount = 0;
                    Duration ttl = result.premium() ? config.positiveCache() : config.negativeCache();
                    resultCache.put(k, result, ttl);
                }
                return result;
            })
            .whenComplete((value, error) -> pendingLookups.remove(k)));
    }

    /**
     * Unlike resolveAsync this skips the name pattern, the cache, the backoff and failure
     * counting; the URL is text5(), then text4() with the encoded name, then text3() with the
     * encoded server id.
     */
    public CompletableFuture<Optional<ProfileRecord>> fetchProfile(String name, String serverId, InetAddress ip) {
        StringBuilder url = new StringBuilder(text5());
        url.append(text4()).append(URLEncoder.encode(name, StandardCharsets.UTF_8));
        url.append(text3()).append(URLEncoder.encode(serverId, StandardCharsets.UTF_8));
        // The IP part is added only when the setting is on and an address is given; URLEncoder
        // escapes the colons of an IPv6 host address.
        if (config.verifyClientIp() && ip != null) {
            url.append(text6()).append(URLEncoder.encode(ip.getHostAddress(), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.toString()))
            .timeout(config.resolverTimeout())
            .GET()
            .build();
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
            .orTimeout(config.resolverTimeout().toMillis(), TimeUnit.MILLISECONDS)
            .thenApply(response -> {
                // No content and not found both mean "no profile", an empty Optional rather than a
                // failed future.
                if (response.statusCode() == 204 || response.statusCode() == 404) {
                    return Optional.empty();
                }
                // Any other non-200 status fails the returned future with an IllegalStateException
                // whose message ends with the status code.
                if (response.statusCode() != 200) {
                    throw new IllegalStateException(text7() + response.statusCode());
                }
                return parseProfile(response.body(), name);
            });
    }

    @Override
    public void close() {
        // shutdownNow interrupts running tasks and drops queued ones, so the resolver should not
        // be used after close.
        executor.shutdownNow();
    }

    /**
     * The URL is text8() joined directly to the encoded name; the response is turned into offline,
     * unavailable or premium.
     */
    private CompletableFuture<PremiumStatus> requestLookup(String name) {
        String encoded = URLEncoder.encode(name, StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(text8() + encoded))
            .timeout(config.resolverTimeout())
            .GET()
            .build();
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
            .thenApply(response -> {
                if (response.statusCode() == 204 || response.statusCode() == 404) {
                    return PremiumStatus.offline();
                }
                // Unlike fetchProfile, an unexpected status is not thrown: it counts a failure and
                // yields unavailable, which resolveAsync then leaves out of the cache.
                if (response.statusCode() != 200) {
                    recordFailure();
                    return PremiumStatus.unavailableResult();
                }
                // find() scans anywhere in the body and group 1 feeds toUuid; a group shorter than
                // 20 characters, or one UUID.fromString rejects, throws and fails this future, and
                // resolveAsync's exceptionally step makes that unavailable.
                Matcher matcher = UUID_PATTERN.matcher(response.body());
                if (!matcher.find()) {
                    recordFailure();
                    return PremiumStatus.unavailableResult();
                }
                return PremiumStatus.ofPremium(toUuid(matcher.group(1)));
            });
    }

    /**
     * Only an available result resets the count, so once it reaches three every further failure
     * pushes the backoff forward. Example: failures at 0 s, 1 s and 2 s set backoffUntil to 32 s;
     * a fourth failure at 40 s makes the count 4 and sets it to 70 s at once.
     */
    private void recordFailure() {
        failureCount++;
        if (failureCount >= 3) {
            backoffUntil = clock.instant().plus(Duration.ofSeconds(30));
        }
    }

    /**
     * Any problem gives an empty Optional instead of an exception, so callers of fetchProfile see
     * bad bodies as "no profile".
     */
    private Optional<ProfileRecord> parseProfile(String body, String expectedName) {
        try {
            // SafeConstructor limits the result to plain YAML types such as maps, lists and
            // strings; a new Yaml is made per call because SnakeYAML instances are not thread-safe
            // and this runs on pool threads.
            Yaml parser = new Yaml(new SafeConstructor(new LoaderOptions()));
            Object loaded = parser.load(body);
            if (!(loaded instanceof Map<?, ?> map)) {
                return Optional.empty();
            }
            Object idValue = map.get(text9());
            Object nameValue = map.get(text10());
            // Both the id and the name must be strings; a missing key or a number gives an empty
            // result.
            if (!(idValue instanceof String id) || !(nameValue instanceof String name)) {
                return Optional.empty();
            }
            // The id must be exactly 32 characters, and the name must match the requested one
            // ignoring case; requesting "steve" accepts a body named "Steve", and the record keeps
            // the body's spelling.
            if (id.length() != 32 || !name.equalsIgnoreCase(expectedName)) {
                return Optional.empty();
            }
            UUID mojangUuid = toUuid(id);
            Optional<ProfileRecord.ProfileLink> link = Optional.empty();
            Object propertiesValue = map.get(text11());
            // Entries that aren't maps, or whose text12() field isn't text13(), are skipped; only
            // the first matching entry is used, and with no match the profile is returned without
            // a link.
            if (propertiesValue instanceof List<?> properties) {
                for (Object property : properties) {
                    if (!(property instanceof Map<?, ?> propertyMap)) {
                        continue;
                    }
                    if (!text13().equals(propertyMap.get(text12()))) {
                        continue;
                    }
                    Object tokenType = propertyMap.get(text14());
                    Object tokenPayload = propertyMap.get(text15());
                    // A matching entry with a missing or non-string type or payload rejects the
                    // whole profile, not just the link.
                    if (!(tokenType instanceof String type) || !(tokenPayload instanceof String payload)) {
                        return Optional.empty();
                    }
                    // The token is checked against the name from the body, and the UUID it yields
                    // must equal the profile id, or the whole profile is rejected.
                    var verified = ownershipChecker.parseToken(type, payload, name);
                    if (verified.isEmpty() || !verified.get().mojangUuid().equals(mojangUuid)) {
                        return Optional.empty();
                    }
                    link = Optional.of(new ProfileRecord.ProfileLink(text16(), type, payload));
                    break;
                }
            }
            return Optional.of(new ProfileRecord(mojangUuid, name, link));
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Splits a 32-character id into pieces of 8, 4, 4, 4 and 12 characters (indexes 0-7, 8-11,
     * 12-15, 16-19, 20-31), joined by text20, text19, text18 and text17 in that order; an id
     * shorter than 20 characters throws StringIndexOutOfBoundsException.
     */
    private static UUID toUuid(String id) {
        return UUID.fromString(id.substring(0, 8)
            + text20() + id.substring(8, 12)
            + text19() + id.substring(12, 16)
            + text18() + id.substring(16, 20)
            + text17() + id.substring(20));
    }

    /**
     * Keeps the first result for each of 22 slots, either a value or a LinkageError: slot 0 is
     * text0, slot 1 bootstrapHandle, and slots 2 to 21 are text1 to text20.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets the first writer win; a thread that loses the race gets
            // the stored cell back, so all callers share one value or one error.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a slot that failed once is never
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the MethodType passed by the caller, and the new site's target must have
         * exactly that type. ClassCastException and WrongMethodTypeException fall into the
         * Throwable catch and become BootstrapMethodError, so the textN methods only need to catch
         * LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass, using
         * IncompatibleClassChangeError as the default; an existing LinkageError cause is returned
         * as it is. Otherwise the new error's cause is the original cause, or the exception itself
         * when there is none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast is erased, so any throwable, checked ones too, is rethrown unwrapped;
         * the RuntimeException return type lets callers write "throw pass(x)", though the method
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static int seed = (int) System.nanoTime();
    /**
     * This depends on the class's full name, so renaming or moving ProfileResolver changes every
     * string decoded by a.
     */
    private static int xorKey = ProfileResolver.class.getName().hashCode() ^ (18904 + 21576 ^ 0x66c895c);

    // The patterns are built here so that xorKey is already set when their text is decoded.
    static {
        PROFILE_NAME_PATTERN = Pattern.compile(text0());
        UUID_PATTERN = Pattern.compile(text1());
        Integer.reverse(0);
    }

    // Decodes an embedded string constant into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String data, int step, int rotate, int salt) {
        char[] decoded = data.toCharArray();
        int offset = decoded.length * salt;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ xorKey ^ (i * step) ^ (i >> rotate) ^ offset);
        }
        String secret = new String(decoded);
        // The constant handle has type ()String, equal to noArgsType(), which is what
        // LinkageCell.site checks the target against.
        return new ConstantCallSite(MethodHandles.constant(String.class, secret));
    }

    /**
     * Slot 0, the source of PROFILE_NAME_PATTERN. On first use it runs a through bootstrapHandle
     * and LinkageCell.site and keeps the site or its error. Later calls reuse the kept cell, and a
     * racing thread gets the one stored first.
     */
    private static String text0() {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uaa9e\uaa86\uaaec\uaa99\uaaac\uaae2\uaab3\uaafb\uaaf8\uaaee\uaa8e\uaa8e\uaaa6\uaaee\uaaf5\uaaea\uaad2\uaa9b", 2, 4, 22), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly ()String, which the String
            // cast gives; any throwable is rethrown through pass.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to a; a lookup failure is converted by LinkageCell.failure and kept,
     * so every textN call then fails with the same error.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ProfileResolver.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Must list exactly a's parameter types; any mismatch makes findStatic throw
     * NoSuchMethodException, kept as NoSuchMethodError in slot 1.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class });
    }

    private static MethodType noArgsType() {
        return MethodType.methodType(String.class, new Class<?>[0]);
    }

    /**
     * Slot 2, the source of UUID_PATTERN.
     */
    private static String text1() {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uabdf\uab91\uab92\uabd1\uabb7\uab95\uabca\uabe7\uab8d\uaba7\uabe0\uabed\uabef\uabe1\uab8c\uab9c\uab9c\uabc1\uab83\uabcd\uabd2\uabb3\uabde\uabd8\uabf2\uabbf\uab40\uab0a\uab56\uab40", 5, 1, 6), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 3, the name prefix for the executor's threads.
     */
    private static String text2() {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uaad4\uaaef\uaafe\uaadf\uaaf3\uaaf9\uaaf1\uaaf4\uaaaa\uaad5\uaaf1\uaae4\uaae3\uaae5\uaaff\uaae5\uaa9c", 2, 2, 28), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 4, placed before the encoded server id in fetchProfile.
     */
    private static String text3() {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uabe3\uabba\uabb8\uab93\uab82\uab9d\uabfe\uabd9\uabc3\uab96", 12, 2, 14), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 5, placed before the encoded name in fetchProfile.
     */
    private static String text4() {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uaa6e\uaa2a\uaa3e\uaa1e\uaa1b\uaa79\uaa64\uaa5e\uaa44\uaa12", 14, 6, 28), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 6, the start of every fetchProfile URL.
     */
    private static String text5() {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uabd1\uabc6\uabdb\uabe8\uabe6\uabb4\uabd4\uabdb\uab93\uabbe\uaba5\uabb2\uab55\uab58\uab4c\uab6e\uab6e\uab72\uab0b\uab0f\uab15\uab72\uab24\uab29\uaad8\uaac8\uaaca\uaaf4\uaaa0\uaae6\uaa9f\uaa82\uaaf2\uaaa5\uaaae\uaa4f\uaa42\uaa43\uaa70\uaa7e\uaa2b\uaa12\uaa1b\uaa0b\uaa3d\uaa30\uaa34\ua9d8\ua9c9\ua9d0\ua9b6\ua9e6\ua9e2\ua98b\ua9a7\ua98d\ua9bf\ua9a3\ua9a5\ua953", 11, 3, 4), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 7, placed before the encoded client address when IP checks are on.
     */
    private static String text6() {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab63\uab25\uab27\uab63", 9, 6, 3), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 8, the message prefix before the status code in fetchProfile's IllegalStateException.
     */
    private static String text7() {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uaa24\uaa08\uaa1f\uaa22\uaa3f\uaa48\uaa1d\uaa78\uaa7c\uaa64\uaa96\uaa9a\uaaae\uaab1\uaa8d\uaac8\uaaec\uaaf5\uaae3\uab06\uab03\uab6f\uab2f\uab4e\uab4d\uab42\uab77\uab7d\uab84\uab9b\uabed\uab93\uabfd\uabf3\uabe5\uaba3", 14, 6, 8), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 9, the prefix that requestLookup joins directly with the encoded name.
     */
    private static String text8() {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uae51\uae41\uae55\uae6d\uae7a\uae3f\uae5e\uae42\uae39\uae24\uae29\uae92\uaec5\uaecb\uaefa\uaeed\uae95\uae90\uaecd\uaebc\uaea4\uaeaa\uaf1c\uaf5a\uaf69\uaf73\uaf70\uaf0d\uaf45\uaf16\uaf20\uaf21\uafdb\uafd8\uafc9\uaffc\uaffe\uafae\uaf98\uaf80\uafb2\uafb5\uafa7\uac4a\uac4d\uac46\uac60\uac27", 12, 3, 29), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 10, the map key read for the profile id.
     */
    private static String text9() {
        LinkageCell cell = LinkageCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab0c\uab00", 1, 4, 22), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 11, the map key read for the profile name.
     */
    private static String text10() {
        LinkageCell cell = LinkageCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab73\uab77\uab66\uab59", 11, 4, 21), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 12, the map key for the list of properties.
     */
    private static String text11() {
        LinkageCell cell = LinkageCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab87\uab86\uab9e\uab8e\uab9e\uab8a\uab91\uab8b\uab8b\uab9e", 3, 3, 19), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 13, the property field compared with text13().
     */
    private static String text12() {
        LinkageCell cell = LinkageCell.cells.get(13);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab23\uab2f\uab26\uab21", 3, 5, 1), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 14, the value a property must carry to be checked as a link.
     */
    private static String text13() {
        LinkageCell cell = LinkageCell.cells.get(14);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(14, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab25\uab3c\uab39\uab3d\uab04\uab0b\uab04\uab1a", 8, 5, 3), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 15, the property key for the token type.
     */
    private static String text14() {
        LinkageCell cell = LinkageCell.cells.get(15);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(15, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab08\uab1c\uab14\uab02\uab17", 3, 5, 11), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 16, the property key for the token payload.
     */
    private static String text15() {
        LinkageCell cell = LinkageCell.cells.get(16);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(16, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab72\uab61\uab74\uab74\uab44\uab58\uab42\uab4c\uab2c", 9, 6, 8), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 17, the first value stored in the ProfileLink.
     */
    private static String text16() {
        LinkageCell cell = LinkageCell.cells.get(17);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(17, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab1d\uab05\uab03\uab06\uab38\uab36\uab3a\uab25", 9, 4, 4), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 18, the last separator in toUuid, before the final 12 characters.
     */
    private static String text17() {
        LinkageCell cell = LinkageCell.cells.get(18);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab66", 14, 3, 2), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 19, the third separator in toUuid.
     */
    private static String text18() {
        LinkageCell cell = LinkageCell.cells.get(19);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(19, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab62", 8, 6, 6), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 20, the second separator in toUuid.
     */
    private static String text19() {
        LinkageCell cell = LinkageCell.cells.get(20);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(20, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab69", 6, 3, 13), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 21, the first separator in toUuid, after the first 8 characters.
     */
    private static String text20() {
        LinkageCell cell = LinkageCell.cells.get(21);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(21, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "_", noArgsType(), "\uab73", 2, 5, 23), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }
}

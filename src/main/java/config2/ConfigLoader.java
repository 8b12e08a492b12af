/*
 * Builds one ServerSettings value by reading five YAML files from the data directory into
 * string-keyed maps and laying each value found over the defaults from ServerSettings.load. Every
 * file name and key path comes from a textN() method. On its first call, that method runs
 * bootstrap through a method handle to XOR-transform a string, then stores the resulting constant
 * call site in the shared CallSiteCache array so later calls reuse it. The typed getters walk a
 * separated path through nested maps, first in the map passed in and then in the static
 * fallbackConfig, which loadSettings sets to the main file's map before any getter runs. Missing
 * keys keep the default, and so do unparsable numbers and enum names and non-list values where a
 * list is expected.
 */
package config2;

import auth.policy.LoginPolicy;

import app.settings.ServerSettings;

import app.settings.bruteforce.BruteForceSettings;

import captcha.CaptchaSettings;

import app.ui.DialogSettings;

import app.notify.WebhookSettings;

import app.time.DurationParser;

import app.mail.MailSettings;

import app.auth.TwoFactorSettings;

import keys.KeySource;

import crypto.EncryptionConfig;

import hashing.HashingSettings;

import limbo.LimboMode;

import proxy.ProxyConfig;

import premium.PremiumMode;

import auth3.AuthSettings;

import resolver.UnavailablePolicy;

import privacy.PrivacySettings;

import protection.ProtectionSettings;

import session.SessionSettings;

import spawn.SpawnSettings;

import database.DatabaseSettings;

import storage.DatabaseType;

import config.ChannelSettings;

import naming.BedrockNameConfig;

import hash.HashAlgorithm;

import java.io.IOException;
import java.io.Reader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.yaml.snakeyaml.Yaml;

/**
 * Loads {@link ServerSettings} from the YAML files in the data directory.
 * <p>
 * Every value falls back to the corresponding default when its key is missing or cannot be
 * interpreted.
 */
public final class ConfigLoader {

  /**
   * Root against which the five file names, and the configured key file and SQLite file names, are
   * resolved.
   */
  private final Path dataDirectory;

  private static int startNanos = (int) System.nanoTime();

  // Key used to decode the embedded strings
  private static int xorKey = 6180 + 30073 ^ 0xc2cc5d83 ^ ConfigLoader.class.getName().hashCode();

  /**
   * Only stores the directory and reads nothing. A missing directory shows up later in
   * loadSettings, and only as empty maps, because readYamlFile skips anything that is not a
   * regular file.
   */
  public ConfigLoader(Path dataDirectory) {
    this.dataDirectory = dataDirectory;
  }

  /**
   * Loads all settings and returns them as a {@link ServerSettings} instance.
   *
   * @return the fully populated settings
   * @throws IOException if a configuration file exists but cannot be read
   */
  public ServerSettings loadSettings() throws IOException {
    // These defaults feed every fallback below, so each section keeps its default values wherever
    // the files say nothing.
    ServerSettings defaults = ServerSettings.load(dataDirectory);

    // The main file is read first so that it can be published as fallbackConfig before any getter
    // runs. Lookups in the other four maps then fall back to this map for any path they lack.
    Map<String, Object> config = readYamlFile(dataDirectory.resolve(text0()));
    // This field is static and is overwritten on every call. With several loaders, the main map
    // from the most recent call is the one that all later lookups consult.
    fallbackConfig = config;
    // Each remaining file gives an empty map when it is absent. Its sections are then filled from
    // the main file through the fallback, or else from the defaults.
    Map<String, Object> storage = readYamlFile(dataDirectory.resolve(text1()));
    Map<String, Object> security = readYamlFile(dataDirectory.resolve(text2()));
    Map<String, Object> premium = readYamlFile(dataDirectory.resolve(text3()));
    Map<String, Object> crossproxy = readYamlFile(dataDirectory.resolve(text4()));
    // Keeps insertion order. The two copy steps below write into it, so a later entry replaces an
    // earlier one under the same key.
    Map<String, Object> limboSection = new LinkedHashMap<>();

    // Keys from the cross-proxy file's sub-map go in first, turned into strings. A missing key or
    // a value that is not a map adds nothing.
    if (crossproxy.get(text5()) instanceof Map<?, ?> nested) {
      nested.forEach((k, v) -> limboSection.put(String.valueOf(k), v));
    }
    // Entries from the main config go in second, so they replace any cross-proxy entry under the
    // same key. A key set in both files ends up with the main config's value.
    if (config.get(text6()) instanceof Map<?, ?> nested) {
      nested.forEach((k, v) -> limboSection.put(String.valueOf(k), v));
    }

    // Nest the merged section under a single top-level key for path lookups
    Map<String, Object> limboConfig = Map.of(text7(), limboSection);

    // --- authentication ---
    LoginPolicy d = defaults.authentication();
    // Each argument reads one path from the main config and keeps the matching default accessor as
    // its fallback. The argument order must match the LoginPolicy constructor, which is the only
    // link between a path and a field. Only the forbidden-password list comes from the security
    // map, lower-cased.
    LoginPolicy authentication =
        new LoginPolicy(
            getDuration(config, text8(), d.loginTimeout()),
            getDuration(config, text9(), d.registrationTimeout()),
            getInt(config, text10(), d.minimumPasswordLength()),
            getInt(config, text11(), d.maximumPasswordLength()),
            getInt(config, text12(), d.maximumAttempts()),
            getBoolean(config, text13(), d.requirePasswordConfirmation()),
            getBoolean(config, text14(), d.blockPasswordEqualToName()),
            getInt(config, text15(), d.maximumRegistrationsPerIp()),
            getDuration(config, text16(), d.commandCooldown()),
            getStringSet(security, text17(), d.forbiddenPasswords()));

    // --- hashing ---
    HashingSettings hh = defaults.hashing();
    // Hashing values come from the security map. The algorithm name is upper-cased before
    // matching, so a name that matches no constant keeps hh.algorithm().
    HashingSettings hs =
        new HashingSettings(
            getEnum(security, text18(), HashAlgorithm.class, hh.algorithm()),
            getInt(security, text19(), hh.memoryKiB()),
            getInt(security, text20(), hh.iterations()),
            getInt(security, text21(), hh.parallelism()),
            getBoolean(security, text22(), hh.automaticRehash()));

    // --- sessions ---
    SessionSettings mavenSessions = defaults.sessions();
    // All six session values are read from the main config map. Their fallbacks come from the
    // session defaults held in mavenSessions.
    SessionSettings sessions =
        new SessionSettings(
            getBoolean(config, text23(), mavenSessions.enabled()),
            getDuration(config, text24(), mavenSessions.duration()),
            getBoolean(config, text25(), mavenSessions.bindIp()),
            getBoolean(config, text26(), mavenSessions.bindAccountType()),
            getBoolean(config, text27(), mavenSessions.invalidateOnPasswordChange()),
            getInt(config, text28(), mavenSessions.maximumPerAccount()));

    // --- brute-force protection ---
    BruteForceSettings hr = defaults.bruteForce();
    // Each value is read from the security map, then from the main config under the same path, and
    // then from hr.
    BruteForceSettings bruteForce =
        new BruteForceSettings(
            getBoolean(security, text29(), hr.enabled()),
            getInt(security, text30(), hr.maximumAttempts()),
            getDuration(security, text31(), hr.attemptWindow()),
            getDuration(security, text32(), hr.initialLockout()),
            getDuration(security, text33(), hr.maximumLockout()),
            getBoolean(security, text34(), hr.exponentialBackoff()),
            getString(security, text35(), hr.notifyPermission()));

    // --- premium ---
    AuthSettings au = defaults.premium();
    // Every premium value uses the premium map. Both enum fields accept any letter case, because
    // getEnum upper-cases the text before matching constant names.
    AuthSettings premium0 =
        new AuthSettings(
            getEnum(premium, text36(), PremiumMode.class, au.mode()),
            getBoolean(premium, text37(), au.resolverEnabled()),
            getBoolean(premium, text38(), au.protectPremiumNames()),
            getBoolean(premium, text39(), au.autoLogin()),
            getDuration(premium, text40(), au.positiveCache()),
            getDuration(premium, text41(), au.negativeCache()),
            getDuration(premium, text42(), au.resolverTimeout()),
            getBoolean(premium, text43(), au.verifyClientIp()),
            getEnum(premium, text44(), UnavailablePolicy.class, au.unavailablePolicy()),
            getString(premium, text45(), au.offlineNamePrefix()),
            getString(premium, text46(), au.offlineNameSuffix()));

    // --- limbo ---
    ProxyConfig lm = defaults.limbo();
    // Lookups run against the one-key wrapper, so only paths whose first segment is the wrapper
    // key can reach the merged section. Any other path goes to fallbackConfig with the whole path
    // unchanged.
    ProxyConfig limbo0 =
        new ProxyConfig(
            getBoolean(limboConfig, text47(), lm.enabled()),
            getEnum(limboConfig, text48(), LimboMode.class, lm.mode()),
            getString(limboConfig, text49(), lm.authServer()),
            getString(limboConfig, text50(), lm.fallbackServer()),
            getDuration(limboConfig, text51(), lm.timeout()),
            getBoolean(limboConfig, text52(), lm.restoreOriginalDestination()));

    // --- sync ---
    ChannelSettings df = defaults.sync();
    // The channel values are read from the cross-proxy map directly, not from the merged limbo
    // section.
    ChannelSettings sync0 =
        new ChannelSettings(
            getString(crossproxy, text53(), df.channel()),
            getString(crossproxy, text54(), df.backendName()),
            getDuration(crossproxy, text55(), df.maximumAge()));

    // --- encryption ---
    EncryptionConfig ef = defaults.encryption();
    // The key file is configured as a name resolved under the data directory. Only the file name
    // of the default path is kept, so a default in another directory is moved under dataDirectory.
    // Path.resolve returns an absolute configured value unchanged. The last three strings have no
    // default of their own and become empty strings when absent.
    EncryptionConfig encryption0 =
        new EncryptionConfig(
            getBoolean(security, text56(), ef.enabled()),
            getEnum(security, text57(), KeySource.class, ef.keySource()),
            dataDirectory.resolve(
                getString(security, text58(), ef.keyFile().getFileName().toString())),
            getString(security, text59(), ef.activeKeyId()),
            getBoolean(security, text60(), ef.strictIdentifierEncryption()),
            getString(security, text61(), ""),
            getString(security, text62(), ""),
            getString(security, text63(), ""));

    // --- storage ---
    DatabaseSettings dh = defaults.storage();
    // Storage values are read from the storage map. The SQLite file is handled like the key file
    // above: a name or relative path resolved under the data directory, with only the default's
    // file name reused.
    DatabaseSettings st0 =
        new DatabaseSettings(
            getEnum(storage, text64(), DatabaseType.class, dh.type()),
            dataDirectory.resolve(
                getString(storage, text65(), dh.sqliteFile().getFileName().toString())),
            getBoolean(storage, text66(), dh.sqliteWal()),
            getDuration(storage, text67(), dh.sqliteBusyTimeout()),
            getString(storage, text68(), dh.host()),
            getInt(storage, text69(), dh.port()),
            getString(storage, text70(), dh.database()),
            getString(storage, text71(), dh.username()),
            getString(storage, text72(), dh.password()),
            getBoolean(storage, text73(), dh.tls()),
            getBoolean(storage, text74(), dh.verifyServerCertificate()),
            getInt(storage, text75(), dh.maximumPoolSize()),
            getDuration(storage, text76(), dh.connectionTimeout()));

    // --- privacy ---
    PrivacySettings dj = defaults.privacy();
    // The privacy flags and the retention day count all come from the main config map.
    PrivacySettings pv =
        new PrivacySettings(
            getBoolean(config, text77(), dj.storeRawIp()),
            getBoolean(config, text78(), dj.encryptIdentifiers()),
            getInt(config, text79(), dj.auditRetentionDays()));

    // --- username appender ---
    BedrockNameConfig dk = defaults.usernameAppender();
    // The five appender values come from the main config and fall back to dk's accessors.
    BedrockNameConfig unc =
        new BedrockNameConfig(
            getBoolean(config, text80(), dk.enabled()),
            getString(config, text81(), dk.bedrockPrefix()),
            getString(config, text82(), dk.bedrockSuffix()),
            getBoolean(config, text83(), dk.stripForDatabase()),
            getBoolean(config, text84(), dk.caseInsensitive()));

    // --- discord ---
    WebhookSettings dl = defaults.discord();
    // All webhook fields come from the security map, falling back to the main config and then to
    // dl.
    WebhookSettings dwc =
        new WebhookSettings(
            getBoolean(security, text85(), dl.enabled()),
            getString(security, text86(), dl.webhookUrl()),
            getString(security, text87(), dl.username()),
            getString(security, text88(), dl.avatarUrl()),
            getBoolean(security, text89(), dl.notifyLogins()),
            getBoolean(security, text90(), dl.notify2fa()),
            getBoolean(security, text91(), dl.notifyAdmin()));

    // --- email ---
    MailSettings dm = defaults.email();
    // Mail values come from the security map. The port is read with getInt, so both 587 and "587"
    // give 587.
    MailSettings em =
        new MailSettings(
            getBoolean(security, text92(), dm.enabled()),
            getString(security, text93(), dm.host()),
            getInt(security, text94(), dm.port()),
            getString(security, text95(), dm.username()),
            getString(security, text96(), dm.password()),
            getString(security, text97(), dm.fromAddress()),
            getBoolean(security, text98(), dm.tls()));

    // --- protection ---
    ProtectionSettings dn = defaults.protection();
    // Eight flags are read from the main config, in the positional order the ProtectionSettings
    // constructor expects.
    ProtectionSettings prot =
        new ProtectionSettings(
            getBoolean(config, text99(), dn.blockMovement()),
            getBoolean(config, text100(), dn.blockChat()),
            getBoolean(config, text101(), dn.blockCommands()),
            getBoolean(config, text102(), dn.blockInteractions()),
            getBoolean(config, text103(), dn.blockDamage()),
            getBoolean(config, text104(), dn.blockInventories()),
            getBoolean(config, text105(), dn.hideOtherPlayers()),
            getBoolean(config, text106(), dn.preventOtherLocation()));

    // --- captcha ---
    CaptchaSettings dc = defaults.captcha();
    // The captcha switch, sizes and triggers are all read from the main config map.
    CaptchaSettings captcha0 =
        new CaptchaSettings(
            getBoolean(config, text107(), dc.enabled()),
            getInt(config, text108(), dc.length()),
            getInt(config, text109(), dc.maximumAttempts()),
            getBoolean(config, text110(), dc.onRegister()),
            getInt(config, text111(), dc.onFailedAttempts()));

    // --- dialog ---
    DialogSettings do2 = defaults.dialog();
    // The dialog flags and the two widths come from the main config map.
    DialogSettings dialog0 =
        new DialogSettings(
            getBoolean(config, text112(), do2.enabled()),
            getBoolean(config, text113(), do2.canCloseWithEscape()),
            getBoolean(config, text114(), do2.solidBackground()),
            getInt(config, text115(), do2.inputWidth()),
            getInt(config, text116(), do2.buttonWidth()));

    // --- spawn ---
    SpawnSettings dp = defaults.spawn();
    // Four spawn flags come from the main config map.
    SpawnSettings spawn0 =
        new SpawnSettings(
            getBoolean(config, text117(), dp.enabled()),
            getBoolean(config, text118(), dp.teleportUnauthedToSpawn()),
            getBoolean(config, text119(), dp.restorePreviousLocation()),
            getBoolean(config, text120(), dp.teleportToLobbyOnLogin()));

    // --- emailTwoFactor ---
    TwoFactorSettings do3 = defaults.emailTwoFactor();
    // From host onward, each field tries two paths: the outer path wins when present, then the
    // inner path, then the default. With only the inner host path set, the outer getString
    // receives that value as its fallback and returns it. The inner call always runs, because Java
    // evaluates arguments first.
    TwoFactorSettings emailTwoFactor0 =
        new TwoFactorSettings(
            getBoolean(config, text121(), do3.enabled()),
            getBoolean(config, text122(), do3.allow2faDisableByPlayer()),
            getDuration(config, text123(), do3.codeExpiration()),
            getInt(config, text124(), do3.maxFailedAttempts()),
            getDuration(config, text125(), do3.resendCooldown()),
            getInt(config, text126(), do3.maxResendsPerSession()),
            getString(config, text127(), getString(config, text128(), do3.host())),
            getInt(config, text129(), getInt(config, text130(), do3.port())),
            getString(config, text131(), getString(config, text132(), do3.username())),
            getString(config, text133(), getString(config, text134(), do3.password())),
            getString(config, text135(), getString(config, text136(), do3.fromAddress())),
            getString(config, text137(), getString(config, text138(), do3.fromName())),
            getBoolean(config, text139(), getBoolean(config, text140(), do3.ssl())),
            getBoolean(config, text141(), getBoolean(config, text142(), do3.starttls())));

    // The language, debug and network-mode values come from the main config. The sections then
    // follow in the ServerSettings constructor's positional order, which differs from the order
    // they were built in. The two booleans, debug and networkMode, are told apart only by
    // position.
    return new ServerSettings(
        getString(config, text143(), defaults.language()),
        getBoolean(config, text144(), defaults.debug()),
        getBoolean(config, text145(), defaults.networkMode()),
        authentication,
        hs,
        sessions,
        bruteForce,
        prot,
        premium0,
        limbo0,
        sync0,
        encryption0,
        st0,
        pv,
        unc,
        dwc,
        em,
        emailTwoFactor0,
        captcha0,
        dialog0,
        spawn0);
  }

  /**
   * Reads a YAML file into a map keyed by the string form of its top-level keys. Missing files and
   * files whose root is not a map produce an empty map.
   */
  private Map<String, Object> readYamlFile(Path file) throws IOException {
    // Missing paths and directories both fail this check and give an immutable empty map instead
    // of an error.
    if (!Files.isRegularFile(file)) {
      return Map.of();
    }
    // Try-with-resources closes the reader even when parsing throws. Read failures propagate as
    // IOException and parse failures as the parser's unchecked exceptions.
    try (Reader reader = Files.newBufferedReader(file)) {
      // A new Yaml instance is made per call. An empty document loads as null and so falls through
      // to the empty-map branch below.
      Object root = new Yaml().load(reader);
      // Only a mapping at the root is used; a list or scalar root gives an empty map.
      if (root instanceof Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        // Only top-level keys are turned into strings, so a YAML key 25 becomes "25". Nested maps
        // keep their original key types, and lookupPath's String keys never match their non-string
        // keys.
        map.forEach((k, v) -> result.put(String.valueOf(k), v));
        return result;
      }
      return Map.of();
    }
  }

  // --- value helpers ---------------------------------------------------------

  private static Map<String, Object> fallbackConfig =
      Map.of(); // consulted when a key is missing from the map being read

  /**
   * Returns the value at path in config or, if that is null, the value at the same path in
   * fallbackConfig. The identity check skips the second lookup when config is the main map itself.
   * A key set to an explicit YAML null counts as absent and also falls through.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object lookupWithFallback(Map<String, Object> config, String path) {
    Object value = lookupPath(config, path);
    if (value != null) return value;
    // fallbackConfig starts as an empty map, so any lookup made before loadSettings sets it finds
    // nothing in the second step.
    if (fallbackConfig != null && config != fallbackConfig) {
      return lookupPath(fallbackConfig, path);
    }
    return null;
  }

  /**
   * Walks one key per path segment and descends only while the current value is a map. Reaching a
   * scalar before the last segment gives null, for example a two-segment path whose first segment
   * holds a string.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object lookupPath(Map<String, Object> config, String path) {
    if (config == null) return null;
    Object current = config;
    // String.split treats the separator as a regular expression and drops trailing empty parts. An
    // empty path yields one empty segment.
    for (String key : path.split(text146())) {
      // A non-map value in the middle ends the walk with null. The final value may be of any type,
      // including a map or a list.
      if (!(current instanceof Map<?, ?> map)) return null;
      // The unchecked cast only lets get be called with a String key; it changes nothing at run
      // time.
      @SuppressWarnings("unchecked")
      Map<String, Object> typedMap = (Map<String, Object>) map;
      current = typedMap.get(key);
    }
    return current;
  }

  /**
   * Any non-null value becomes text through String.valueOf, so numbers, booleans, lists and maps
   * all yield strings. Only absence gives the fallback, which may itself be null, as getDuration
   * and getEnum pass.
   */
  private static String getString(Map<String, Object> config, String path, String fallback) {
    Object value = lookupWithFallback(config, path);
    return value == null ? fallback : String.valueOf(value);
  }

  /**
   * A YAML boolean is used directly. Any other value is true only if its text equals true ignoring
   * case, so 1 or "on" read as false rather than as the fallback.
   */
  private static boolean getBoolean(Map<String, Object> config, String path, boolean fallback) {
    Object value = lookupWithFallback(config, path);
    if (value instanceof Boolean bool) {
      return bool;
    }
    return value == null ? fallback : Boolean.parseBoolean(String.valueOf(value));
  }

  /**
   * Numbers are narrowed with intValue, so 2.9 becomes 2 and a long outside the int range wraps.
   * Strings are parsed in base ten, and any that fail, such as "12a" or "3.5", give the fallback.
   */
  private static int getInt(Map<String, Object> config, String path, int fallback) {
    Object value = lookupWithFallback(config, path);
    if (value instanceof Number number) {
      return number.intValue();
    }
    if (value == null) {
      return fallback;
    }
    try {
      return Integer.parseInt(String.valueOf(value));
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  /**
   * Passes the raw text, or null when the path is absent, to DurationParser together with the
   * fallback. How units and malformed text are handled is up to that parser.
   */
  private static Duration getDuration(
      Map<String, Object> config, String path, Duration fallback) {
    return DurationParser.parseDuration(getString(config, path, null), fallback);
  }

  /** Gets a lower-cased set of strings from a YAML string-list value. */
  @SuppressWarnings("unchecked")
  private static Set<String> getStringSet(
      Map<String, Object> config, String path, Set<String> fallback) {
    // Only an Iterable such as a YAML sequence is accepted. A single scalar string is not treated
    // as a one-item list and yields the fallback.
    Object value = lookupWithFallback(config, path);
    if (value instanceof Iterable<?> iterable) {
      Set<String> identifiers = new LinkedHashSet<>();
      // Entries are lower-cased with Locale.ROOT, so the result does not depend on the server
      // locale. Entries differing only in case collapse into one, and null items become the text
      // "null" rather than null.
      iterable.forEach(entry -> identifiers.add(String.valueOf(entry).toLowerCase(Locale.ROOT)));
      // Set.copyOf makes the result unmodifiable. Its iteration order is unspecified, so the order
      // kept by the LinkedHashSet is not carried over.
      return Set.copyOf(identifiers);
    }
    return fallback;
  }

  /**
   * Upper-cases the text with Locale.ROOT and matches it exactly against constant names, so "fast"
   * would find a constant FAST. Anything else, including text with surrounding spaces, keeps the
   * fallback.
   */
  @SuppressWarnings("unchecked")
  private static <E extends Enum<E>> E getEnum(
      Map<String, Object> config, String path, Class<E> type, E fallback) {
    String name = getString(config, path, null);
    if (name == null) {
      return fallback;
    }
    try {
      return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException ex) {
      return fallback;
    }
  }

  /**
   * Undoes a per-character XOR mask for one string and wraps the result in a ConstantCallSite
   * whose target has type ()String, which is the type that CallSiteCache.site checks. The mask at
   * each position combines xorKey, the position times multiplier, the position shifted right by
   * shift, and the length times factor.
   */
  private static CallSite bootstrap(
      MethodHandles.Lookup lookup,
      String name,
      MethodType type,
      String encoded,
      int multiplier,
      int shift,
      int factor) {
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    // Computed once per string, so strings of different lengths get different masks at the same
    // position.
    int lengthKey = length * factor;
    for (int index = 0; index < length; index++) {
      // Java applies * and >> before ^, so for index 9, multiplier 5 and shift 3 the mask is
      // xorKey ^ 45 ^ 1 ^ lengthKey. The compound ^= on a char keeps only the low 16 bits.
      chars[index] ^= xorKey ^ index * multiplier ^ index >> shift ^ lengthKey;
    }
    String decoded = new String(chars);
    // A constant handle takes no arguments and returns this same String instance on every
    // invocation.
    return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
  }

  /**
   * Returns the main config file name. The first call builds the call site with multiplier 8,
   * shift 3 and factor 24 and caches it in cell 0; every later call only invokes the cached
   * target.
   */
  private static String text0() {
    CallSiteCache key = CallSiteCache.cells.get(0);
    // Two threads can both see null and both run bootstrap. keep lets only the first store succeed
    // and hands both threads the stored entry.
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                0,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 3, 24),
                null);
      } catch (LinkageError error) {
        // A failure is cached as well, so later calls rethrow the same LinkageError from get
        // instead of retrying the build.
        key = CallSiteCache.keep(0, null, error);
      }
    }
    try {
      // The (String) cast gives the invokeExact call the type ()String, which must equal the
      // target's type or the call throws WrongMethodTypeException.
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      // pass rethrows any Throwable unchanged, checked or not, without this method having to
      // declare it.
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Looks up bootstrap once and caches its handle in cell 1. That is why the cell for textN is N+1
   * for every method except text0.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCache key = CallSiteCache.cells.get(1);
    if (key == null) {
      try {
        // The type from bootstrapType must match the declared parameters of bootstrap exactly, or
        // findStatic fails.
        key = CallSiteCache.keep(1, MethodHandles.lookup()
            .findStatic(ConfigLoader.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures are turned into the matching LinkageError by failure, so they can be
        // cached and rethrown like other linkage errors.
        key = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
      } catch (LinkageError error) {
        key = CallSiteCache.keep(1, null, error);
      }
    }
    // Throws the cached LinkageError when the lookup failed. Callers inside textN catch it and
    // cache it again in their own cell.
    return (MethodHandle) key.get();
  }

  /**
   * Return type CallSite, then Lookup, String, MethodType, String and three ints, in the same
   * order as the parameters of bootstrap.
   */
  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class });
  }

  /**
   * The type ()String is both passed to bootstrap as the call-site type and compared by site
   * against the type of the target that bootstrap builds.
   */
  private static MethodType noArgStringType() {
    return MethodType.methodType(String.class, new Class[] {});
  }

  /**
   * Storage file name, cached in cell 2 with multiplier 5, shift 6 and factor 9. It follows the
   * same build-once and cache-failure steps as text0.
   */
  private static String text1() {
    CallSiteCache key = CallSiteCache.cells.get(2);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                2,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 6, 9),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security file name, cell 3. With multiplier 1 and shift 1, the position part of the mask at
   * index 4 is 4 ^ 2 = 6, before xorKey and the length term are applied.
   */
  private static String text2() {
    CallSiteCache key = CallSiteCache.cells.get(3);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                3,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 1, 17),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium file name, cell 4. That map feeds every AuthSettings field; when the file is missing,
   * those paths are looked up in the main config instead.
   */
  private static String text3() {
    CallSiteCache key = CallSiteCache.cells.get(4);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                4,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 2, 3),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Cross-proxy file name, cell 5. That map supplies the sync channel fields and one of the two
   * sub-maps merged into the limbo section.
   */
  private static String text4() {
    CallSiteCache key = CallSiteCache.cells.get(5);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                5,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 3, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Key in the cross-proxy map whose sub-map is copied into the limbo section first, so
   * main-config entries can replace it. Cell 6, multiplier 5, shift 5, factor 27.
   */
  private static String text5() {
    CallSiteCache key = CallSiteCache.cells.get(6);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                6,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 5, 27),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Key in the main config whose sub-map is merged second and wins on clashing keys. Cell 7, built
   * with multiplier 5, shift 5 and factor 30.
   */
  private static String text6() {
    CallSiteCache key = CallSiteCache.cells.get(7);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                7,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 5, 30),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * The only top-level key of the wrapper around the merged limbo section. Limbo paths resolve
   * inside the section only if their first segment equals this text. Cell 8.
   */
  private static String text7() {
    CallSiteCache key = CallSiteCache.cells.get(8);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                8,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 1, 7),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path whose value overrides loginTimeout(); the raw text goes to DurationParser.
   * Cell 9, parameters 13, 4 and 4.
   */
  private static String text8() {
    CallSiteCache key = CallSiteCache.cells.get(9);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                9,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 4, 4),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the registration timeout, cell 10. When it is absent,
   * d.registrationTimeout() is handed to the parser as the fallback.
   */
  private static String text9() {
    CallSiteCache key = CallSiteCache.cells.get(10);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                10,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 3, 2),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the minimum password length, cell 11. A YAML value such as 6.0 is narrowed to 6 by
   * getInt.
   */
  private static String text10() {
    CallSiteCache key = CallSiteCache.cells.get(11);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                11,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 1, 5),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the maximum password length, cell 12. It is read independently of the minimum, with
   * multiplier 1, shift 1 and factor 25.
   */
  private static String text11() {
    CallSiteCache key = CallSiteCache.cells.get(12);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                12,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 1, 25),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the login attempt limit in the main config, cell 13, multiplier 4, shift 5, factor
   * 17.
   */
  private static String text12() {
    CallSiteCache key = CallSiteCache.cells.get(13);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                13,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 5, 17),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the password confirmation flag, cell 14. Only a true boolean, or text equal to true
   * ignoring case, enables it.
   */
  private static String text13() {
    CallSiteCache key = CallSiteCache.cells.get(14);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                14,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 6, 16),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for blocking a password equal to the player name, cell 15. A YAML boolean there is used
   * as it is.
   */
  private static String text14() {
    CallSiteCache key = CallSiteCache.cells.get(15);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                15,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 1, 10),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the per-IP registration limit, cell 16. Text that does not parse keeps
   * d.maximumRegistrationsPerIp().
   */
  private static String text15() {
    CallSiteCache key = CallSiteCache.cells.get(16);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                16,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 5, 2),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the command cooldown duration in the main config, cell 17, multiplier 12, shift 3,
   * factor 10.
   */
  private static String text16() {
    CallSiteCache key = CallSiteCache.cells.get(17);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                17,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 3, 10),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security-map path of the forbidden-password list, cell 18. The value must be a YAML sequence
   * to replace the default set.
   */
  private static String text17() {
    CallSiteCache key = CallSiteCache.cells.get(18);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                18,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 1, 22),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(18, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the hashing algorithm name, cell 19. The text is upper-cased before it is
   * matched against HashAlgorithm constants.
   */
  private static String text18() {
    CallSiteCache key = CallSiteCache.cells.get(19);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                19,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 3, 22),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(19, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the hash memory size in KiB, cell 20. A long beyond the int range wraps
   * through intValue.
   */
  private static String text19() {
    CallSiteCache key = CallSiteCache.cells.get(20);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                20,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 4, 7),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the hash iteration count, cell 21, built with multiplier 14, shift 5 and
   * factor 21.
   */
  private static String text20() {
    CallSiteCache key = CallSiteCache.cells.get(21);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                21,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 5, 21),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for hash parallelism, cell 22. When the security file lacks it, the main config
   * is searched with the same path.
   */
  private static String text21() {
    CallSiteCache key = CallSiteCache.cells.get(22);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                22,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 6, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(22, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the automatic rehash flag, cell 23. With multiplier 2 and shift 2, the
   * position part at index 8 is 16 ^ 2 = 18.
   */
  private static String text22() {
    CallSiteCache key = CallSiteCache.cells.get(23);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                23,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 2, 8),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(23, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for enabling sessions, cell 24. It is the first of six session fields, all
   * read from the same map.
   */
  private static String text23() {
    CallSiteCache key = CallSiteCache.cells.get(24);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                24,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 1, 13),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(24, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the session lifetime duration, cell 25, multiplier 6, shift 1, factor 14.
   */
  private static String text24() {
    CallSiteCache key = CallSiteCache.cells.get(25);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                25,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 1, 14),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(25, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for binding sessions to the IP, cell 26. At index 3, 3 * 8 and 3 >> 6 give 24 ^ 0 = 24 as
   * the position part.
   */
  private static String text25() {
    CallSiteCache key = CallSiteCache.cells.get(26);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                26,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 6, 14),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(26, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for binding sessions to the account type, cell 27. With factor 15, a string of length 10
   * XORs 150 into the mask at every position.
   */
  private static String text26() {
    CallSiteCache key = CallSiteCache.cells.get(27);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                27,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 6, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(27, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for ending sessions after a password change, cell 28. Factor 1 makes the length term
   * equal to the length itself.
   */
  private static String text27() {
    CallSiteCache key = CallSiteCache.cells.get(28);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                28,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 5, 1),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(28, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the per-account session limit, cell 29, multiplier 9, shift 3, factor 25.
   */
  private static String text28() {
    CallSiteCache key = CallSiteCache.cells.get(29);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                29,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 3, 25),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(29, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for turning brute-force protection on, cell 30. It is the first of seven fields
   * taken from the security map.
   */
  private static String text29() {
    CallSiteCache key = CallSiteCache.cells.get(30);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                30,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 6, 17),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(30, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the brute-force attempt limit, cell 31. It is read separately from the login
   * attempt limit in the main config.
   */
  private static String text30() {
    CallSiteCache key = CallSiteCache.cells.get(31);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                31,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 1, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(31, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the attempt window duration, cell 32, multiplier 8, shift 5, factor 5.
   */
  private static String text31() {
    CallSiteCache key = CallSiteCache.cells.get(32);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                32,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 5, 5),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(32, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the first lockout duration, cell 33. For index 7, the position part is 14 ^
   * 0 = 14.
   */
  private static String text32() {
    CallSiteCache key = CallSiteCache.cells.get(33);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                33,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 5, 10),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(33, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the lockout ceiling, cell 34. It is parsed independently of the initial
   * lockout, with parameters 7, 4 and 23.
   */
  private static String text33() {
    CallSiteCache key = CallSiteCache.cells.get(34);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                34,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 4, 23),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(34, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the exponential backoff flag, cell 35, multiplier 10, shift 2, factor 11.
   */
  private static String text34() {
    CallSiteCache key = CallSiteCache.cells.get(35);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                35,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 2, 11),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(35, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the notify permission string, cell 36. Any scalar, even a number, is
   * returned as its text.
   */
  private static String text35() {
    CallSiteCache key = CallSiteCache.cells.get(36);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                36,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 4, 19),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(36, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium-map path for the PremiumMode name, cell 37. Letter case does not matter, and a name
   * matching no constant keeps au.mode().
   */
  private static String text36() {
    CallSiteCache key = CallSiteCache.cells.get(37);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                37,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 1, 28),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(37, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for the resolver switch, cell 38. With shift 4, the shifted term stays 0 for
   * positions 0 to 15.
   */
  private static String text37() {
    CallSiteCache key = CallSiteCache.cells.get(38);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                38,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 4, 1),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(38, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for protecting premium names, cell 39, multiplier 8, shift 1, factor 15.
   */
  private static String text38() {
    CallSiteCache key = CallSiteCache.cells.get(39);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                39,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 1, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(39, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for the auto-login flag, cell 40. Any text other than true, in whatever case,
   * reads as false.
   */
  private static String text39() {
    CallSiteCache key = CallSiteCache.cells.get(40);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                40,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 3, 13),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(40, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for how long positive resolver results are cached, cell 41. The value is a
   * duration handed to DurationParser.
   */
  private static String text40() {
    CallSiteCache key = CallSiteCache.cells.get(41);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                41,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 2, 6),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(41, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for the negative-result cache duration, cell 42. With multiplier 1 and shift 2,
   * index 5 gives 5 ^ 1 = 4.
   */
  private static String text41() {
    CallSiteCache key = CallSiteCache.cells.get(42);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                42,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 2, 3),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(42, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for the resolver timeout duration, cell 43, multiplier 6, shift 4, factor 25.
   */
  private static String text42() {
    CallSiteCache key = CallSiteCache.cells.get(43);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                43,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 4, 25),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(43, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for checking the client IP, cell 44. It falls back to the main config and then to
   * au.verifyClientIp().
   */
  private static String text43() {
    CallSiteCache key = CallSiteCache.cells.get(44);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                44,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 3, 7),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(44, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for the UnavailablePolicy name, cell 45. It is matched against constant names
   * after upper-casing.
   */
  private static String text44() {
    CallSiteCache key = CallSiteCache.cells.get(45);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                45,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 4, 16),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(45, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for the offline name prefix, cell 46. An explicit YAML null counts as absent and
   * keeps the default.
   */
  private static String text45() {
    CallSiteCache key = CallSiteCache.cells.get(46);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                46,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 3, 2),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(46, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Premium path for the offline name suffix, cell 47, multiplier 3, shift 3, factor 12.
   */
  private static String text46() {
    CallSiteCache key = CallSiteCache.cells.get(47);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                47,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 3, 12),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(47, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Limbo path for the enabled flag, cell 48. It is looked up in the wrapper map first, then in
   * the main config with the same full path.
   */
  private static String text47() {
    CallSiteCache key = CallSiteCache.cells.get(48);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                48,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 6, 18),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(48, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Limbo path for the LimboMode name, cell 49, multiplier 11, shift 3, factor 27.
   */
  private static String text48() {
    CallSiteCache key = CallSiteCache.cells.get(49);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                49,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 3, 27),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(49, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Limbo path for the auth server name, cell 50. Whichever of the two merged sub-maps wrote the
   * key last supplies the value.
   */
  private static String text49() {
    CallSiteCache key = CallSiteCache.cells.get(50);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                50,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 4, 20),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(50, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Limbo path for the fallback server name, cell 51. For index 6, the position part is 6 ^ 1 = 7.
   */
  private static String text50() {
    CallSiteCache key = CallSiteCache.cells.get(51);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                51,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 2, 5),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(51, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Limbo path for the timeout duration, cell 52, multiplier 11, shift 6, factor 4.
   */
  private static String text51() {
    CallSiteCache key = CallSiteCache.cells.get(52);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                52,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 6, 4),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(52, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Limbo path for restoring the original destination, cell 53. It is the last of the six limbo
   * fields.
   */
  private static String text52() {
    CallSiteCache key = CallSiteCache.cells.get(53);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                53,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 3, 18),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(53, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Cross-proxy path for the sync channel string, cell 54. It is read from that map directly, not
   * from the merged limbo section.
   */
  private static String text53() {
    CallSiteCache key = CallSiteCache.cells.get(54);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                54,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 1, 3),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(54, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Cross-proxy path for the backend name, cell 55, multiplier 6, shift 2, factor 29.
   */
  private static String text54() {
    CallSiteCache key = CallSiteCache.cells.get(55);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                55,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 2, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(55, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Cross-proxy path for the maximum age duration, cell 56. df.maximumAge() is passed to the
   * parser as the fallback.
   */
  private static String text55() {
    CallSiteCache key = CallSiteCache.cells.get(56);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                56,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 3, 19),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(56, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the encryption switch, cell 57. For index 10, the position part is 20 ^ 0 =
   * 20.
   */
  private static String text56() {
    CallSiteCache key = CallSiteCache.cells.get(57);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                57,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 4, 21),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(57, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the KeySource name, cell 58, multiplier 6, shift 2, factor 8.
   */
  private static String text57() {
    CallSiteCache key = CallSiteCache.cells.get(58);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                58,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 2, 8),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(58, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the key file location, cell 59. Its text is resolved under the data
   * directory.
   */
  private static String text58() {
    CallSiteCache key = CallSiteCache.cells.get(59);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                59,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 4, 18),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(59, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the active key id string, cell 60. Factor 2 doubles the length to form the
   * length term.
   */
  private static String text59() {
    CallSiteCache key = CallSiteCache.cells.get(60);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                60,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 2, 2),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(60, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for strict identifier encryption, cell 61, multiplier 5, shift 4, factor 13.
   */
  private static String text60() {
    CallSiteCache key = CallSiteCache.cells.get(61);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                61,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 4, 13),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(61, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the first of three extra encryption strings, cell 62. When it is absent, the
   * empty string is used.
   */
  private static String text61() {
    CallSiteCache key = CallSiteCache.cells.get(62);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                62,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 6, 19),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(62, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the second extra encryption string, cell 63. At index 4, with multiplier 1
   * and shift 2, the position part is 4 ^ 1 = 5.
   */
  private static String text62() {
    CallSiteCache key = CallSiteCache.cells.get(63);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                63,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 2, 13),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(63, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the third extra encryption string, cell 64, multiplier 5, shift 1, factor 7.
   */
  private static String text63() {
    CallSiteCache key = CallSiteCache.cells.get(64);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                64,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 1, 7),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(64, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the DatabaseType name, cell 65, multiplier 8, shift 1, factor 1.
   */
  private static String text64() {
    CallSiteCache key = CallSiteCache.cells.get(65);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                65,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 1, 1),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(65, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the SQLite file name, cell 66. It is resolved under the data directory, like
   * the key file.
   */
  private static String text65() {
    CallSiteCache key = CallSiteCache.cells.get(66);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                66,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 1, 17),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(66, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the SQLite WAL flag, cell 67, multiplier 3, shift 5, factor 28.
   */
  private static String text66() {
    CallSiteCache key = CallSiteCache.cells.get(67);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                67,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 5, 28),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(67, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the SQLite busy timeout duration, cell 68. For index 2, the position part is
   * 22 ^ 1 = 23.
   */
  private static String text67() {
    CallSiteCache key = CallSiteCache.cells.get(68);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                68,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 1, 9),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(68, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the database host string, cell 69. If the storage map lacks it, the main
   * config is searched.
   */
  private static String text68() {
    CallSiteCache key = CallSiteCache.cells.get(69);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                69,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 4, 23),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(69, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the database port, cell 70. Both 5000 and "5000" read as 5000.
   */
  private static String text69() {
    CallSiteCache key = CallSiteCache.cells.get(70);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                70,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 1, 25),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(70, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the database name, cell 71, multiplier 3, shift 3, factor 29.
   */
  private static String text70() {
    CallSiteCache key = CallSiteCache.cells.get(71);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                71,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 3, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(71, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the database user name, cell 72. For index 4, the position part is 12 ^ 1 =
   * 13.
   */
  private static String text71() {
    CallSiteCache key = CallSiteCache.cells.get(72);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                72,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 2, 28),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(72, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the database password string, cell 73, multiplier 13, shift 5, factor 29.
   */
  private static String text72() {
    CallSiteCache key = CallSiteCache.cells.get(73);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                73,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 5, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(73, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the TLS flag, cell 74. A quoted "TRUE" also enables it, since parsing ignores
   * case.
   */
  private static String text73() {
    CallSiteCache key = CallSiteCache.cells.get(74);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                74,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 6, 23),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(74, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for verifying the server certificate, cell 75, multiplier 12, shift 2, factor 20.
   */
  private static String text74() {
    CallSiteCache key = CallSiteCache.cells.get(75);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                75,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 2, 20),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(75, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the pool size, cell 76. A non-numeric string keeps dh.maximumPoolSize().
   */
  private static String text75() {
    CallSiteCache key = CallSiteCache.cells.get(76);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                76,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 6, 22),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(76, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Storage path for the connection timeout duration, cell 77. It is the last storage field.
   */
  private static String text76() {
    CallSiteCache key = CallSiteCache.cells.get(77);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                77,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 1, 16),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(77, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for storing raw IPs, cell 78, multiplier 4, shift 1, factor 22.
   */
  private static String text77() {
    CallSiteCache key = CallSiteCache.cells.get(78);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                78,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 1, 22),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(78, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for encrypting identifiers, cell 79. With multiplier 14 and shift 1, index 3
   * gives 42 ^ 1 = 43.
   */
  private static String text78() {
    CallSiteCache key = CallSiteCache.cells.get(79);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                79,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 1, 1),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(79, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for audit retention in days, cell 80. It is read as an int, so 30.5 becomes
   * 30.
   */
  private static String text79() {
    CallSiteCache key = CallSiteCache.cells.get(80);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                80,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 5, 28),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(80, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for enabling the username appender, cell 81, multiplier 14, shift 1, factor
   * 11.
   */
  private static String text80() {
    CallSiteCache key = CallSiteCache.cells.get(81);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                81,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 1, 11),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(81, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the bedrockPrefix string, cell 82. A number stored there is returned as
   * its text.
   */
  private static String text81() {
    CallSiteCache key = CallSiteCache.cells.get(82);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                82,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 1, 9),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(82, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the bedrockSuffix string, cell 83, multiplier 3, shift 6, factor 14.
   */
  private static String text82() {
    CallSiteCache key = CallSiteCache.cells.get(83);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                83,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 6, 14),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(83, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the stripForDatabase flag, cell 84. For index 8, with multiplier 6 and shift 3, the
   * position part is 48 ^ 1 = 49.
   */
  private static String text83() {
    CallSiteCache key = CallSiteCache.cells.get(84);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                84,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 3, 13),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(84, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the caseInsensitive flag, cell 85. Its parameters 9, 3 and 25 repeat those of text28,
   * but each method keeps its own cell.
   */
  private static String text84() {
    CallSiteCache key = CallSiteCache.cells.get(85);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                85,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 3, 25),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(85, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for enabling webhook notices, cell 86, multiplier 10, shift 3, factor 20.
   */
  private static String text85() {
    CallSiteCache key = CallSiteCache.cells.get(86);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                86,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 3, 20),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(86, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the webhook URL string, cell 87. A YAML null there keeps dl.webhookUrl().
   */
  private static String text86() {
    CallSiteCache key = CallSiteCache.cells.get(87);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                87,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 2, 12),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(87, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the webhook user name, cell 88, multiplier 5, shift 4, factor 26.
   */
  private static String text87() {
    CallSiteCache key = CallSiteCache.cells.get(88);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                88,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 4, 26),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(88, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the avatar URL, cell 89. At index 4, with multiplier 4 and shift 1, the
   * position part is 16 ^ 2 = 18.
   */
  private static String text88() {
    CallSiteCache key = CallSiteCache.cells.get(89);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                89,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 1, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(89, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for login notices, cell 90, multiplier 10, shift 5, factor 20.
   */
  private static String text89() {
    CallSiteCache key = CallSiteCache.cells.get(90);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                90,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 5, 20),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(90, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for 2FA notices, cell 91. Shift 6 keeps the shifted term at 0 for the first 64
   * positions.
   */
  private static String text90() {
    CallSiteCache key = CallSiteCache.cells.get(91);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                91,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 6, 23),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(91, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for admin notices, cell 92. It is the last webhook field, with parameters 11, 3
   * and 7.
   */
  private static String text91() {
    CallSiteCache key = CallSiteCache.cells.get(92);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                92,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 3, 7),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(92, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the mail switch, cell 93, multiplier 2, shift 1, factor 16.
   */
  private static String text92() {
    CallSiteCache key = CallSiteCache.cells.get(93);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                93,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 1, 16),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(93, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the mail host string, cell 94. It is read separately from the two 2FA host
   * paths in the main config.
   */
  private static String text93() {
    CallSiteCache key = CallSiteCache.cells.get(94);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                94,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 4, 11),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(94, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the mail port, cell 95. A float such as 25.0 narrows to 25.
   */
  private static String text94() {
    CallSiteCache key = CallSiteCache.cells.get(95);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                95,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 6, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(95, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the mail user name, cell 96, multiplier 12, shift 6, factor 11.
   */
  private static String text95() {
    CallSiteCache key = CallSiteCache.cells.get(96);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                96,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 6, 11),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(96, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the mail password, cell 97. It is read with getString, so a numeric value
   * becomes its text form.
   */
  private static String text96() {
    CallSiteCache key = CallSiteCache.cells.get(97);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                97,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 4, 14),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(97, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the sender address, cell 98. For index 5, the position part is 20 ^ 1 = 21.
   */
  private static String text97() {
    CallSiteCache key = CallSiteCache.cells.get(98);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                98,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 2, 18),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(98, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Security path for the mail TLS flag, cell 99, multiplier 11, shift 5, factor 13.
   */
  private static String text98() {
    CallSiteCache key = CallSiteCache.cells.get(99);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                99,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 5, 13),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(99, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for blocking movement, cell 100. It is the first of eight protection flags.
   */
  private static String text99() {
    CallSiteCache key = CallSiteCache.cells.get(100);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                100,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 4, 19),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(100, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for blocking chat, cell 101, using multiplier 4, shift 1 and factor 22, the same values
   * as text77.
   */
  private static String text100() {
    CallSiteCache key = CallSiteCache.cells.get(101);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                101,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 1, 22),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(101, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for blocking commands, cell 102. Factor 30 makes the length term 30 times the length, for
   * example 300 for ten characters.
   */
  private static String text101() {
    CallSiteCache key = CallSiteCache.cells.get(102);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                102,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 4, 30),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(102, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for blocking interactions, cell 103, multiplier 6, shift 3, factor 21.
   */
  private static String text102() {
    CallSiteCache key = CallSiteCache.cells.get(103);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                103,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 3, 21),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(103, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for blocking damage, cell 104. For index 8, the position part is 104 ^ 1 = 105.
   */
  private static String text103() {
    CallSiteCache key = CallSiteCache.cells.get(104);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                104,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 3, 25),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(104, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for blocking inventories, cell 105, multiplier 9, shift 2, factor 16.
   */
  private static String text104() {
    CallSiteCache key = CallSiteCache.cells.get(105);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                105,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 2, 16),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(105, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for hiding other players, cell 106. A missing key leaves dn.hideOtherPlayers().
   */
  private static String text105() {
    CallSiteCache key = CallSiteCache.cells.get(106);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                106,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 3, 14),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(106, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the preventOtherLocation flag, cell 107. It is the last protection field.
   */
  private static String text106() {
    CallSiteCache key = CallSiteCache.cells.get(107);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                107,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 3, 8),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(107, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for enabling the captcha, cell 108, multiplier 11, shift 3, factor 17.
   */
  private static String text107() {
    CallSiteCache key = CallSiteCache.cells.get(108);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                108,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 3, 17),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(108, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the captcha length, cell 109. "5" and 5 both give 5.
   */
  private static String text108() {
    CallSiteCache key = CallSiteCache.cells.get(109);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                109,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 4, 6),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(109, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the captcha attempt limit, cell 110, with parameters 13, 3 and 23.
   */
  private static String text109() {
    CallSiteCache key = CallSiteCache.cells.get(110);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                110,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 3, 23),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(110, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the onRegister flag, cell 111. For index 2, the position part is 26 ^ 0 = 26.
   */
  private static String text110() {
    CallSiteCache key = CallSiteCache.cells.get(111);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                111,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 5, 11),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(111, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the onFailedAttempts count, cell 112, multiplier 7, shift 4, factor 20.
   */
  private static String text111() {
    CallSiteCache key = CallSiteCache.cells.get(112);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                112,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 4, 20),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(112, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the dialog switch, cell 113. It uses multiplier 1 and shift 2, as text41
   * and text62 do.
   */
  private static String text112() {
    CallSiteCache key = CallSiteCache.cells.get(113);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                113,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 2, 4),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(113, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the canCloseWithEscape flag, cell 114, multiplier 1, shift 5, factor 15.
   */
  private static String text113() {
    CallSiteCache key = CallSiteCache.cells.get(114);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                114,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 5, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(114, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the solid background flag, cell 115, using multiplier 5, shift 3 and factor 19, the
   * same values as text55.
   */
  private static String text114() {
    CallSiteCache key = CallSiteCache.cells.get(115);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                115,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 3, 19),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(115, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the input width, cell 116. For index 3, the position part is 12 ^ 1 = 13.
   */
  private static String text115() {
    CallSiteCache key = CallSiteCache.cells.get(116);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                116,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 1, 19),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(116, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the button width, cell 117. It has the same multiplier and shift as text115 but
   * factor 6.
   */
  private static String text116() {
    CallSiteCache key = CallSiteCache.cells.get(117);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                117,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 1, 6),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(117, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the spawn switch, cell 118, multiplier 5, shift 6, factor 30.
   */
  private static String text117() {
    CallSiteCache key = CallSiteCache.cells.get(118);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                118,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 6, 30),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(118, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the teleportUnauthedToSpawn flag, cell 119, multiplier 3, shift 6, factor 29.
   */
  private static String text118() {
    CallSiteCache key = CallSiteCache.cells.get(119);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                119,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 6, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(119, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for restoring the previous location, cell 120. At index 4, with multiplier 5 and shift 1,
   * the position part is 20 ^ 2 = 22.
   */
  private static String text119() {
    CallSiteCache key = CallSiteCache.cells.get(120);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                120,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 1, 27),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(120, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the teleportToLobbyOnLogin flag, cell 121, multiplier 14, shift 2, factor 15.
   */
  private static String text120() {
    CallSiteCache key = CallSiteCache.cells.get(121);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                121,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 2, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(121, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the email 2FA switch, cell 122. It is the first of the TwoFactorSettings
   * fields.
   */
  private static String text121() {
    CallSiteCache key = CallSiteCache.cells.get(122);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                122,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 5, 14),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(122, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the allow2faDisableByPlayer flag, cell 123, multiplier 6, shift 2, factor 10.
   */
  private static String text122() {
    CallSiteCache key = CallSiteCache.cells.get(123);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                123,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 2, 10),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(123, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the code expiration duration, cell 124. For index 8, the position part is 48 ^ 1 =
   * 49.
   */
  private static String text123() {
    CallSiteCache key = CallSiteCache.cells.get(124);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                124,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 3, 8),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(124, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the 2FA failure limit, cell 125, multiplier 2, shift 3, factor 12.
   */
  private static String text124() {
    CallSiteCache key = CallSiteCache.cells.get(125);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                125,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 3, 12),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(125, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the resend cooldown duration, cell 126, with parameters 3, 1 and 10, as in text14.
   */
  private static String text125() {
    CallSiteCache key = CallSiteCache.cells.get(126);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                126,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 1, 10),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(126, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Path for the maximum resends per session, cell 127, multiplier 10, shift 5, factor 2.
   */
  private static String text126() {
    CallSiteCache key = CallSiteCache.cells.get(127);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                127,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 10, 5, 2),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(127, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred path for the 2FA host. When present, it wins over the path from text128. Cell 128.
   */
  private static String text127() {
    CallSiteCache key = CallSiteCache.cells.get(128);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                128,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 3, 3, 24),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(128, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second path for the 2FA host, used only when the path from text127 is absent. Cell 129,
   * multiplier 14, shift 6, factor 5.
   */
  private static String text128() {
    CallSiteCache key = CallSiteCache.cells.get(129);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                129,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 14, 6, 5),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(129, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred path for the 2FA port, cell 130. Text that fails to parse falls to the result of the
   * inner lookup, not straight to the default.
   */
  private static String text129() {
    CallSiteCache key = CallSiteCache.cells.get(130);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                130,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 4, 27),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(130, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second port path, cell 131. It is looked up on every call, because Java evaluates the inner
   * getInt before the outer one.
   */
  private static String text130() {
    CallSiteCache key = CallSiteCache.cells.get(131);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                131,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 6, 2, 11),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(131, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred path for the 2FA user name, cell 132, multiplier 1, shift 3, factor 16.
   */
  private static String text131() {
    CallSiteCache key = CallSiteCache.cells.get(132);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                132,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 1, 3, 16),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(132, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second user name path, cell 133. Its value is used only when the path from text131 finds
   * nothing.
   */
  private static String text132() {
    CallSiteCache key = CallSiteCache.cells.get(133);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                133,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 6, 12),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(133, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred path for the 2FA password, cell 134, multiplier 4, shift 3, factor 29.
   */
  private static String text133() {
    CallSiteCache key = CallSiteCache.cells.get(134);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                134,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 4, 3, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(134, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second password path, cell 135. For index 6, the position part is 72 ^ 0 = 72.
   */
  private static String text134() {
    CallSiteCache key = CallSiteCache.cells.get(135);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                135,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 12, 5, 29),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(135, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred path for the sender address, cell 136, multiplier 7, shift 2, factor 21.
   */
  private static String text135() {
    CallSiteCache key = CallSiteCache.cells.get(136);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                136,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 2, 21),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(136, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second sender address path, cell 137. When it finds nothing, do3.fromAddress() is used.
   */
  private static String text136() {
    CallSiteCache key = CallSiteCache.cells.get(137);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                137,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 1, 10),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(137, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred path for the sender name, cell 138, multiplier 11, shift 1, factor 6.
   */
  private static String text137() {
    CallSiteCache key = CallSiteCache.cells.get(138);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                138,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 1, 6),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(138, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second sender name path, cell 139. For index 2, the position part is 26 ^ 0 = 26.
   */
  private static String text138() {
    CallSiteCache key = CallSiteCache.cells.get(139);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                139,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 2, 6),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(139, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred SSL flag path, cell 140. Any present value that is not true text reads as false and
   * still wins over the inner path.
   */
  private static String text139() {
    CallSiteCache key = CallSiteCache.cells.get(140);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                140,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 13, 6, 7),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(140, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second SSL flag path, cell 141, multiplier 8, shift 6, factor 24.
   */
  private static String text140() {
    CallSiteCache key = CallSiteCache.cells.get(141);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                141,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 8, 6, 24),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(141, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Preferred STARTTLS flag path, cell 142. A YAML boolean here overrides the inner path, whatever
   * its value.
   */
  private static String text141() {
    CallSiteCache key = CallSiteCache.cells.get(142);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                142,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 5, 2, 6),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(142, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Second STARTTLS path, cell 143, multiplier 11, shift 1, factor 15.
   */
  private static String text142() {
    CallSiteCache key = CallSiteCache.cells.get(143);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                143,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 1, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(143, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the language string, cell 144. It feeds the first argument of the
   * ServerSettings constructor.
   */
  private static String text143() {
    CallSiteCache key = CallSiteCache.cells.get(144);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                144,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 7, 3, 15),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(144, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the debug flag, cell 145, multiplier 9, shift 3, factor 9.
   */
  private static String text144() {
    CallSiteCache key = CallSiteCache.cells.get(145);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                145,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 9, 3, 9),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(145, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Main-config path for the network mode flag, cell 146. It is passed right after debug in the
   * constructor call.
   */
  private static String text145() {
    CallSiteCache key = CallSiteCache.cells.get(146);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                146,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 2, 2, 14),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(146, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Segment separator for every path, held in cell 147, the last cell. lookupPath calls it on each
   * lookup, but after the first call only the cached target runs. String.split treats it as a
   * regular expression.
   */
  private static String text146() {
    CallSiteCache key = CallSiteCache.cells.get(147);
    if (key == null) {
      try {
        key =
            CallSiteCache.keep(
                147,
                CallSiteCache.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), "", 11, 2, 24),
                null);
      } catch (LinkageError error) {
        key = CallSiteCache.keep(147, null, error);
      }
    }
    try {
      return (String) ((CallSite) key.get()).getTarget().invokeExact();
    } catch (Throwable failure) {
      throw CallSiteCache.pass(failure);
    }
  }

  /**
   * Write-once cells that hold either a built value or the LinkageError raised while building it.
   * The index is per textN method, plus one cell for the bootstrap handle.
   */
  private static final class CallSiteCache {
    /**
     * The 148 slots cover indexes 0 through 147, and 147 is the highest index, used by text146.
     * Adding another textN needs a larger array.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(148);
    final Object value;
    /**
     * get checks error before value, so a stored error always hides the value.
     */
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet only fills an empty cell, so the first entry stays for good. Reading the cell
     * back returns that first entry, which may differ from the one just offered.
     */
    static CallSiteCache keep(int key, Object value, LinkageError error) {
      cells.compareAndSet(key, null, new CallSiteCache(value, error));
      return cells.get(key);
    }

    /**
     * Rethrows the stored error on every read, so a failed build keeps failing without being
     * rebuilt.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap handle with args spread as its parameters. args[2] must be the expected
     * MethodType, which is compared with the type of the returned site's target.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object frame = bootstrap.invokeWithArguments(args);
        // The ClassCastException and WrongMethodTypeException thrown here are not Errors, so the
        // catch below wraps them in BootstrapMethodError.
        if (!(frame instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) frame).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return frame;
      } catch (Error error) {
        throw error;
      } catch (Throwable failure) {
        // BootstrapMethodError is itself a LinkageError, so wrapped failures are cached the same
        // way.
        throw new BootstrapMethodError(failure);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap
            .invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable failure) {
        throw new BootstrapMethodError(failure);
      }
    }

    /**
     * Turns a reflective lookup exception into the LinkageError subtype of the same kind, with
     * IncompatibleClassChangeError as the default. A cause that is already a LinkageError is
     * returned as it is.
     */
    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError) {
        return (LinkageError) error.getCause();
      }
      LinkageError failure = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException) {
        failure = new IllegalAccessError(error.getMessage());
      }
      if (error instanceof NoSuchMethodException) {
        failure = new NoSuchMethodError(error.getMessage());
      }
      if (error instanceof NoSuchFieldException) {
        failure = new NoSuchFieldError(error.getMessage());
      }
      // Records the original cause if there is one, otherwise the exception itself. initCause may
      // be called only once, which holds here because the error was just created.
      failure.initCause(error.getCause() == null ? error : error.getCause());
      return failure;
    }

    /**
     * T is erased, so the cast does nothing at run time and the original Throwable is thrown
     * unchanged, even a checked one. Declaring RuntimeException as the return type lets callers
     * write throw pass(...), so the compiler treats that path as ending; the method never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
      throw (T) failure;
    }
  }
}

/*
 * Supplies SASL credentials. The constructor stores the user, password, realm and connector, and
 * handle walks a callback array in order, filling each name, password, realm and realm-choice
 * callback from those fields. Many steps, such as field reads, logging and setting callback
 * values, go through private static helpers. Each helper links a call site on first use through
 * callSite, using one of five bootstrap handles that handle and bootstrapForIndex resolve, and
 * then calls the site's target with invokeExact. Linked sites and handles, or the LinkageError
 * from a failed link, are cached per index in the shared CallSiteLinkage.cells array, so each cell
 * is linked at most once and a cached failure is rethrown on every later use.
 */
package app.auth3;

import app.runtime.CallSiteFactory;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Objects;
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
 * Implements the JAAS CallbackHandler contract. Its fields are final and set only in the
 * constructor, so one instance always answers with the same credentials. The call-site cache is
 * static and shared by all instances and threads.
 */
public class VtClosure implements CallbackHandler {

    /**
     * Create a SASL CallbackHandler to produce the username, password and Realm.
     *
     * @param user       SASL username
     * @param password   SASL password
     * @param realm      SASL Realm
     */
    public VtClosure(Connector connector, String user, String password, String realm) {
        // No argument is null-checked. A null password only fails later, when handle calls
        // toCharArray for a PasswordCallback. A null realm is allowed and makes handle fall back
        // to the callback's own value for RealmCallback.
        this.connector = connector;
        this.user = user;
        this.password = password;
        this.realm = realm;
        // Integrity check of the linked call sites
        if ((lookupFlags(MethodHandles.lookup()) ^ lookupAccess(MethodHandles.lookup()) | stringHash(lookupClassName(MethodHandles.lookup()
                .lookupClass())) ^ classLabel(lookupClassOf(MethodHandles.lookup())).hashCode()) != 0) {
            // In Java, ^ binds tighter than |, so the test is (a ^ b) | (c ^ d) != 0. It passes
            // only when both XOR pairs are equal. If any of the five call sites fails to link, its
            // LinkageError escapes the constructor first. Because the cells are static, only the
            // first construction pays the linking cost, and a failure cached then makes every
            // later construction fail the same way.
            throw new RuntimeException(tamperMessage());
        }
    }

    /**
     * SASL username
     */
    public final String user;

    /**
     * SASL password
     */
    public final String password;

    /**
     * SASL realm
     */
    public final String realm;

    /**
     * Stored as given. handle reaches it only indirectly, by passing this to call sites typed
     * VtClosure to Connector.
     */
    public final Connector connector;

    /**
     * Evaluated once at class initialization. + binds tighter than ^, so the value is (32229 +
     * 16875) ^ 0x4f84c8b9 ^ the class name's hashCode. Renaming or moving the class changes this
     * salt and therefore every string that bootstrapString produces. It is only read, in
     * bootstrapString.
     */
    private static int HASH_SALT = 32229 + 16875 ^ 0x4f84c8b9 ^ VtClosure.class.getName().hashCode();


    /**
     * Each constant is an index into CallSiteLinkage.cells. Indices 1, 3, 9, 12 and 14 hold
     * bootstrap MethodHandles, chosen by bootstrapForIndex, and the rest hold CallSites. Indices
     * must stay distinct, because a cell is filled once and then cast to MethodHandle or CallSite;
     * sharing an index between the two kinds ends in ClassCastException.
     */
    private static final int PLATFORM_INDEX = 0;
    private static final int INTERNAL_FACTORY_INDEX = 1;
    private static final int LOOKUP_ACCESS_INDEX = 2;
    private static final int LINKER_INDEX = 3;
    private static final int STRING_HASH_INDEX = 4;
    private static final int CLASS_NAME_INDEX = 5;
    private static final int CLASS_LABEL_INDEX = 6;
    private static final int CLASS_TYPE_INDEX = 7;
    private static final int TAMPER_MESSAGE_INDEX = 8;
    private static final int INTERNAL_BOOTSTRAP_INDEX = 9;
    private static final int RANDOM_SEED_INDEX = 10;
    private static final int RANDOM_STEP_INDEX = 11;
    private static final int INTERNAL_RANDOM_INDEX = 12;
    private static final int CALL_SITE_NEST_INDEX = 13;
    private static final int INTERNAL_NEST_INDEX = 14;
    private static final int NEST_CHECK_INDEX = 15;
    private static final int TRACE_GATE_INDEX = 16;
    private static final int TRACE_WRAPPER_INDEX = 17;
    private static final int RUNTIME_CONNECTOR_INDEX = 18;
    private static final int TRACE_INDEX_INDEX = 19;
    private static final int TRACE_VALUE_INDEX = 20;
    private static final int TRACE_PREFIX_INDEX = 21;
    private static final int TRACE_LINKER_A_INDEX = 22;
    private static final int TRACE_LINKER_B_INDEX = 23;
    private static final int TRACE_FACTORY_INDEX = 24;
    private static final int ERROR_TEXT_INDEX = 25;
    private static final int LINKED_LEVEL_INDEX = 26;
    private static final int LINKED_WRAPPER_INDEX = 27;
    private static final int LINKED_CONNECTOR_INDEX = 28;
    private static final int TRACE_SEPARATOR_INDEX = 29;
    private static final int TRACE_INDEX_INTERNAL_INDEX = 30;
    private static final int TRACE_VALUE_INTERNAL_INDEX = 31;
    private static final int TRACE_PREFIX_INTERNAL_INDEX = 32;
    private static final int TRACE_LINKER_A_INTERNAL_INDEX = 33;
    private static final int TRACE_LINKER_B_INTERNAL_INDEX = 34;
    private static final int TRACE_LINKER_C_INDEX = 35;
    private static final int USER_NAME_BOOTSTRAP_INDEX = 36;
    private static final int PASSWORD_LINKER_INDEX = 37;
    private static final int REALM_BOOTSTRAP_INDEX = 38;
    private static final int IS_CLASS_MIXER_INDEX = 39;
    private static final int LONG_TO_INT_BOOTSTRAP_INDEX = 40;
    private static final int IDENTITY_LINKER_INDEX = 41;
    private static final int IDENTITY_BOOTSTRAP_INDEX = 42;
    private static final int REALM_FACTORY_INDEX = 43;
    private static final int REALM_CHOICES_BOOTSTRAP_INDEX = 44;
    private static final int IS_EQUAL_FACTORY_INDEX = 45;
    private static final int OBJECT_EQUALITY_INDEX = 46;
    private static final int REALM_CHOICE_LINKER_INDEX = 47;
    private static final int MASK_FACTORY_INDEX = 48;
    private static final int ASSERT_TEXT_INDEX = 49;
    private static final int ANSWER_BOOTSTRAP_INDEX = 50;
    private static final int SINK_INDEX = 51;
    /**
     * Sizes the cell array for indices 0 through 51. A new index must stay below this count, or
     * AtomicReferenceArray.get throws IndexOutOfBoundsException.
     */
    private static final int CALL_SITE_CELL_COUNT = 52;

    // Bootstrap that decodes an encoded string constant into a constant call site
    private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int factor, int shift, int lengthFactor) {
        // Bootstrap reached through the INTERNAL_BOOTSTRAP_INDEX cell. Its four trailing
        // parameters must match the four constants each string helper passes to callSite. The char
        // array is a copy, so the encoded argument is not changed.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // Computed once per call, so every character of a given string is also XORed with the same
        // length-dependent term. For a 3-character input with lengthFactor 12, lengthMask is 36.
        int lengthMask = length * lengthFactor;
        for (int index = 0; index < length; index++) {
            // * and >> bind tighter than ^, so the key is HASH_SALT ^ (index * factor) ^ (index >>
            // shift) ^ lengthMask. For index 2, factor 14, shift 4 and length 3 with lengthFactor
            // 12, that is HASH_SALT ^ 28 ^ 0 ^ 36. The compound ^= keeps only the low 16 bits.
            // Applying the same key again restores the input.
            chars[index] ^= HASH_SALT ^ index * factor ^ index >> shift ^ lengthMask;
        }
        String decoded = new String(chars);
        // The constant handle has type ()String, which matches noArgsStringType(). That match is
        // needed because CallSiteLinkage.site rejects any site whose target type differs from the
        // requested type.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    private static int lookupFlags(MethodHandles.Lookup lookup) {
        try {
            // The nine constants fill the trailing int, int, String, String, String, int, int,
            // int, int parameters of siteType(). invokeExact needs the (int) cast and a Lookup
            // argument to match siteType1() exactly, or it throws WrongMethodTypeException.
            return (int) callSite(PLATFORM_INDEX, INTERNAL_FACTORY_INDEX, "",
                    siteType1(), 5, 1, "", "", "", 1723425538, 1224826977, 939612181, -581051953).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable as it is, including checked exceptions from invokeExact,
            // and never returns. The throw keyword only satisfies the compiler. An InternalError
            // or LinkageError therefore reaches the caller unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves a static method of CallSiteFactory with the siteType() shape and caches it in its
     * own cell. A lookup failure is cached as a LinkageError, so every later bootstrap through
     * this cell fails the same way.
     */
    private static MethodHandle handleFactory() {
        return handle(INTERNAL_FACTORY_INDEX, CallSiteFactory.class, "", siteType());
    }

    /**
     * Parameter list shared by the CallSiteFactory bootstraps. Any callSite that uses such a
     * bootstrap must pass exactly nine constants in this order; otherwise invokeWithArguments
     * fails, and site wraps that failure in a BootstrapMethodError.
     */
    private static MethodType siteType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class);
    }

    /**
     * Target type for the Lookup-to-int sites. It is passed as the requested type and then checked
     * against the linked target.
     */
    private static MethodType siteType1() {
        return MethodType.methodType(int.class, MethodHandles.Lookup.class);
    }

    /**
     * Same pattern as lookupFlags, but with its own cell and the LINKER_INDEX bootstrap. The
     * constructor requires this result to equal lookupFlags' result.
     */
    private static int lookupAccess(MethodHandles.Lookup lookup) {
        try {
            return (int) callSite(LOOKUP_ACCESS_INDEX, LINKER_INDEX, "",
                    siteType1(), 5, 2, "", "", "", -692496988, 1198029670, 1610798187, 530862191).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Second CallSiteFactory bootstrap cell, resolved with the same shape as handleFactory but
     * cached separately.
     */
    private static MethodHandle handleLinker() {
        return handle(LINKER_INDEX, CallSiteFactory.class, "", siteType());
    }

    /**
     * String-to-int site. The constructor compares its result for the class name with the hashCode
     * of classLabel's result.
     */
    private static int stringHash(String value) {
        try {
            return (int) callSite(STRING_HASH_INDEX, LINKER_INDEX, "",
                    siteType2(), 5, 2, "", "", "", -2027475959, -1506596287, -196596376, 1408290671).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType siteType2() {
        return MethodType.methodType(int.class, String.class);
    }

    /**
     * Class-to-String site, linked through LINKER_INDEX. The raw Class parameter and the (String)
     * cast must match siteType3() for invokeExact.
     */
    private static String lookupClassName(Class value) {
        try {
            return (String) callSite(CLASS_NAME_INDEX, LINKER_INDEX, "",
                    siteType3(), 5, 2, "", "", "", -1317728945, 439216512, 927079304, 1009585144).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType siteType3() {
        return MethodType.methodType(String.class, Class.class);
    }

    /**
     * Also Class to String, but linked through INTERNAL_FACTORY_INDEX into its own cell. Its
     * result is dereferenced with hashCode in the constructor, so a null result throws
     * NullPointerException there.
     */
    private static String classLabel(Class value) {
        try {
            return (String) callSite(CLASS_LABEL_INDEX, INTERNAL_FACTORY_INDEX, "",
                    siteType3(), 5, 1, "", "", "", -1412462095, -443590680, -1823031201, -2045810442).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Lookup-to-Class site whose result feeds classLabel in the constructor.
     */
    private static Class lookupClassOf(MethodHandles.Lookup lookup) {
        try {
            return (Class) callSite(CLASS_TYPE_INDEX, LINKER_INDEX, "",
                    siteType4(), 5, 2, "", "", "", -1755654373, 755323381, 933336014, -1051628395).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        return MethodType.methodType(Class.class, MethodHandles.Lookup.class);
    }

    /**
     * No-argument String site built by bootstrapString. The constants are the encoded text and its
     * factor, shift and length factor, 14, 4 and 12. The text is produced once, when the cell is
     * linked, and then served from the ConstantCallSite.
     */
    private static String tamperMessage() {
        try {
            return (String) callSite(TAMPER_MESSAGE_INDEX, INTERNAL_BOOTSTRAP_INDEX, "",
                    noArgsStringType(), "", 14, 4, 12).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * findStatic can reach the private bootstrapString because MethodHandles.lookup() is called
     * inside VtClosure and so has private access to it.
     */
    private static MethodHandle handleSelf() {
        return handle(INTERNAL_BOOTSTRAP_INDEX, VtClosure.class, "bootstrapString", selfBootstrapType());
    }

    /**
     * Must list exactly the parameters of bootstrapString, or findStatic fails and the cell caches
     * a NoSuchMethodError.
     */
    private static MethodType selfBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class);
    }

    private static MethodType noArgsStringType() {
        return MethodType.methodType(String.class);
    }

    /**
     * No-argument int site. handle reads it once per call, at the start, into traceSeed.
     */
    private static int seedValue() {
        try {
            return (int) callSite(RANDOM_SEED_INDEX, INTERNAL_FACTORY_INDEX, "",
                    noArgsIntType(), 2, 1, "", "", "", 2124775719, -562376789, 1222585944, -37567053).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType noArgsIntType() {
        return MethodType.methodType(int.class);
    }

    /**
     * No-argument int site linked through INTERNAL_RANDOM_INDEX. handle reads it once per call
     * into maskSeed.
     */
    private static int seedOffset() {
        try {
            return (int) callSite(RANDOM_STEP_INDEX, INTERNAL_RANDOM_INDEX, "",
                    noArgsIntType(), 2, 3, "", "", "", -539280776, 2025129431, 1553590669, 1566063133).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * CallSiteFactory bootstrap cached at INTERNAL_RANDOM_INDEX, shared by every helper that names
     * that index.
     */
    private static MethodHandle handleBootstrap() {
        return handle(INTERNAL_RANDOM_INDEX, CallSiteFactory.class, "", siteType());
    }

    private static int mixPair(int value, int other) {
        try {
            return (int) callSite(CALL_SITE_NEST_INDEX, INTERNAL_NEST_INDEX, "",
                    intPairType(), 6, 0, "", "", "", -174869009, 1271319166, -917388736, -1650592353).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * CallSiteFactory bootstrap cached at INTERNAL_NEST_INDEX.
     */
    private static MethodHandle handleMixer() {
        return handle(INTERNAL_NEST_INDEX, CallSiteFactory.class, "", siteType());
    }

    private static MethodType intPairType() {
        return MethodType.methodType(int.class, int.class, int.class);
    }

    private static int mixOne(int value) {
        try {
            return (int) callSite(NEST_CHECK_INDEX, INTERNAL_RANDOM_INDEX, "",
                    intType(), 6, 3, "", "", "", -1879460463, -947334569, -2046368573, -1270571099).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType intType() {
        return MethodType.methodType(int.class, int.class);
    }

    /**
     * Supplies the Level that handle tests before building its first log line.
     */
    private static Level logLevel() {
        try {
            return (Level) callSite(TRACE_GATE_INDEX, LINKER_INDEX, "",
                    levelNoArgsType(), 2, 2, "", "", "", 2108630251, 572859070, -2002832659, 1395824565).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType levelNoArgsType() {
        return MethodType.methodType(Level.class);
    }

    /**
     * Maps a Connector to the LogWrapper whose isEnabled decides whether handle logs the callback
     * count.
     */
    private static LogWrapper logWrapperOf(Connector p0) {
        try {
            return (LogWrapper) callSite(TRACE_WRAPPER_INDEX, LINKER_INDEX, "",
                    connectorToLogType(), 6, 2, "", "", "", 301979335, 36885009, -1149854841, -1790004850).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType connectorToLogType() {
        return MethodType.methodType(LogWrapper.class, Connector.class);
    }

    /**
     * Takes the handler itself and returns a Connector. handle passes the result to logWrapperOf.
     */
    private static Connector connectorOf(VtClosure p0) {
        try {
            return (Connector) callSite(RUNTIME_CONNECTOR_INDEX, INTERNAL_FACTORY_INDEX, "",
                    connectorToSelfType(), 1, 1, "", "", "", 1990412128, -19420127, -177943362, 10159851).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType connectorToSelfType() {
        return MethodType.methodType(Connector.class, VtClosure.class);
    }

    /**
     * (StringBuilder, int) to StringBuilder site. It returns the builder so that calls can be
     * nested, as in the first log message.
     */
    private static StringBuilder appendInt(StringBuilder p0, int p1) {
        try {
            return (StringBuilder) callSite(TRACE_INDEX_INDEX, INTERNAL_NEST_INDEX, "",
                    builderIntType(), 5, 0, "", "", "", 202840759, -1472060416, 1587731554, -135056171).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType builderIntType() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, int.class);
    }

    /**
     * (StringBuilder, String) to StringBuilder site used to start the first log message.
     */
    private static StringBuilder appendText(StringBuilder p0, String p1) {
        try {
            return (StringBuilder) callSite(TRACE_VALUE_INDEX, LINKER_INDEX, "",
                    builderStringType(), 5, 2, "", "", "", -296910944, 1447020015, 2073066459, -740199302).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType builderStringType() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * String constant from bootstrapString, with factor 5, shift 6 and length factor 5, that
     * begins the callback-count log line.
     */
    private static String prefixText() {
        try {
            return (String) callSite(TRACE_PREFIX_INDEX, INTERNAL_BOOTSTRAP_INDEX, "",
                    noArgsStringType(), "", 5, 6, 5).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * A separate cell that resolves a Connector from this handler for the Connector.logger call,
     * apart from the one used for the enabled check.
     */
    private static Connector traceConnectorOf(VtClosure p0) {
        try {
            return (Connector) callSite(TRACE_LINKER_A_INDEX, INTERNAL_FACTORY_INDEX, "",
                    connectorToSelfType(), 1, 1, "", "", "", 720378060, -2020348486, 1167800436, 398285785).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static int mixPairAgain(int value, int other) {
        try {
            return (int) callSite(TRACE_LINKER_B_INDEX, INTERNAL_NEST_INDEX, "",
                    intPairType(), 6, 0, "", "", "", -187980270, 1980023872, 360239163, -570949462).getTarget().invokeExact(value, other);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static int mixOneReset(int value) {
        try {
            return (int) callSite(TRACE_FACTORY_INDEX, INTERNAL_FACTORY_INDEX, "",
                    intType(), 6, 1, "", "", "", -1588392388, -216757047, 2090359687, 1249194319).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String errorText() {
        try {
            return (String) callSite(ERROR_TEXT_INDEX, INTERNAL_BOOTSTRAP_INDEX, "",
                    noArgsStringType(), "", 5, 4, 9).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Level checked before each per-callback log line. Once linked, it comes from its own cell.
     */
    private static Level loopLogLevel() {
        try {
            return (Level) callSite(LINKED_LEVEL_INDEX, INTERNAL_FACTORY_INDEX, "",
                    levelNoArgsType(), 2, 1, "", "", "", -496050218, 1816618728, -1264694566, -946948158).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Connector-to-LogWrapper site for the per-callback enabled check, linked through
     * INTERNAL_FACTORY_INDEX.
     */
    private static LogWrapper loopLogWrapperOf(Connector p0) {
        try {
            return (LogWrapper) callSite(LINKED_WRAPPER_INDEX, INTERNAL_FACTORY_INDEX, "",
                    connectorToLogType(), 6, 1, "", "", "", 1729651278, -1150870803, -1066425846, 1176900875).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the Connector passed to loopLogWrapperOf for each callback.
     */
    private static Connector loopConnectorOf(VtClosure p0) {
        try {
            return (Connector) callSite(LINKED_CONNECTOR_INDEX, INTERNAL_RANDOM_INDEX, "",
                    connectorToSelfType(), 1, 3, "", "", "", -218486406, -180002302, 1764502176, -830172702).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * String from bootstrapString that is appended between the callback index and the callback in
     * each log line.
     */
    private static String separatorText() {
        try {
            return (String) callSite(TRACE_SEPARATOR_INDEX, INTERNAL_BOOTSTRAP_INDEX, "",
                    noArgsStringType(), "", 14, 1, 12).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Appends the callback index in the per-callback log line.
     */
    private static StringBuilder appendIntAt(StringBuilder p0, int p1) {
        try {
            return (StringBuilder) callSite(TRACE_INDEX_INTERNAL_INDEX, LINKER_INDEX, "",
                    builderIntType(), 5, 2, "", "", "", -1973818717, 123039718, -1386403022, -679416593).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Appends the per-callback prefix text to a new builder.
     */
    private static StringBuilder appendTextAt(StringBuilder p0, String p1) {
        try {
            return (StringBuilder) callSite(TRACE_VALUE_INTERNAL_INDEX, INTERNAL_RANDOM_INDEX, "",
                    builderStringType(), 5, 3, "", "", "", 1297134141, -683569805, 1691926245, -257178132).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Prefix text for the per-callback log line, built by bootstrapString with factor 7, shift 2
     * and length factor 10.
     */
    private static String prefixTextAt() {
        try {
            return (String) callSite(TRACE_PREFIX_INTERNAL_INDEX, INTERNAL_BOOTSTRAP_INDEX, "",
                    noArgsStringType(), "", 7, 2, 10).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Connector for the per-callback Connector.logger call.
     */
    private static Connector connectorOfAt(VtClosure p0) {
        try {
            return (Connector) callSite(TRACE_LINKER_A_INTERNAL_INDEX, LINKER_INDEX, "",
                    connectorToSelfType(), 1, 2, "", "", "", 1759212914, 162123684, 976403342, 479291515).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static int mixOneAt(int value) {
        try {
            return (int) callSite(TRACE_LINKER_B_INTERNAL_INDEX, INTERNAL_RANDOM_INDEX, "",
                    intType(), 6, 3, "", "", "", -863519547, -1105215139, 1501277159, -501425741).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static int mixOneAgain(int value) {
        try {
            return (int) callSite(TRACE_LINKER_C_INDEX, INTERNAL_RANDOM_INDEX, "",
                    intType(), 6, 3, "", "", "", -2090417023, 917066030, -1701889278, 1661312582).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Takes the handler and returns the String that handle passes to NameCallback.setName. Its
     * result comes from the linked target, not from a direct read of the user field.
     */
    private static String userName(VtClosure p0) {
        try {
            return (String) callSite(USER_NAME_BOOTSTRAP_INDEX, INTERNAL_RANDOM_INDEX, "",
                    connectorToStringType(), 1, 3, "", "", "", -1218405017, 2093674729, 1520486544, -1078916721).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType connectorToStringType() {
        return MethodType.methodType(String.class, VtClosure.class);
    }

    /**
     * Void site taking the callback and the char array. handle calls it with a new array on each
     * PasswordCallback.
     */
    private static void setPassword(PasswordCallback p0, char[] p1) {
        try {
            callSite(PASSWORD_LINKER_INDEX, LINKER_INDEX, "",
                    passwordWriteType(), 5, 2, "", "", "", -782301963, 991177650, 1219471925, 596105607).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType passwordWriteType() {
        return MethodType.methodType(void.class, PasswordCallback.class, char[].class);
    }

    /**
     * Gives the String used for a RealmCallback when the realm field is null.
     */
    private static String defaultRealm(RealmCallback p0) {
        try {
            return (String) callSite(REALM_BOOTSTRAP_INDEX, INTERNAL_RANDOM_INDEX, "",
                    realmToStringType(), 5, 3, "", "", "", -1710798031, 16375255, -1120883199, -295902050).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType realmToStringType() {
        return MethodType.methodType(String.class, RealmCallback.class);
    }

    private static boolean isTypeOf(Class p0) {
        try {
            return (boolean) callSite(IS_CLASS_MIXER_INDEX, INTERNAL_NEST_INDEX, "",
                    classToBooleanType(), 5, 0, "", "", "", -381039497, -1714568456, -893275502, 1817952295).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType classToBooleanType() {
        return MethodType.methodType(boolean.class, Class.class);
    }

    private static int longToInt(long p0) {
        try {
            return (int) callSite(LONG_TO_INT_BOOTSTRAP_INDEX, INTERNAL_RANDOM_INDEX, "",
                    longToIntType(), 6, 3, "", "", "", -1719298642, 1033367491, -196229618, -623751074).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType longToIntType() {
        return MethodType.methodType(int.class, long.class);
    }

    private static int mixOneMixer(int value) {
        try {
            return (int) callSite(IDENTITY_LINKER_INDEX, INTERNAL_NEST_INDEX, "",
                    intType(), 6, 0, "", "", "", 1296469732, 851180786, 583429878, 1768259547).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static int mixOneBoot(int value) {
        try {
            return (int) callSite(IDENTITY_BOOTSTRAP_INDEX, INTERNAL_RANDOM_INDEX, "",
                    intType(), 6, 3, "", "", "", -331674018, 982756796, -854921916, 144149729).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Takes the handler and returns a String. handle tests it for null to choose between matching
     * choices and taking the default choice.
     */
    private static String realmOf(VtClosure p0) {
        try {
            return (String) callSite(REALM_FACTORY_INDEX, INTERNAL_FACTORY_INDEX, "",
                    connectorToStringType(), 1, 1, "", "", "", 168605748, -1457901963, 375007655, -462617889).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Returns the choices array that handle scans. A null array would fail at choices.length.
     */
    private static String[] choicesOf(RealmChoiceCallback p0) {
        try {
            return (String[]) callSite(REALM_CHOICES_BOOTSTRAP_INDEX, INTERNAL_RANDOM_INDEX, "",
                    choiceToArrayType(), 5, 3, "", "", "", 466356697, 1629405236, 1601319919, 707066720).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType choiceToArrayType() {
        return MethodType.methodType(String[].class, RealmChoiceCallback.class);
    }

    private static int compareFlags(Boolean p0, Boolean p1) {
        try {
            return (int) callSite(IS_EQUAL_FACTORY_INDEX, INTERNAL_FACTORY_INDEX, "",
                    boxedPairType(), 5, 1, "", "", "", -221570548, -1502632586, 933100008, -806930344).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType boxedPairType() {
        return MethodType.methodType(int.class, Boolean.class, Boolean.class);
    }

    /**
     * (String, Object) to boolean site that decides whether a choice matches the realm field.
     */
    private static boolean sameText(String p0, Object p1) {
        try {
            return (boolean) callSite(OBJECT_EQUALITY_INDEX, INTERNAL_NEST_INDEX, "",
                    stringObjectToBooleanType(), 5, 0, "", "", "", -2010886879, -223400748, -116628416, 1612002122).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType stringObjectToBooleanType() {
        return MethodType.methodType(boolean.class, String.class, Object.class);
    }

    /**
     * Void site that handle calls with the index of the matching choice.
     */
    private static void selectChoice(RealmChoiceCallback p0, int p1) {
        try {
            callSite(REALM_CHOICE_LINKER_INDEX, INTERNAL_RANDOM_INDEX, "",
                    choiceIndexWriteType(), 5, 3, "", "", "", 651421965, 1617728775, 1286929499, 842230199).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType choiceIndexWriteType() {
        return MethodType.methodType(void.class, RealmChoiceCallback.class, int.class);
    }

    private static int mixOneFactory(int value) {
        try {
            return (int) callSite(MASK_FACTORY_INDEX, INTERNAL_FACTORY_INDEX, "",
                    intType(), 6, 1, "", "", "", 1249983138, 142424733, -1905179411, 2082068181).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String assertText() {
        try {
            return (String) callSite(ASSERT_TEXT_INDEX, INTERNAL_BOOTSTRAP_INDEX, "",
                    noArgsStringType(), "", 3, 2, 26).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static boolean sameObject(Object p0, Object p1) {
        try {
            return (boolean) callSite(ANSWER_BOOTSTRAP_INDEX, INTERNAL_RANDOM_INDEX, "",
                    objectPairType(), 5, 3, "", "", "", -1145682800, 610925507, -1156675815, -1245504777).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType objectPairType() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }

    private static int sinkInt(int p0) {
        try {
            return (int) callSite(SINK_INDEX, INTERNAL_NEST_INDEX, "",
                    intType(), 6, 0, "", "", "", -1440792960, 1164830968, 1814110477, 750728774).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Links the call site of the given cell once, through the bootstrap method stored in the given handle cell
    private static CallSite callSite(int cell, int bootstrapIndex, String name, MethodType type, Object... constants) {
        // Fast path: after the first link, a cell is only read, so each later call costs one
        // volatile read plus get().
        CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
        if (linked == null) {
            try {
                // Bootstrap arguments are lookup, name and type, followed by the constants in
                // order. For a 4-constant string helper, the array has 7 elements.
                Object[] arguments = new Object[constants.length + 3];
                // This lookup belongs to VtClosure, so every bootstrap receives a Lookup with full
                // access to this class.
                arguments[0] = MethodHandles.lookup();
                arguments[1] = name;
                arguments[2] = type;
                System.arraycopy(constants, 0, arguments, 3, constants.length);
                // Two threads may both reach this point. keep stores only the first result, and
                // each thread then rereads the cell, so all of them use the same CallSite.
                CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapForIndex(bootstrapIndex), arguments), null);
            } catch (LinkageError error) {
                // BootstrapMethodError is a LinkageError, so a failed bootstrap is cached as well
                // and rethrown by get() on every later use, with no retry. The
                // IllegalArgumentException from bootstrapForIndex is not a LinkageError, so it is
                // not cached.
                CallSiteLinkage.keep(cell, null, error);
            }
            linked = CallSiteLinkage.cells.get(cell);
        }
        // The cast holds only while this cell is never filled by handle(). A cached error is
        // thrown here.
        return (CallSite) linked.get();
    }

    private static MethodHandle handle(int cell, Class container, String method, MethodType type) {
        // Same cache-once protocol as callSite, but the cell stores a MethodHandle found by
        // findStatic.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
        if (linked == null) {
            try {
                CallSiteLinkage.keep(cell, MethodHandles.lookup().findStatic(container, method, type), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are stored as their LinkageError equivalents, so get() can
                // rethrow them without a checked exception.
                CallSiteLinkage.keep(cell, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                CallSiteLinkage.keep(cell, null, error);
            }
            linked = CallSiteLinkage.cells.get(cell);
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Maps a bootstrap index to its handle, resolving it on first use. Only the five listed
     * indices are valid.
     */
    private static MethodHandle bootstrapForIndex(int index) {
        switch (index) {
            case INTERNAL_FACTORY_INDEX: return handleFactory();
            case LINKER_INDEX: return handleLinker();
            case INTERNAL_BOOTSTRAP_INDEX: return handleSelf();
            case INTERNAL_RANDOM_INDEX: return handleBootstrap();
            case INTERNAL_NEST_INDEX: return handleMixer();
            // Any other index throws on every call, because nothing is stored for it.
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * One immutable cache entry, holding either the linked object or the error from linking it.
     */
    private static final class CallSiteLinkage {
        /**
         * Shared by every caller. Cells move from null to a value exactly once and are never
         * cleared, so a failure lasts for the life of the class.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(CALL_SITE_CELL_COUNT);
        /**
         * The CallSite or MethodHandle. It is null when error is set.
         */
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * The compareAndSet only succeeds on an empty cell, so the first entry stays in place and
         * later writers are ignored.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        /**
         * Throws the same stored error instance on each call, so repeated failures share one stack
         * trace.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Calls the bootstrap with the assembled arguments and checks the result before it is
         * cached.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap that returns something other than a CallSite, including null, ends
                // as a BootstrapMethodError through the catch below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requires the target type to equal the requested MethodType exactly. A mismatch
                // would otherwise surface later, as a WrongMethodTypeException from invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Any other Throwable, including the two exceptions above, is wrapped so that
                // callSite can cache it as a LinkageError.
                throw new BootstrapMethodError(thrown);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Turns a reflective lookup failure into the matching LinkageError. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned directly, without a new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback for types not matched below. Each later
            // check replaces it.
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
            // initCause succeeds because every error here was built with only a message, so no
            // cause was set yet.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Handle expected Callback's, NameCallback, PasswordCallback, RealmCallback
     * and RealmChoiceCallback.
     *
     * @param callbacks the callbacks to fill in
     */
    @Override
    public void handle(Callback[] callbacks) {
        int tracePreviousIndex = 0;
        // Assigned only in the InternalError catch blocks. The statements after the labeled block
        // run only after such a catch, because the one normal exit is the return when the loop
        // ends.
        InternalError failure;
        // A break out of this block, or out of the while below, skips straight to rethrowing
        // failure. Exceptions other than InternalError, including LinkageErrors from the call
        // sites, escape handle directly.
        linking: {
            int traceStart;
            int traceSeed;
            int maskSeed;
            int i;
            try {
                traceStart = startTicks;
                traceSeed = seedValue();
                maskSeed = seedOffset();
                if (mixPair(7, 7) != 0) {
                    traceSeed = mixOne(traceSeed);
                }
                // The count message is built only when the LogWrapper reports the level as
                // enabled. A null callbacks array fails with NullPointerException when its length
                // is read, either here or at the loop test.
                if (logWrapperOf(connectorOf(this)).isEnabled(logLevel())) {
                    Connector.logger(traceConnectorOf(this))
                            .fine(appendInt(appendText(new StringBuilder(), prefixText()), callbacks.length).toString());
                }
                if ((~~traceSeed - traceSeed | mixPairAgain(7, 7) | Integer.compare(traceSeed, traceSeed)) != 0) {
                    traceSeed = mixOneReset(traceSeed ^ traceSeed);
                }
                int hashCode = Objects.hashCode(null);
                if ((traceSeed + ~traceSeed + 1 | Integer.bitCount(traceSeed) + Integer.bitCount(~traceSeed) - 32) != 0) {
                    traceSeed = Integer.bitCount(traceSeed ^ traceSeed);
                }
                if (hashCode != 0) {
                    throw new IllegalArgumentException(errorText());
                }
                i = 0;
            } catch (InternalError caught) {
                failure = caught;
                break linking;
            }
            while (true) {
                // The loop stops after the last callback. An empty array returns right after the
                // setup above and fills nothing.
                if (i >= callbacks.length) {
                    int zero = 127 - 128 + 1;
                    return;
                }
                // Each callback is logged before it is handled. StringBuilder.append(Object)
                // writes "null" for a null element.
                if (loopLogWrapperOf(loopConnectorOf(this)).isEnabled(loopLogLevel())) {
                    Connector.logger(connectorOfAt(this))
                            .fine(appendIntAt(appendTextAt(new StringBuilder(), prefixTextAt()), i).append(separatorText())
                            .append(callbacks[i]).toString());
                }
                // Each break handled jumps to the index increment, so at most one branch fills a
                // given callback.
                handled: {
                    try {
                        int emptyLength = new int[0].length;
                        // instanceof is false for null, so a null element matches no branch and is
                        // skipped.
                        boolean isName = callbacks[i] instanceof NameCallback;
                        if (mixOneAt(traceSeed) + mixOneAgain(~traceSeed) - 32 != 0) {
                            int first = traceSeed;
                            int second = traceSeed;
                            int third = traceSeed;
                            int fourth = traceSeed;
                        }
                        if (isName) {
                            ((NameCallback) callbacks[i]).setName(userName(this));
                            int first = maskSeed - maskSeed;
                            if (Number.class.isArray()) {
                                int second = traceSeed;
                                int third = traceSeed;
                                int fourth = traceSeed & traceSeed;
                            }
                            break handled;
                        }
                        if (callbacks[i] instanceof PasswordCallback) {
                            // toCharArray creates a new array for each PasswordCallback, so
                            // changes to that array do not touch the password field.
                            setPassword((PasswordCallback) callbacks[i], password.toCharArray());
                            break handled;
                        }
                        if (callbacks[i] instanceof RealmCallback) {
                            RealmCallback rc = (RealmCallback) callbacks[i];
                            // When the realm field is null, the callback's own value from
                            // defaultRealm is written back, so the callback still receives text.
                            rc.setText(realm != null ? realm : defaultRealm(rc));
                            break handled;
                        }
                    } catch (InternalError caught) {
                        failure = caught;
                        break;
                    }
                    // Reached only when the callback matched none of the three types above.
                    // Callbacks of any other type are passed over without an exception.
                    boolean isRealmChoice = callbacks[i] instanceof RealmChoiceCallback;
                    if ((127 - 128 + 1 | (isTypeOf(String.class) ? 1 : 0) | longToInt(0L)) != 0) {
                        traceSeed = Math.min(Math.max(traceSeed, traceSeed), traceSeed);
                    }
                    try {
                        if (isRealmChoice) {
                            RealmChoiceCallback rc = (RealmChoiceCallback) callbacks[i];
                            if ((mixOneMixer(traceSeed ^ traceSeed) | mixOneBoot(0)) != 0) {
                                Integer.valueOf(traceSeed);
                            }
                            // The null test uses realmOf(this), while the choices are matched
                            // against the realm field.
                            if (realmOf(this) != null) {
                                String[] choices = choicesOf(rc);
                                if ((traceSeed & ~traceSeed | compareFlags(Boolean.FALSE, Boolean.FALSE)) != 0) {
                                    int first = traceSeed;
                                    int second = traceSeed & traceSeed;
                                    int third = traceSeed;
                                    int fourth = traceSeed;
                                    int fifth = traceSeed;
                                    int sixth = traceSeed;
                                    int seventh = traceSeed;
                                    int eighth = traceSeed;
                                }
                                // The scan picks the first matching index. With choices "a", "b",
                                // "a" and realm "a", index 0 is selected. If nothing matches, no
                                // index is set.
                                int j = 0;
                                while (true) {
                                    if (j >= choices.length) {
                                        break;
                                    }
                                    if (sameText(choices[j], realm)) {
                                        selectChoice(rc, j);
                                        if (traceSeed + ~traceSeed + 1 != 0) {
                                            int first = traceSeed;
                                            int second = traceSeed;
                                            int third = traceSeed;
                                            int fourth = traceSeed;
                                            int fifth = traceSeed;
                                            int sixth = traceSeed;
                                            int seventh = traceSeed;
                                        }
                                        break;
                                    }
                                    j++;
                                    if (mixOneFactory(traceSeed ^ traceSeed) != 0) {
                                        throw new AssertionError(assertText());
                                    }
                                    if (("".length() | Math.abs(traceStart ^ traceStart)) != 0) {}
                                }
                            } else {
                                // When realmOf gives null, the callback's own default choice is
                                // selected directly, without a call site.
                                rc.setSelectedIndex(rc.getDefaultChoice());
                            }
                        }
                    } catch (InternalError caught) {
                        failure = caught;
                        break;
                    }
                }
                try {
                    // The increment happens after every branch, including skipped callbacks, so
                    // each element is visited exactly once.
                    i++;
                    if (sameObject(String.class, Integer.class)) {}
                } catch (InternalError caught) {
                    failure = caught;
                    break;
                }
            }
        }
        int endTicks = startTicks;
        sinkInt(endTicks ^ endTicks);
        // Rethrows the InternalError caught in the setup or in the loop. Callbacks handled before
        // it keep the values already written.
        throw failure;
    }

    static {
        // Runs during class initialization, after HASH_SALT is set. nanoTime is cut to its low 32
        // bits.
        startTicks = (int) System.nanoTime();
    }
    /**
     * This declaration has no initializer, so it keeps the value assigned in the static block
     * above. An initializer here would run later in class initialization and overwrite that value.
     */
    private static int startTicks;
}

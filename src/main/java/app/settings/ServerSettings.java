/*
 * Builds the root settings record from per-area defaults. Only the encryption and storage entries
 * take the base directory. The default language is not a literal: defaultLanguage asks Linkage for
 * a cached call site. On first use it invokes the handle to a, which XORs a cipher text with seed
 * and wraps the result in a constant call site. Linkage has two cells, 0 for that call site and 1
 * for the handle. Each cell keeps either a value or the error raised while making it, so a failed
 * link fails the same way on every later call.
 */
package app.settings;

import captcha.CaptchaSettings;
import app.auth.TwoFactorSettings;
import hashing.HashingSettings;
import app.mail.MailSettings;
import app.notify.WebhookSettings;
import privacy.PrivacySettings;
import protection.ProtectionSettings;
import app.settings.bruteforce.BruteForceSettings;
import spawn.SpawnSettings;
import app.ui.DialogSettings;
import auth.policy.LoginPolicy;
import auth3.AuthSettings;
import config.ChannelSettings;
import crypto.EncryptionConfig;
import database.DatabaseSettings;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;
import naming.BedrockNameConfig;
import proxy.ProxyConfig;
import session.SessionSettings;

/**
 * Root bundle of the runtime settings.
 */
public record ServerSettings(String language,
                             boolean debug,
                             boolean networkMode,
                             LoginPolicy authentication,
                             HashingSettings hashing,
                             SessionSettings sessions,
                             BruteForceSettings bruteForce,
                             ProtectionSettings protection,
                             AuthSettings premium,
                             ProxyConfig limbo,
                             ChannelSettings sync,
                             EncryptionConfig encryption,
                             DatabaseSettings storage,
                             PrivacySettings privacy,
                             BedrockNameConfig usernameAppender,
                             WebhookSettings discord,
                             MailSettings email,
                             TwoFactorSettings emailTwoFactor,
                             CaptchaSettings captcha,
                             DialogSettings dialog,
                             SpawnSettings spawn) {
	
	/**
	 * Fills the components in declaration order, with debug off and networkMode on; baseDirectory
	 * reaches only EncryptionConfig.fromDirectory and DatabaseSettings.sqliteDefaults.
	 */
	public static ServerSettings load(Path baseDirectory) {
		return new ServerSettings(
			defaultLanguage(),
			false,
			true,
			LoginPolicy.defaults(),
			HashingSettings.defaults(),
			SessionSettings.defaults(),
			BruteForceSettings.defaults(),
			ProtectionSettings.defaults(),
			AuthSettings.defaults(),
			ProxyConfig.defaults(),
			ChannelSettings.defaults(),
			EncryptionConfig.fromDirectory(baseDirectory),
			DatabaseSettings.sqliteDefaults(baseDirectory),
			PrivacySettings.defaults(),
			BedrockNameConfig.defaults(),
			WebhookSettings.defaults(),
			MailSettings.defaults(),
			TwoFactorSettings.defaults(),
			CaptchaSettings.defaults(),
			DialogSettings.defaults(),
			SpawnSettings.defaults()
		);
	}

    private static int startTime;
    static {
        startTime = (int) System.nanoTime();
    }
    // Key of the string cipher below.
    private static int seed = (10450)+(18270) ^ 0xf1cc20a4 ^ 777021348;
    // Decodes the cipher text into a constant call site.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String ciphertext, int startOffset, int step, int kLength) {
        char[] chars = ciphertext.toCharArray();
        int len = chars.length;
        // k depends only on the text length and kLength, so it is the same for every character;
        // for the five-character language text with kLength 16, k = 80.
        int k = len * kLength;
        for (int i = 0; i < len; i++) {
            // Each char is XORed with seed mixed with i*startOffset, with i shifted right by step,
            // and with k; the cast keeps the low 16 bits. With startOffset 3 and step 3, at i = 2
            // the position terms are 6 and 0.
            chars[i] = (char) (chars[i] ^ (seed ^ (i*startOffset)) ^ (i >> step) ^ k);
        }
        String decrypted = new String(chars);
        // The constant call site's target takes no arguments and returns the decoded string, so
        // the text is decoded once per cached site.
        return new ConstantCallSite(MethodHandles.constant(String.class, decrypted));
    }
	static private String defaultLanguage() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments after the handle follow a's parameters: lookup, name, the expected
                // ()String type, cipher text, then startOffset 3, step 3 and kLength 16.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(),
                        "\uf490\uf485\uf4ac\uf4b9\uf4aa", 3, 3, 16), null);
            } catch (LinkageError error) {
                // A link failure, including one rethrown from bootstrapHandle, is stored in cell 0
                // so later calls rethrow it instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call type ()String, which the String cast supplies and site
            // has already checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows t unchanged, checked or not; writing throw tells the compiler the
            // method ends here.
            throw Linkage.pass(t);
        }
    }
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup finds a only if bootstrapType lists its seven parameters exactly.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerSettings.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class);
    }
    private static MethodType stringType() {
        return MethodType.methodType(String.class);
    }
    // Caches each resolved call site or the error its linking raised.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        static { cells = new AtomicReferenceArray<>(2); }
        /**
         * compareAndSet writes only into an empty slot, so the first Linkage stored wins and
         * racing threads all get that winner back.
         */
        static Linkage keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new Linkage(value, error));
            return cells.get(site);
        }
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        Object get() {
            if (error != null) throw error;
            return value;
        }
        /**
         * args[2] must be the expected MethodType; the result is rejected unless it is a CallSite
         * whose target has that type. Errors pass through, and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object o = mh.invokeWithArguments(args);
                if (!(o instanceof CallSite))
                    throw new ClassCastException();
                CallSite c = (CallSite) o;
                if (!c.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return c;
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        /**
         * Keeps a LinkageError cause as it is; otherwise picks the error type that matches the
         * exception, defaulting to IncompatibleClassChangeError, and chains the cause or, if there
         * is none, the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                le = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                le = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                le = new NoSuchFieldError(ex.getMessage());
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T)ex;
        }
    }
}

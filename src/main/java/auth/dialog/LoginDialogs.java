/*
 * Drives the password prompts for players who are not yet authenticated. It builds a Paper
 * confirmation dialog with one or two text inputs, a submit button and a cancel button. Each
 * button callback is single-use, expires after the configured timeout and acts only for the Player
 * it was built for: submit passes the typed password to AuthService, and cancel kicks the player.
 * Work from callbacks and from AuthService futures runs through DelayedTaskScheduler.runOnPlayer,
 * where the handlers recheck that the player is online and unauthenticated. Success closes the
 * dialog and releases the player through the plugin's protection listener, while failure reopens
 * the same dialog with a status message. The fixed strings are resolved lazily and cached per slot
 * as constant call sites.
 */
package auth.dialog;

import account.AccountType;

import app.auth.service.AuthService;

import app.settings.ServerSettings;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Level;

import messages.MessageTemplate;

import app.locale.LocaleMessages;

import app.scheduling.DelayedTaskScheduler;

import net.kyori.adventure.text.event.ClickCallback;

import org.bralevan.axologin.paper.AxoLoginPaper;
import org.bukkit.entity.Player;

/**
 * Shows the login and registration dialogs and handles their submissions.
 */
public final class LoginDialogs {
    /**
     * Used for its logger and for plugin.protectionListener(), which may return null, so every
     * caller checks it before use.
     */
    private final AxoLoginPaper plugin;
    /**
     * Answers whether a player UUID is already authenticated and runs login and register
     * asynchronously, returning a stage whose completion is handled with whenComplete.
     */
    private final AuthService authService;
    /**
     * Formats button, title and input labels with an empty placeholder map, and sends keyed
     * messages to players.
     */
    private final LocaleMessages messages;
    /**
     * Every kick and submit handler and every AuthService completion is handed to runOnPlayer for
     * the affected player, not run on the callback's own thread.
     */
    private final DelayedTaskScheduler scheduler;
    /**
     * Volatile so that a replacement from setSettings on another thread is seen by later reads.
     * Each open method reads it several times while building one dialog.
     */
    private volatile ServerSettings settings;

    /**
     * Stores the collaborators as given. Only the settings can be replaced later; the other four
     * stay fixed for the object's life.
     */
    public LoginDialogs(
            AxoLoginPaper plugin,
            AuthService authService,
            LocaleMessages messages,
            DelayedTaskScheduler scheduler,
            ServerSettings settings) {
        this.plugin = plugin;
        this.authService = authService;
        this.messages = messages;
        this.scheduler = scheduler;
        this.settings = settings;
    }

    /**
     * Affects only dialogs built after the call. A dialog already shown keeps the widths,
     * maxLength and callback lifetime that were read when it was built.
     */
    public void setSettings(
            ServerSettings settings) {
        this.settings = settings;
    }

    public boolean isDialogEnabled() {
        // A missing dialog section counts as disabled. Both open methods check this before any
        // other settings.dialog() read.
        return settings.dialog() != null && settings.dialog().enabled();
    }

    public boolean hasSolidBackground() {
        // Reports a solid background only when dialogs are enabled. The same solidBackground flag
        // is passed to pause() for both dialogs.
        return isDialogEnabled() && settings.dialog().solidBackground();
    }

    /**
     * Opens the dialog for the first time with a null status template. Retries from the submit and
     * error paths pass a template describing the last outcome.
     */
    public void showLoginDialog(Player player) {
        openLoginDialog(player, null);
    }

    /**
     * Builds and shows the login dialog, which has one password input and submit and cancel
     * buttons. statusTemplate is forwarded to MessageTemplate.buildMessages together with the
     * authentication settings to make the body lines, and it is null on first show. This method is
     * also the retry path, called again from handleLoginSubmit and handleAuthError after a failed
     * attempt.
     */
    private void openLoginDialog(
            Player player,
            MessageTemplate statusTemplate) {
        // Returns silently when dialogs are off, the player is null or offline, or the UUID is
        // already authenticated. This keeps a late retry from reopening a prompt for a player who
        // has already logged in.
        if (!isDialogEnabled() || player == null || !player.isOnline() || authService.isAuthenticated(player.getUniqueId())) {
            return;
        }

        // Any Throwable from building or showing the dialog is caught below, so a failure leaves
        // the player without a dialog instead of propagating to the caller.
        try {
            // The Adventure click callback options allow one use and set a lifetime equal to the
            // login timeout. Both buttons are built with these options, so each button's callback
            // can fire at most once and stops working once the timeout has passed.
            ClickCallback.Options actionOptions = ClickCallback.Options.builder()
                    .uses(1)
                    .lifetime(settings.authentication().loginTimeout())
                    .build();

            // The label comes from formatting text0() with no placeholders, and the width comes
            // from the dialog settings. Its click callback forwards the response to
            // handleLoginSubmit.
            ActionButton submit = ActionButton.builder(messages.format(text0(), Map.of()))
                    .width(settings.dialog().buttonWidth())
                    .action(DialogAction.customClick((response, audience) ->
                            {
                        // Callbacks can be invoked for any audience. Non-player audiences are
                        // ignored.
                        if (!(audience instanceof Player eventPlayer)) return;
                        // Reference comparison: only the exact Player object captured when this
                        // dialog was built may act through it. Any other Player instance is
                        // ignored.
                        if (eventPlayer != player) return;
                        handleLoginSubmit(eventPlayer, response);
                            }, actionOptions))
                    .build();

            // The cancel button shares the submit button's width and callback options. Clicking it
            // kicks the player through kickPlayer rather than just closing the dialog.
            ActionButton cancel = ActionButton.builder(messages.format(text1(), Map.of()))
                    .width(settings.dialog().buttonWidth())
                    .action(DialogAction.customClick((response, audience) ->
                            {
                        if (!(audience instanceof Player eventPlayer)) return;
                        if (eventPlayer != player) return;
                        kickPlayer(eventPlayer);
                            }, actionOptions))
                    .build();

            // The title is formatted from text5(). The escape and pause flags come from the dialog
            // settings, and afterAction CLOSE shuts the dialog after either button, so the retry
            // paths reopen a fresh dialog. The single text input is keyed by text2(), labelled
            // from text3(), starts empty and is capped at the maximum password length.
            DialogBase base = DialogBase.builder(messages.format(text5(), Map.of()))
                    .canCloseWithEscape(settings.dialog().canCloseWithEscape())
                    .pause(settings.dialog().solidBackground())
                    .afterAction(DialogBase.DialogAfterAction.CLOSE)
                    .body(MessageTemplate.buildMessages(messages, text4(), settings.authentication(), statusTemplate).stream()
                            .map(DialogBody::plainMessage)
                            .toList())
                    .inputs(List.of(DialogInput.text(
                                    text2(),
                                    messages.format(text3(), Map.of()))
                            .width(settings.dialog().inputWidth())
                            .labelVisible(true)
                            .initial("")
                            .maxLength(settings.authentication().maximumPasswordLength())
                            .build()))
                    .build();

            // The confirmation type places submit and cancel as its two buttons on an otherwise
            // empty dialog built from this base.
            player.showDialog(Dialog.create(factory -> factory.empty()
                    .base(base)
                    .type(DialogType.confirmation(submit, cancel))));
        } catch (Throwable thrown) {
            // The failure is logged only when debug is on, with text7(), the player name, text6()
            // and the exception message joined in that order, plus the stack trace.
            if (settings.debug()) {
                plugin.getLogger().log(
                        Level.WARNING,
                        text7() + player.getName() + text6() + thrown.getMessage(),
                        thrown);
            }
        }
    }

    /**
     * Opens the registration dialog for the first time with a null status template, the
     * counterpart of showLoginDialog.
     */
    public void showRegisterDialog(Player player) {
        openRegisterDialog(player, null);
    }

    /**
     * Builds and shows the registration dialog. It follows the login dialog's structure but uses
     * the registration timeout, its own labels and keys, and two password-sized inputs, the second
     * being the confirmation field read by handleRegisterSubmit. Like openLoginDialog, it is also
     * the retry path after a failed registration attempt.
     */
    private void openRegisterDialog(
            Player player,
            MessageTemplate statusTemplate) {
        // Uses the same guards as the login dialog: dialogs enabled, player present and online,
        // and not yet authenticated.
        if (!isDialogEnabled() || player == null || !player.isOnline() || authService.isAuthenticated(player.getUniqueId())) {
            return;
        }

        try {
            // Sets the callback lifetime from registrationTimeout instead of loginTimeout, still
            // with a single use per button.
            ClickCallback.Options actionOptions = ClickCallback.Options.builder()
                    .uses(1)
                    .lifetime(settings.authentication().registrationTimeout())
                    .build();

            // The submit label comes from text8(). The callback passes the response to
            // handleRegisterSubmit only for the captured Player.
            ActionButton submit = ActionButton.builder(messages.format(text8(), Map.of()))
                    .width(settings.dialog().buttonWidth())
                    .action(DialogAction.customClick((response, audience) ->
                            {
                        // Ignores non-player audiences, as the login dialog does.
                        if (!(audience instanceof Player eventPlayer)) return;
                        // Identity check against the captured Player, as in the login dialog.
                        if (eventPlayer != player) return;
                        handleRegisterSubmit(eventPlayer, response);
                            }, actionOptions))
                    .build();

            // The cancel label comes from text9(). Cancelling registration also kicks the player.
            ActionButton cancel = ActionButton.builder(messages.format(text9(), Map.of()))
                    .width(settings.dialog().buttonWidth())
                    .action(DialogAction.customClick((response, audience) ->
                            {
                        if (!(audience instanceof Player eventPlayer)) return;
                        if (eventPlayer != player) return;
                        kickPlayer(eventPlayer);
                            }, actionOptions))
                    .build();

            // The title comes from text15() and the body from text14() plus the status template.
            // The inputs keyed by text10() and text12() both get the input width and the maximum
            // password length.
            DialogBase base = DialogBase.builder(messages.format(text15(), Map.of()))
                    .canCloseWithEscape(settings.dialog().canCloseWithEscape())
                    .pause(settings.dialog().solidBackground())
                    .afterAction(DialogBase.DialogAfterAction.CLOSE)
                    .body(MessageTemplate.buildMessages(messages, text14(), settings.authentication(), statusTemplate).stream()
                            .map(DialogBody::plainMessage)
                            .toList())
                    .inputs(List.of(
                            DialogInput.text(
                                            text10(),
                                            messages.format(text11(), Map.of()))
                                    .width(settings.dialog().inputWidth())
                                    .labelVisible(true)
                                    .initial("")
                                    .maxLength(settings.authentication().maximumPasswordLength())
                                    .build(),
                            DialogInput.text(
                                            text12(),
                                            messages.format(text13(), Map.of()))
                                    .width(settings.dialog().inputWidth())
                                    .labelVisible(true)
                                    .initial("")
                                    .maxLength(settings.authentication().maximumPasswordLength())
                                    .build()))
                    .build();

            // Shows the two-button confirmation dialog for registration.
            player.showDialog(Dialog.create(factory -> factory.empty()
                    .base(base)
                    .type(DialogType.confirmation(submit, cancel))));
        } catch (Throwable thrown) {
            // The debug-only warning joins text17(), the player name, text16() and the exception
            // message, and it includes the stack trace.
            if (settings.debug()) {
                plugin.getLogger().log(
                        Level.WARNING,
                        text17() + player.getName() + text16() + thrown.getMessage(),
                        thrown);
            }
        }
    }

    /**
     * Kicks the player with the message formatted from text18(). The kick is queued on the
     * scheduler because the cancel callback is not run through it.
     */
    private void kickPlayer(
            Player player) {
        scheduler.runOnPlayer(player, () -> {
            // Rechecks that the player is online because the player may disconnect between the
            // click and the queued task.
            if (player.isOnline()) {
                player.kick(messages.format(text18(), Map.of()));
            }
        });
    }

    /**
     * Handles the login dialog's submit button. It validates the input, calls AuthService.login
     * and reacts to the outcome. Both the input check and the result handling run inside
     * runOnPlayer tasks, and the future's completion is scheduled back onto the player before any
     * player-facing call.
     */
    private void handleLoginSubmit(
            Player player,
            DialogResponseView response) {
        scheduler.runOnPlayer(player, () -> {
            // A second submit or a login by another route may already have authenticated the
            // player, in which case the submission is dropped.
            if (!player.isOnline() || authService.isAuthenticated(player.getUniqueId())) {
                return;
            }

            // Reads the password under the response key text19(). A missing field yields null,
            // which is handled the same way as a blank one.
            String inputPassword = response.getText(text19());
            // A null or whitespace-only password is not sent to AuthService. The player gets
            // text22() and the dialog is reopened with text23() as its status.
            if (inputPassword == null || inputPassword.isBlank()) {
                messages.send(player, text22());
                openLoginDialog(player, MessageTemplate.fromKey(text23()));
                return;
            }

            // The password is passed as a char array, the form the login call takes.
            char[] passwordChars = inputPassword.toCharArray();
            // The account key is the protection listener's display name when a listener exists,
            // otherwise the plain player name.
            String systemAccountKey = getLoginName(player);
            // The fourth login argument is the player's IP host address string, or empty when no
            // address is available.
            String visibleName = getIpAddress(player);

            // Runs the login asynchronously. Whether it succeeds or fails, the handler is queued
            // back onto the player through runOnPlayer before it touches the player or the dialog.
            authService.login(player.getUniqueId(), systemAccountKey, passwordChars, visibleName)
                    .whenComplete((result, throwable) -> scheduler.runOnPlayer(player,
                            () -> {
                                // Nothing is sent or reopened for a player who left while the
                                // login was in progress.
                                if (!player.isOnline()) {
                                    return;
                                }

                                // An exceptional completion goes to handleAuthError with
                                // registerDialog false, so the login dialog is the one reopened.
                                if (throwable != null) {
                                    handleAuthError(player, false, throwable);
                                    return;
                                }

                                // Sends the result's message key with one placeholder named
                                // text20(), bound to the remaining attempts as text; for example 2
                                // attempts left fills the placeholder with "2".
                                messages.sendFormatted(player, result.messageKey(), Map.of(text20(), Integer.toString(result.remainingAttempts())));
                                // The player is released only on success with a key other than
                                // text21(). A successful result that carries text21() matches
                                // neither this branch nor the retry branch below, so the dialog is
                                // neither closed nor reopened.
                                if (result.successful() && !result.messageKey().equals(text21())) {
                                    player.closeDialog();
                                    // Release goes through the protection listener when one
                                    // exists. Without one, the dialog is simply closed.
                                    var protectionListener = plugin.protectionListener();
                                    if (protectionListener != null) {
                                        protectionListener.releasePlayer(player);
                                    }
                                    return;
                                }

                                // On failure, the dialog is reopened only if the player is still
                                // online and still not authenticated. The status comes from
                                // MessageTemplate.fromAttempts so the body can reflect the result.
                                if (!result.successful() && player.isOnline() && !authService.isAuthenticated(player.getUniqueId())) {
                                    openLoginDialog(player, MessageTemplate.fromAttempts(result));
                                }
                            }));
        });
    }

    /**
     * Handles the registration dialog's submit button. It reads both inputs, applies the blank and
     * confirmation checks, then calls AuthService.register and handles the result back on the
     * player's scheduler, in the same way as handleLoginSubmit.
     */
    private void handleRegisterSubmit(
            Player player,
            DialogResponseView response) {
        scheduler.runOnPlayer(player,
                () -> {
            // Drops the submission if the player is gone or has already authenticated, for example
            // after a double submit.
            if (!player.isOnline() || authService.isAuthenticated(player.getUniqueId())) {
                return;
            }

            // Reads the password under key text24() and the confirmation under key text25().
            // Either may be null if the response lacks that field.
            String password = response.getText(text24());
            String confirm = response.getText(text25());

            // Rejects a null or blank password with message text28() and reopens the dialog with
            // status text29(), before the confirmation is looked at.
            if (password == null || password.isBlank()) {
                messages.send(player, text28());
                openRegisterDialog(player, MessageTemplate.fromKey(text29()));
                return;
            }

            // A missing confirmation is treated as empty so that the equality check and isBlank
            // below need no null handling.
            if (confirm == null) {
                confirm = "";
            }

            // Enforced only when the settings require confirmation. For example, password "abc"
            // with a missing confirmation compares against "", fails, sends text26() and reopens
            // with status text27(). When confirmation is not required, any confirmation value
            // passes.
            if (settings.authentication().requirePasswordConfirmation() && !password.equals(confirm)) {
                messages.send(player, text26());
                openRegisterDialog(player, MessageTemplate.fromKey(text27()));
                return;
            }

            char[] passwordChars = password.toCharArray();
            // A blank confirmation is sent as an empty array. When confirmation is required and
            // has passed, it equals a non-blank password, so this array holds the same characters
            // as the password.
            char[] confirmChars = confirm.isBlank() ? new char[0] : confirm.toCharArray();
            String systemAccountKey = getLoginName(player);
            String visibleName = getIpAddress(player);

            // The player's UUID is passed twice, once as the session identity and once as the
            // account's UUID, and the account type is fixed to OFFLINE. The last argument is the
            // same IP string as in login.
            authService.register(player.getUniqueId(), systemAccountKey, player.getUniqueId(), AccountType.OFFLINE, passwordChars, confirmChars, visibleName)
                    .whenComplete((result, throwable) -> scheduler.runOnPlayer(player,
                            () -> {
                                if (!player.isOnline()) {
                                    return;
                                }

                                // An exceptional completion sends the shared error message and
                                // reopens the registration dialog through handleAuthError.
                                if (throwable != null) {
                                    handleAuthError(player, true, throwable);
                                    return;
                                }

                                // Unlike login, the result key is sent without placeholders.
                                messages.send(player, result.messageKey());
                                // Any successful registration closes the dialog. If a protection
                                // listener exists, it is asked to release the player and sync with
                                // the flag set to true.
                                if (result.successful()) {
                                    player.closeDialog();
                                    var protectionListener = plugin.protectionListener();
                                    if (protectionListener != null) {
                                        protectionListener.releaseAndSync(player, true);
                                    }
                                    return;
                                }

                                // Reaching this point means registration failed. The dialog is
                                // reopened with the result's own message key as its status, unless
                                // the player has left or was authenticated meanwhile.
                                if (player.isOnline() && !authService.isAuthenticated(player.getUniqueId())) {
                                    openRegisterDialog(player, MessageTemplate.fromKey(result.messageKey()));
                                }
                            }));
                });
    }

    /**
     * Handles a login or register future that completed with an exception. It runs on the player's
     * scheduler via the completion handlers. The registerDialog flag decides which dialog is
     * reopened.
     */
    private void handleAuthError(
            Player player,
            boolean registerDialog,
            Throwable throwable) {
        // If the player was authenticated by another path in the meantime, the error is neither
        // reported nor answered with a new prompt.
        if (authService.isAuthenticated(player.getUniqueId())) {
            return;
        }

        // The warning records only the exception's simple class name between text31() and
        // text30(), without its message or stack trace.
        plugin.getLogger().warning(text31() + throwable.getClass().getSimpleName() + text30());
        // The same key is sent to the player and used as the reopened dialog's status line.
        String messageKey = text32();
        messages.send(player, messageKey);

        // Reopens the dialog the failed request came from, so a failed registration is not
        // answered with the login form.
        if (registerDialog) {
            openRegisterDialog(player, MessageTemplate.fromKey(messageKey));
        } else {
            openLoginDialog(player, MessageTemplate.fromKey(messageKey));
        }
    }

    /**
     * Chooses the account key passed to AuthService. With a protection listener its display name
     * for the player is used, and without one Player.getName().
     */
    private String getLoginName(
            Player player) {
        var protectionListener = plugin.protectionListener();
        return protectionListener != null ? protectionListener.getDisplayName(player) : player.getName();
    }

    /**
     * Returns the numeric host address of the player's connection. A null socket address gives an
     * empty string instead of throwing.
     */
    private String getIpAddress(
            Player player) {
        return player.getAddress() == null ? "" : player.getAddress().getAddress().getHostAddress();
    }

    /**
     * Decodes an encoded string constant into a constant call site.
     */
    @java.lang.SuppressWarnings("all")
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType descriptor, String encoded, int lineNumber, int edition, int method) {
        // Builds one output character per input character, so the result has the same length as
        // encoded.
        char[] decoded = new char[encoded.length()];
        for (int index = 0; index < decoded.length; index += 1) {
            // Java precedence groups this as encoded char XOR magicXor XOR (index * lineNumber)
            // XOR (index >> edition) XOR (method * length), and the cast keeps the low 16 bits.
            // With made-up inputs index 4, lineNumber 3, edition 1, method 2 and a 10-character
            // string, the terms after magicXor are 12, 2 and 20.
            decoded[index] = (char) (encoded.charAt(index) ^ magicXor ^ index * lineNumber ^ index >> edition ^ method * encoded.length());
        }
        // The constant handle has type ()String, which is the type invokeBootstrap checks against
        // stringType(), and it returns the same String instance on every invocation.
        return new ConstantCallSite(MethodHandles.constant(String.class, new String(decoded)));
    }

    /**
     * Returns the login submit button's label text. The first call resolves cell 0 by running the
     * bootstrap with this method's fixed encoded string and three ints. A LinkageError from that
     * attempt is stored in place of a result, so later calls rethrow the same error rather than
     * retrying. A stored call site is invoked with invokeExact, which requires the ()String type
     * that the cast and the missing arguments express.
     */
    @java.lang.SuppressWarnings("all")
    private static String text0() {
        CallSiteCache snapshot = CallSiteCache.cells.get(0);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(0, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc97d\uc975\uc972\uc97a\uc962\uc967\uc929\uc956\uc95e\uc953\uc942\uc940\uc90b\uc93a\uc92a\uc926\uc93d\uc923\uc92d", 5, 5, 16), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(0, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Finds the static method a with the bootstrap signature and caches the handle in cell 1 for
     * all text methods. A lookup failure is converted to a LinkageError and cached, so every text
     * method that needs the handle later receives that same error, which the text method then
     * caches in its own cell.
     */
    @java.lang.SuppressWarnings("all")
    private static MethodHandle bootstrapHandle() {
        CallSiteCache snapshot = CallSiteCache.cells.get(1);
        if (snapshot == null) {
            try {
                // The findStatic lookup succeeds only if bootstrapType() exactly matches a's
                // parameter and return types.
                snapshot = CallSiteCache.store(1, MethodHandles.lookup().findStatic(LoginDialogs.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures become LinkageErrors so that they fit the error slot of
                // CallSiteCache.
                snapshot = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(ex));
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(1, null, ex);
            }
        }
        return (MethodHandle) snapshot.get();
    }

    /**
     * Describes a call site factory taking a Lookup, a name, a MethodType, the encoded String and
     * three ints. It must stay in step with a's declaration.
     */
    @java.lang.SuppressWarnings("all")
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class);
    }

    /**
     * The ()String type passed as the call-site descriptor. invokeBootstrap rejects any call site
     * whose target does not have exactly this type.
     */
    @java.lang.SuppressWarnings("all")
    private static MethodType stringType() {
        return MethodType.methodType(String.class);
    }

    /**
     * Returns the login cancel button's label text, cached in cell 2. It resolves the same way as
     * text0, including caching a failure.
     */
    @java.lang.SuppressWarnings("all")
    private static String text1() {
        CallSiteCache snapshot = CallSiteCache.cells.get(2);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(2, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc9b5\uc9b3\uc9a6\uc99c\uc992\uc981\uc9bd\uc9fe\uc9fc\uc9c6\uc9cb\uc9c7\uc93b\uc970\uc92f\uc91d\uc912\uc909\uc978\uc96e\uc963\uc953\uc940\uc958", 11, 6, 21), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the key of the login dialog's single text input, cached in cell 3.
     */
    @java.lang.SuppressWarnings("all")
    private static String text2() {
        CallSiteCache snapshot = CallSiteCache.cells.get(3);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(3, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc881\uc891\uc880\uc881\uc882\uc89b\uc885\uc892", 1, 4, 27), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the label text for the login password input, formatted with no placeholders, cached
     * in cell 4.
     */
    @java.lang.SuppressWarnings("all")
    private static String text3() {
        CallSiteCache snapshot = CallSiteCache.cells.get(4);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(4, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc9ab\uc9a3\uc9a4\uc9ac\uc9b5\uc9b0\uc9fe\uc981\uc98a\uc987\uc996\uc994\uc9de\uc9fd\uc9eb\uc9f4\uc9e8\uc9e9\uc9fe\uc9e6\uc9ca\uc98e\uc9c8\uc9d8\uc9d3\uc9d1\uc927", 5, 2, 18), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the string passed to MessageTemplate.buildMessages for the login dialog body, cached
     * in cell 5.
     */
    @java.lang.SuppressWarnings("all")
    private static String text4() {
        CallSiteCache snapshot = CallSiteCache.cells.get(5);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(5, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc81f\uc818\uc81d\uc817\uc80f", 4, 1, 18), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the login dialog's title text, cached in cell 6.
     */
    @java.lang.SuppressWarnings("all")
    private static String text5() {
        CallSiteCache snapshot = CallSiteCache.cells.get(6);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(6, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc97f\uc97e\uc962\uc953\uc945\uc941\uc97c\uc922\uc916\uc912\uc908\uc9f3\uc9a6\uc9f0\uc9d9\uc9d8\uc9b3\uc9b6", 12, 2, 17), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(6, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the piece placed between the player name and the exception message in the login
     * debug warning, cached in cell 7.
     */
    @java.lang.SuppressWarnings("all")
    private static String text6() {
        CallSiteCache snapshot = CallSiteCache.cells.get(7);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(7, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc833\uc82e", 7, 3, 16), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(7, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the opening piece of the login debug warning, placed before the player name, cached
     * in cell 8.
     */
    @java.lang.SuppressWarnings("all")
    private static String text7() {
        CallSiteCache snapshot = CallSiteCache.cells.get(8);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(8, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc994\uc9b1\uc9b0\uc9a0\uc996\uc9db\uc98e\uc986\uc9e9\uc9a4\uc9eb\uc9df\uc9cb\uc9d1\uc9c6\uc932\uc93a\uc96a\uc91d\uc917\uc901\uc906\uc97a\uc93d\uc96d\uc959\uc95a\uc94e\uc943\uc8b2\uc8fe\uc8b3\uc890\uc8d6", 9, 2, 15), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(8, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the registration submit button's label text, cached in cell 9.
     */
    @java.lang.SuppressWarnings("all")
    private static String text8() {
        CallSiteCache snapshot = CallSiteCache.cells.get(9);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(9, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uca5d\uca54\uca50\uca59\uca46\uca4a\uca0f\uca57\uca7d\uca7b\uca79\uca67\uca7c\uca69\uca72\uca2a\uca19\uca0a\uca07\uca03\uca04\uca01", 4, 3, 24), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(9, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the registration cancel button's label text, cached in cell 10.
     */
    @java.lang.SuppressWarnings("all")
    private static String text9() {
        CallSiteCache snapshot = CallSiteCache.cells.get(10);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(10, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc8bd\uc8bc\uc8a0\uc891\uc886\uc882\uc8bf\uc8ef\uc8cc\uc8c1\uc8d5\uc832\uc827\uc86b\uc815\uc804\uc86a\uc876\uc86e\uc853\uc847\uc840\uc9b2\uc9b9", 12, 6, 10), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(10, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the key of the first registration input, cached in cell 11.
     */
    @java.lang.SuppressWarnings("all")
    private static String text10() {
        CallSiteCache snapshot = CallSiteCache.cells.get(11);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(11, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc889\uc89e\uc886\uc898\uc896\uc888\uc8af\uc8b7", 6, 3, 26), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(11, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the label text for the first registration input, cached in cell 12.
     */
    @java.lang.SuppressWarnings("all")
    private static String text11() {
        CallSiteCache snapshot = CallSiteCache.cells.get(12);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(12, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc98f\uc98a\uc99b\uc99e\uc9a6\uc9a6\uc9f6\uc9a2\uc9ca\uc9c0\uc9d7\uc9c5\uc9f9\uc9e0\uc9ee\uc9ba\uc913\uc90a\uc901\uc909\uc936\uc926\uc922\uc93c\uc90a\uc943\uc957\uc95c\uc960\uc961", 8, 1, 15), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(12, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the key of the second registration input, cached in cell 13.
     */
    @java.lang.SuppressWarnings("all")
    private static String text12() {
        CallSiteCache snapshot = CallSiteCache.cells.get(13);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(13, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc8aa\uc8a7\uc8a5\uc8ac\uc8a4\uc8be\uc8a2\uc891\uc8b0\uc8a0\uc8b1\uc8b0\uc8b3\uc8aa\uc8b4\uc8a3", 1, 3, 14), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(13, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the label text for the second registration input, cached in cell 14.
     */
    @java.lang.SuppressWarnings("all")
    private static String text13() {
        CallSiteCache snapshot = CallSiteCache.cells.get(14);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(14, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc801\uc80b\uc80a\uc81c\uc816\uc821\uc861\uc826\uc839\uc83c\uc84b\uc85a\uc844\uc85a\uc874\uc823\uc874\uc87f\uc877\uc884\uc882\uc886\uc890\uc8eb\uc8be\uc8a8\uc8a3\uc8a8\uc8d5\uc8c2\uc8c6\uc8db\uc8ac\uc8ea\uc8ee\uc8f6\uc8f8\uc90e", 7, 3, 2), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(14, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the string passed to MessageTemplate.buildMessages for the registration body, cached
     * in cell 15.
     */
    @java.lang.SuppressWarnings("all")
    private static String text14() {
        CallSiteCache snapshot = CallSiteCache.cells.get(15);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(15, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc80b\uc81f\uc818\uc819\uc806\uc802\uc80e\uc81e", 3, 5, 10), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(15, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the registration dialog's title text, cached in cell 16.
     */
    @java.lang.SuppressWarnings("all")
    private static String text15() {
        CallSiteCache snapshot = CallSiteCache.cells.get(16);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(16, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc928\uc927\uc929\uc926\uc92b\uc921\uc96e\uc930\uc939\uc939\uc931\uc929\uc920\uc933\uc922\uc97c\uc918\uc907\uc91c\uc906\uc901", 2, 6, 17), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(16, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the piece placed between the player name and the exception message in the
     * registration debug warning, cached in cell 17.
     */
    @java.lang.SuppressWarnings("all")
    private static String text16() {
        CallSiteCache snapshot = CallSiteCache.cells.get(17);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(17, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc803\uc811", 8, 3, 8), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(17, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the opening piece of the registration debug warning, cached in cell 18.
     */
    @java.lang.SuppressWarnings("all")
    private static String text17() {
        CallSiteCache snapshot = CallSiteCache.cells.get(18);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(18, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc969\uc94d\uc94f\uc95e\uc96e\uc922\uc974\uc97d\uc91f\uc943\uc91f\uc91a\uc938\uc933\uc937\uc932\uc9d1\uc980\uc9ca\uc9d5\uc9ef\uc9e9\uc9eb\uc9e4\uc98c\uc993\uc9d9\uc995\uc9a0\uc9a0\uc9b5\uc9be\uc849\uc806\uc84a\uc859\uc82e", 8, 3, 7), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(18, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the text formatted into the kick message used by kickPlayer, cached in cell 19.
     */
    @java.lang.SuppressWarnings("all")
    private static String text18() {
        CallSiteCache snapshot = CallSiteCache.cells.get(19);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(19, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc9d0\uc9ca\uc9d9\uc9f3\uc9a7\uc99b\uc98a\uc9b4\uc9ae\uc9ba\uc949\uc905\uc97d\uc96e\uc906\uc900\uc93e\uc931\uc923\uc8de\uc8ca\uc8e3\uc8e0\uc897", 14, 5, 17), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(19, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the response key that handleLoginSubmit reads the password from, cached in cell 20.
     */
    @java.lang.SuppressWarnings("all")
    private static String text19() {
        CallSiteCache snapshot = CallSiteCache.cells.get(20);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(20, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc811\uc808\uc802\uc80a\uc836\uc826\uc823\uc83d", 8, 3, 9), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(20, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the placeholder name bound to the remaining attempt count when the login result is
     * sent, cached in cell 21.
     */
    @java.lang.SuppressWarnings("all")
    private static String text20() {
        CallSiteCache snapshot = CallSiteCache.cells.get(21);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(21, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc8c0\uc8df\uc8c1\uc8da\uc8e5\uc8e2\uc8e8\uc895", 10, 2, 17), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(21, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the message key that keeps a successful login result from closing the dialog and
     * releasing the player, cached in cell 22.
     */
    @java.lang.SuppressWarnings("all")
    private static String text21() {
        CallSiteCache snapshot = CallSiteCache.cells.get(22);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(22, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc938\uc926\uc939\uc92f\uc95f\uc907\uc90a\uc978\uc960\uc96d\uc913\uc945\uc944\uc9aa\uc9a0\uc9a6\uc98a\uc997\uc99f\uc9cb\uc9a2\uc9ec\uc9e5", 10, 4, 16), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(22, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the key sent to the player when the login password is blank, cached in cell 23.
     */
    @java.lang.SuppressWarnings("all")
    private static String text22() {
        CallSiteCache snapshot = CallSiteCache.cells.get(23);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(23, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc80d\uc813\uc80c\uc81a\uc86a\uc82e\uc831\uc859\uc84f\uc841\uc867\uc870\uc870\uc8c0\uc894\uc895\uc8a2\uc8ea\uc8aa\uc8bb\uc8ca\uc8cd\uc8c5", 10, 4, 3), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(23, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the key turned into the status template when the login dialog is reopened after a
     * blank password, cached in cell 24.
     */
    @java.lang.SuppressWarnings("all")
    private static String text23() {
        CallSiteCache snapshot = CallSiteCache.cells.get(24);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(24, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc80d\uc810\uc80b\uc81e\uc864\uc833\uc838\uc823\uc853\uc84e\uc85c\uc878\uc862\uc831\uc861\uc883\uc89b\uc8d0\uc8b4\uc8a6\uc8bd\uc8a9\uc8d5", 9, 1, 3), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(24, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the response key for the registration password, cached in cell 25.
     */
    @java.lang.SuppressWarnings("all")
    private static String text24() {
        CallSiteCache snapshot = CallSiteCache.cells.get(25);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(25, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc849\uc856\uc856\uc860\uc876\uc810\uc81f\uc83f", 14, 4, 2), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(25, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the response key for the registration confirmation, cached in cell 26.
     */
    @java.lang.SuppressWarnings("all")
    private static String text25() {
        CallSiteCache snapshot = CallSiteCache.cells.get(26);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(26, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc8ba\uc8b1\uc8b9\uc8aa\uc8ad\uc889\uc89f\uc8b6\uc893\uc885\uc8ee\uc8e5\uc8f9\uc8ee\uc8ca\uc8d7", 7, 2, 15), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(26, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the key sent when the confirmation does not match the password, cached in cell 27.
     */
    @java.lang.SuppressWarnings("all")
    private static String text26() {
        CallSiteCache snapshot = CallSiteCache.cells.get(27);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(27, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc8e7\uc8f9\uc8e6\uc8f0\uc881\uc8c5\uc8da\uc8b2\uc8a7\uc8a9\uc88f\uc898\uc899\uc829\uc86a\uc87c\uc84c\uc84e\uc85f\uc84e\uc826\uc830\uc82b\uc80c\uc81f\uc814\uc9a9\uc9e3\uc9f0\uc9d0\uc9c0\uc9d6\uc9ba\uc9a7\uc9b2", 10, 2, 5), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(27, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the status key for the registration dialog reopened after a confirmation mismatch,
     * cached in cell 28.
     */
    @java.lang.SuppressWarnings("all")
    private static String text27() {
        CallSiteCache snapshot = CallSiteCache.cells.get(28);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(28, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc973\uc966\uc964\uc979\uc938\uc967\uc975\uc966\uc969\uc96c\uc977\uc96b\uc97a\uc931\uc97f\uc972\uc96c\uc965\uc969\uc973\uc96b\uc966\uc970\uc96c\uc965\uc965\uc925\uc964\uc967\uc97c\uc961\uc96c\uc947\uc951\uc959", 1, 5, 9), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(28, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the key sent when the registration password is blank, cached in cell 29.
     */
    @java.lang.SuppressWarnings("all")
    private static String text28() {
        CallSiteCache snapshot = CallSiteCache.cells.get(29);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(29, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uca59\uca4f\uca48\uca56\uca1e\uca42\uca55\uca45\uca5b\uca5d\uca43\uca5c\uca44\uca0c\uca50\uca49\uca77\uca37\uca6f\uca76\uca7f\uca60\uca60", 2, 6, 23), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(29, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the status key for the registration dialog reopened after a blank password, cached
     * in cell 30.
     */
    @java.lang.SuppressWarnings("all")
    private static String text29() {
        CallSiteCache snapshot = CallSiteCache.cells.get(30);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(30, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc8b5\uc8a9\uc8b1\uc8a5\uc8d8\uc88e\uc886\uc89c\uc8e3\uc8ef\uc8ee\uc8fb\uc8d6\uc894\uc8d7\uc8c4\uc833\uc879\uc83e\uc82d\uc811\uc804\uc81b", 8, 1, 11), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(30, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the piece appended after the exception class name in handleAuthError's warning,
     * cached in cell 31.
     */
    @java.lang.SuppressWarnings("all")
    private static String text30() {
        CallSiteCache snapshot = CallSiteCache.cells.get(31);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(31, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc80c", 8, 3, 12), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(31, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the piece placed before the exception class name in handleAuthError's warning,
     * cached in cell 32.
     */
    @java.lang.SuppressWarnings("all")
    private static String text31() {
        CallSiteCache snapshot = CallSiteCache.cells.get(32);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(32, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc941\uc969\uc96f\uc967\uc97c\uc979\uc938\uc944\uc95c\uc958\uc95a\uc952\uc951\uc936\uc92d\uc92a\uc93c\uc92c\uc93f\uc93c\uc905\uc946\uc906\uc91c\uc918\uc918\uc9ef\uc9eb\uc9a7\uc9b2", 5, 1, 10), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(32, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Returns the message key that handleAuthError both sends and uses as the reopened dialog's
     * status, cached in cell 33, the last of the 34 slots.
     */
    @java.lang.SuppressWarnings("all")
    private static String text32() {
        CallSiteCache snapshot = CallSiteCache.cells.get(33);
        if (snapshot == null) {
            try {
                snapshot = CallSiteCache.store(33, CallSiteCache.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucaad\ucaa2\ucaac\ucaa3\ucaae\ucaa4\ucaeb\ucaa1\ucabc\ucabe\ucab9\ucabd\ucab0\ucab0\ucabe\ucaf9\uca9c\uca85\uca88\uca97\uca91\uca86\uca86\uca93\uca9c\uca9f\ucad0\uca9a\uca83\uca81\uca9a\uca85", 2, 6, 23), null);
            } catch (LinkageError ex) {
                snapshot = CallSiteCache.store(33, null, ex);
            }
        }
        try {
            return (String) ((CallSite) snapshot.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Per-slot cache holding either a resolved value or the linkage error that occurred.
     */
    private static final class CallSiteCache {
        /**
         * One slot per cached value. Slot 0 belongs to text0, slot 1 to bootstrapHandle, and slots
         * 2 to 33 to text1 through text32, which fills all 34 slots.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(34);

        /**
         * Holds the resolved call site or method handle, and is null when error is set.
         */
        final Object value;
        /**
         * Holds the LinkageError from a failed resolution, and is null on success.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes an entry only if the slot is still empty. When two threads resolve the same
         * slot at once, both compute a result, but the first published entry is returned to both,
         * so callers never see two different values for one slot.
         */
        static CallSiteCache store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached failure is thrown again on every read, so a slot that failed once keeps
            // failing.
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes a bootstrap handle with the given arguments and checks that the result is a
         * CallSite whose target type equals arguments[2], the requested descriptor. Errors pass
         * through unchanged. Any other throwable, including the ClassCastException and
         * WrongMethodTypeException raised by these checks, is wrapped in BootstrapMethodError, a
         * LinkageError that the text methods then cache.
         */
        static Object invokeBootstrap(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // For the text methods, arguments[2] is stringType(), so a target of any type
                // other than ()String is rejected here.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Runs a bootstrap handle and passes its result through an identity handle for the class
         * given in arguments[2], so a result of the wrong type fails when invoked. A handle whose
         * first parameter is not a Lookup, or that has fewer than two parameters, is rejected with
         * BootstrapMethodError before it runs.
         */
        static Object invokeConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass. A cause that is
         * already a LinkageError is returned as is.
         */
        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();

            // IncompatibleClassChangeError is the default for exception types not listed below.
            // Each later match replaces it: access exceptions become IllegalAccessError, missing
            // methods NoSuchMethodError and missing fields NoSuchFieldError.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());

            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Throws any Throwable, checked or not, without declaring it. The RuntimeException return
         * type lets callers write "throw rethrow(x)", which ends the method as far as the compiler
         * is concerned.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            // The cast to T is erased at runtime, so the original throwable propagates with its
            // own type and stack trace.
            throw (T) throwable;
        }
    }

    static {
        // Stores the low 32 bits of the current nanoTime reading, taken once when the class
        // initializes.
        getpid = (int) System.nanoTime();
    }

    /**
     * Assigned only by the static block above.
     */
    private static int getpid;
    /**
     * Key for decoding the string constants; the last operand is a fixed class-name hash.
     */
    @java.lang.SuppressWarnings("all")
    private static int magicXor = 6968 + 3788 ^ 0x4bce3625 ^ -483131973;
}

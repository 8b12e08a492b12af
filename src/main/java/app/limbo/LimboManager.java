/*
 * Keeps players who are not yet logged in inside a per-UUID session map and schedules a timeout
 * task for each one. Other components call admit, sendStatus, release and returnToServer as the
 * player moves through login. A player who becomes exempt is sent on to their saved or fallback
 * server, and one who times out is disconnected. In native mode, reload builds a
 * NativeLimboHandler that holds players and switches them out. Every public method is synchronized
 * on the manager, so the map, the handler and the applied settings change under one lock,
 * including inside asynchronous callbacks. Message and permission strings come from static
 * decodeText methods that build a constant call site once and cache it.
 */
package app.limbo;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import proxy.ProxyConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.routing.ServerSwitchHandler;

import app.limbo2.NativeLimboHandler;

import org.bralevan.axologin.velocity.AxoLoginVelocity;

/**
 * Holds players in limbo until they are approved, and disconnects them
 * when their timeout runs out.
 */
public final class LimboManager {
    /**
     * Source of the settings, messages, logger, scheduler, server registry and auth service used
     * by every method.
     */
    private final AxoLoginVelocity plugin;
    /**
     * Keyed by player UUID and holding at most one session per UUID. A reconnect with a new Player
     * object for the same UUID replaces the entry, which is why most methods also compare
     * session.player by identity.
     */
    private final Map<UUID, PendingSession> sessions = new HashMap<>();

    /**
     * Non-null only after reload has built a native handler successfully. It stays null in
     * non-native mode, when limbo is disabled, after a failed build, and after close.
     */
    private ServerSwitchHandler limboService;
    /**
     * The limbo settings that reload last acted on. It is null before the first reload and after
     * close, so the next reload never takes the unchanged-settings shortcut.
     */
    private ProxyConfig appliedSettings;

    /** Creates the session manager. */
    public LimboManager(AxoLoginVelocity plugin) {
        this.plugin = plugin;
    }

    /**
     * Reapplies the limbo settings. When they changed, all held players are
     * disconnected and the limbo service is rebuilt.
     */
    public synchronized void reload() {
        // The settings are read fresh from the plugin on each call, so this method compares the
        // current configuration against the one applied last time.
        ProxyConfig settings = plugin.settings().limbo();
        // With equal settings the call does nothing: held players stay connected and the existing
        // handler is kept.
        if (settings.equals(appliedSettings)) {
            return;
        }

        // The snapshot is taken before clearing so the loop still reaches every session, while any
        // lookup made during a disconnect already sees an empty map.
        List<PendingSession> stale = List.copyOf(sessions.values());
        sessions.clear();
        for (PendingSession session : stale) {
            // The timer is cancelled first so onTimeout cannot fire for a session that was already
            // dropped. Its stale-session check would also stop it, because the map no longer holds
            // this session.
            session.cancelTimeout();
            session.player.disconnect(plugin.messages().component(app.limbo.LimboManager.decodeText0()));
        }
        // The old handler is closed before any new one is created, so at most one handler is live
        // at a time.
        if (limboService != null) {
            limboService.close();
            limboService = null;
        }
        // The new settings are recorded before the handler is built. If the build fails, a later
        // reload with the same settings returns early instead of retrying.
        appliedSettings = settings;

        // A handler is built only when limbo is enabled and the mode is native. In every other
        // case limboService stays null.
        if (settings.enabled() && settings.mode().isNative()) {
            try {
                limboService = new NativeLimboHandler(plugin);
                plugin.logger().info(app.limbo.LimboManager.decodeText1());
            } catch (ReflectiveOperationException | RuntimeException | LinkageError missingRuntime) {
                // A failure leaves limboService null. After that, admit disconnects players in
                // native mode instead of holding them.
                plugin.logger().error(app.limbo.LimboManager.decodeText2(), missingRuntime);
            }
        }
    }

    /** Returns whether the limbo service is running. */
    public synchronized boolean isLimboActive() {
        return limboService != null;
    }

    /** Returns whether the player is held in limbo. */
    public synchronized boolean isPending(UUID uuid) {
        return sessions.containsKey(uuid);
    }

    /** Returns whether the held player has been marked authorized. */
    public synchronized boolean isAuthorized(UUID uuid) {
        PendingSession session = sessions.get(uuid);
        // An unknown UUID reads as not authorized.
        return session != null && session.authorized;
    }

    /** Changes authorization only for the live session owning this UUID. */
    public synchronized void setAuthorized(UUID uuid, boolean authorized) {
        // No session is created here. For a UUID with no entry the call is silently ignored.
        PendingSession session = sessions.get(uuid);
        if (session != null) {
            session.authorized = authorized;
        }
    }

    /** Returns the server the player originally asked for, if any. */
    public synchronized Optional<String> getOriginalServer(UUID uuid) {
        PendingSession session = sessions.get(uuid);
        // Empty both when there is no session and when the stored server is null, for example when
        // the player first asked for the auth server.
        return session == null ? Optional.empty() : Optional.ofNullable(session.originalServer);
    }

    /**
     * Holds a player in limbo. A repeated call for the same player keeps the
     * existing timeout instead of extending it.
     */
    public synchronized void admit(Player player, String requestedServer) {
        // The settings are re-read rather than taken from appliedSettings, so a config change that
        // has not yet been reloaded already affects this check.
        ProxyConfig settings = plugin.settings().limbo();
        // Disabled limbo, an inactive player and an exempt player (authenticated or holding the
        // bypass permission) all leave the map untouched.
        if (!settings.enabled() || !player.isActive() || isExempt(player)) {
            return;
        }
        // Native mode with no working handler cannot hold anyone, so the player is disconnected
        // rather than admitted without limbo.
        if (settings.mode().isNative() && limboService == null) {
            player.disconnect(plugin.messages().component(app.limbo.LimboManager.decodeText3()));
            return;
        }

        UUID uuid = player.getUniqueId();
        // A request for the auth server is not remembered as a destination. With authServer
        // "auth", a request for "AUTH" stores null, while "lobby" stores "lobby".
        String previousServer = requestedServer == null || !requestedServer.equalsIgnoreCase(settings.authServer())
                ? requestedServer
                : null;
        PendingSession existing = sessions.get(uuid);
        // The same Player object arriving again (for example on a second server switch) keeps its
        // timer running. The only change is that a missing destination gets filled in.
        if (existing != null && existing.player == player) {
            if (existing.originalServer == null) {
                existing.originalServer = previousServer;
            }
            return;
        }
        // A different Player object with the same UUID is a new connection. The old timer is
        // cancelled and the old session is replaced.
        if (existing != null) {
            existing.cancelTimeout();
        }

        // The timeout and the native flag are copied from the current settings. A later reload
        // therefore does not change how this session ends.
        PendingSession session = new PendingSession(
                player, previousServer, settings.timeout(), settings.mode().isNative());
        sessions.put(uuid, session);
        // timeoutTask is set only after the session is stored, so cancelTimeout has to allow a
        // null task. The callback receives the session object itself, which lets onTimeout detect
        // that it has been replaced.
        session.timeoutTask = plugin.server().getScheduler()
                .buildTask(plugin, () -> onTimeout(session))
                .delay(session.timeout)
                .schedule();
        // In native mode the status message is deferred until the handler reports the switch. In
        // proxy mode it is sent at once.
        if (session.limboMode) {
            try {
                // Even if the callback runs later, sendStatus repeats its own session and player
                // checks at that point.
                limboService.runAfterSwitch(player, () -> sendStatus(player));
            } catch (RuntimeException | LinkageError failure) {
                // Cleanup comes before the disconnect: the session and timer are dropped and the
                // handler is told to let go of the player.
                release(player);
                player.disconnect(plugin.messages().component(app.limbo.LimboManager.decodeText4()));
                plugin.logger().error(app.limbo.LimboManager.decodeText5(), failure);
            }
        } else {
            sendStatus(player);
        }
    }

    /** Sends the player their current login status. */
    public synchronized void sendStatus(Player player) {
        // Status is only sent to the Player object that owns the live session. A stale Player from
        // an earlier connection gets nothing.
        PendingSession session = sessions.get(player.getUniqueId());
        if (session == null || session.player != player
                || !player.isActive() || isExempt(player)) {
            return;
        }
        // The call stops quietly while the native handler still holds the player.
        if (session.limboMode && limboService != null && limboService.isHeld(player)) {
            return;
        }
        // An authorized session gets a fixed message right away and skips the account lookup.
        if (session.authorized) {
            plugin.messages().send(player, app.limbo.LimboManager.decodeText6());
            return;
        }
        // The account lookup is asynchronous, so the callback may run on another thread after the
        // player has left or the session has changed.
        plugin.runtime().authService()
                .findAccount(player.getUniqueId(), player.getUsername())
                .thenAccept(identity -> {
                    // The lock is taken again and the stored session compared by identity. A
                    // lookup that finishes after release, timeout or a reconnect therefore sends
                    // nothing.
                    synchronized (this) {
                        if (sessions.get(player.getUniqueId()) != session
                                || !player.isActive() || isExempt(player)) {
                            return;
                        }
                        // authorized is read again because setAuthorized may have run during the
                        // lookup. Otherwise the message depends on whether an account was found
                        // for this UUID and name.
                        plugin.messages().send(player, session.authorized
                                ? app.limbo.LimboManager.decodeText7()
                                : (identity.isPresent()
                                ? app.limbo.LimboManager.decodeText8()
                                : app.limbo.LimboManager.decodeText9()));
                    }
                });
    }

    /**
     * Runs on the scheduler thread when a session's delay expires, under the same lock as the
     * public methods.
     */
    private synchronized void onTimeout(PendingSession session) {
        Player player = session.player;
        UUID uuid = player.getUniqueId();
        // A timer whose session was already removed or replaced does nothing. This covers any
        // timer that fires before or during cancellation.
        if (sessions.get(uuid) != session) {
            return;
        }
        // A player who has already left is cleaned up quietly instead of being disconnected.
        if (!player.isActive()) {
            release(player);
            return;
        }

        // A player who logged in or gained the bypass permission before the timer fired is routed
        // onward instead of being kicked.
        if (isExempt(player)) {
            returnToServer(player);
            return;
        }

        // The session is removed before the disconnect, so the check in any later callback finds
        // no session.
        sessions.remove(uuid);
        session.cancelTimeout();
        plugin.runtime().authService().recordEvent(uuid, app.limbo.LimboManager.decodeText10());
        // The value is whole seconds, truncated by toSeconds. A 90 second timeout renders as "90",
        // and 1500 milliseconds renders as "1".
        String seconds = Long.toString(session.timeout.toSeconds());
        // Both placeholder keys in the map are filled with the same seconds value.
        player.disconnect(plugin.messages().render(app.limbo.LimboManager.decodeText11(), Map.of(
                app.limbo.LimboManager.decodeText12(), seconds,
                app.limbo.LimboManager.decodeText13(), seconds)));
    }

    /** Drops the player's limbo session and releases them from the limbo service. */
    public synchronized void release(Player player) {
        // Only the session owned by this exact Player object is dropped. A newer connection's
        // session under the same UUID is left alone.
        PendingSession session = sessions.get(player.getUniqueId());
        if (session != null && session.player == player) {
            sessions.remove(player.getUniqueId());
            session.cancelTimeout();
        }
        // The handler is notified even when no session matched, so its own tracking of the player
        // is released either way.
        if (limboService != null) {
            limboService.onDisconnect(player);
        }
    }

    /** Returns an approved player to their destination or configured fallback. */
    public synchronized void returnToServer(Player player) {
        // Only a live, exempt player leaves limbo. Everyone else stays held until they log in or
        // time out.
        if (!player.isActive() || !isExempt(player)) {
            return;
        }
        PendingSession session = sessions.get(player.getUniqueId());
        if (session == null || session.player != player) {
            return;
        }

        // The session and its timer are dropped before any switch is attempted, so a failed switch
        // below leaves no session behind.
        sessions.remove(player.getUniqueId());
        session.cancelTimeout();
        ProxyConfig settings = plugin.settings().limbo();
        // The saved destination is used only when restoring is enabled, a server name was saved,
        // and that name is still registered with the proxy.
        Optional<RegisteredServer> target = settings.restoreOriginalDestination()
                && session.originalServer != null
                ? plugin.server().getServer(session.originalServer)
                : Optional.empty();
        // A restore that was disabled, missing or unknown falls back to the configured fallback
        // server.
        if (target.isEmpty()) {
            target = plugin.server().getServer(settings.fallbackServer());
        }
        // With no usable server, the player is disconnected and the username is logged, because
        // there is nowhere to send them.
        if (target.isEmpty()) {
            player.disconnect(plugin.messages().component(app.limbo.LimboManager.decodeText14()));
            plugin.logger().error(app.limbo.LimboManager.decodeText15(), player.getUsername());
            return;
        }

        RegisteredServer destination = target.get();
        // Native sessions are switched through the handler. A missing handler or a false canSwitch
        // disconnects the player.
        if (session.limboMode) {
            if (limboService == null || !limboService.canSwitch(player, destination)) {
                player.disconnect(plugin.messages().component(app.limbo.LimboManager.decodeText16()));
            }
            return;
        }
        // A player already on the destination is not reconnected. This compares server info rather
        // than object identity.
        boolean alreadyHere = player.getCurrentServer()
                .map(connection -> connection.getServerInfo().equals(destination.getServerInfo()))
                .orElse(false);
        if (alreadyHere) {
            return;
        }
        // The connect completes asynchronously and runs outside the manager's lock. It touches no
        // session state.
        player.createConnectionRequest(destination).connect().whenComplete((result, error) -> {
            // A failed, null or unsuccessful result disconnects the player, but only if they are
            // still online. A player who left during the attempt is ignored.
            if (player.isActive() && (error != null || result == null || !result.isSuccessful())) {
                player.disconnect(plugin.messages().component(app.limbo.LimboManager.decodeText17()));
            }
        });
    }

    /** Returns whether a connection to this server needs no limbo handling. */
    public synchronized boolean bypassesLimbo(Player player, RegisteredServer server) {
        // True when limbo is disabled or the player is exempt. In proxy mode it is also true for a
        // connection to the auth server itself, matched by name ignoring case, because that server
        // is the limbo.
        ProxyConfig settings = plugin.settings().limbo();
        return !settings.enabled()
                || isExempt(player)
                || (!settings.mode().isNative()
                && server.getServerInfo().getName().equalsIgnoreCase(settings.authServer()));
    }

    /**
     * Exempt means logged in through the auth service, or holding the permission string returned
     * by decodeText18.
     */
    private boolean isExempt(Player player) {
        return plugin.runtime().authService().isAuthenticated(player.getUniqueId())
                || player.hasPermission(app.limbo.LimboManager.decodeText18());
    }

    /** Cancels all sessions and shuts down the limbo service. */
    public synchronized void close() {
        // Every timer is cancelled before the map is cleared, so no onTimeout runs after close.
        // Held players are not disconnected here.
        sessions.values().forEach(PendingSession::cancelTimeout);
        sessions.clear();
        if (limboService != null) {
            limboService.close();
        }
        limboService = null;
        // Clearing the applied settings forces the next reload past its early return, so a fresh
        // handler is built even if the configuration is unchanged.
        appliedSettings = null;
    }

    /**
     * State for one held connection. Everything except originalServer, timeoutTask and authorized
     * is fixed when admit creates it.
     */
    private static final class PendingSession {
        /**
         * The exact Player object of this connection, compared by identity to tell it apart from a
         * later connection with the same UUID.
         */
        private final Player player;
        /**
         * Destination to restore, or null when none was requested or only the auth server was
         * asked for. admit can fill it later.
         */
        private String originalServer;
        /**
         * Delay used for the timer and the number of seconds shown in the timeout message.
         */
        private final Duration timeout;
        /**
         * True when the session was created in native mode. This decides whether sendStatus and
         * returnToServer go through the handler.
         */
        private final boolean limboMode;
        /**
         * Null until admit schedules the task right after creating the session.
         */
        private ScheduledTask timeoutTask;
        /**
         * Set only through setAuthorized. The flag changes which status message is sent and
         * nothing else.
         */
        private boolean authorized;
        private static int startNanos = (int) System.nanoTime();

        private PendingSession(Player player, String originalServer, Duration timeout, boolean limboMode) {
            this.player = player;
            this.originalServer = originalServer;
            this.timeout = timeout;
            this.limboMode = limboMode;
        }

        /**
         * Safe to call more than once and before a task exists.
         */
        private void cancelTimeout() {
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
        }
    }

    /** Decodes an encoded string constant into a constant call site. */
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType constantType, String encodedString, int stringSalt, int stringShift, int fileSalt) {
        // The encoded characters are changed in place on a copy taken from the string.
        char[] characters = encodedString.toCharArray();
        int length = characters.length;
        // Mixes the string's length into every character. For a 4-character string with fileSalt
        // 21 this is 84.
        int encodedMixed = length * fileSalt;
        for (int index = 0; index < length; index++) {
            // Shifts bind tighter than XOR, so each character is XORed with decodeKey, index times
            // stringSalt, index shifted right by stringShift, and the length mix. The compound
            // assignment keeps only the low 16 bits. With stringSalt 14 and stringShift 6, index 2
            // contributes 28 and 0.
            characters[index] ^= decodeKey ^ index * stringSalt ^ index >> stringShift ^ encodedMixed;
        }
        String value = new String(characters);
        // The decoded text becomes a handle that always returns the same String. Its type, no
        // arguments returning String, is what CallSiteLinker.site checks against.
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    /**
     * Text passed to the message component when reload disconnects held players. It is linked once
     * into cell 0 and served from the cache afterwards.
     */
    private static String decodeText0() {
        // A null cell means this text has not been linked yet. Two threads may both link it, but
        // keep stores only the first result.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                // The arguments follow the bootstrap signature: lookup, name, expected type,
                // encoded text, and the string salt, string shift and file salt for a.
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8506\u8514\u851f\u851d\u8551\u851a\u852c\u8523\u8539\u8534\u8538\u8551\u8546\u8546\u855d\u8510\u8574\u8575\u856a\u8561\u857a\u8534\u858f\u8582\u8584\u8585",
                        6, 6, 24), null);
            } catch (LinkageError error) {
                // A linking failure is cached as well, so every later call throws the same error
                // instead of trying again.
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call site's target type to match exactly, which site has
            // already checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Any Throwable from the invocation is rethrown unchanged instead of being wrapped.
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Looks up the static method a once and keeps its handle in cell 1, shared by every decodeText
     * method.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                // The lookup uses bootstrapType, so the parameter list of a and bootstrapType must
                // stay in step.
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(
                        app.limbo.LimboManager.class, "a", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectionFailure) {
                // Reflection exceptions are turned into the matching LinkageError so the cell can
                // store them.
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectionFailure));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        // get rethrows a cached failure, so a lookup that failed once fails on every call.
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * Seven parameters returning CallSite, matching the declaration of a exactly.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type each decoded constant must have: no arguments, returning String.
     */
    private static java.lang.invoke.MethodType noArgsStringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Text for the info log written after the native handler is built, cached in cell 2.
     */
    private static String decodeText1() {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8630\u8620\u8607\u861a\u860f\u8636\u8630\u8644\u8655\u866c\u862f\u864b\u8672\u869d\u868e\u868b\u86ae\u86e1\u86a9\u86bc\u86d1\u86cd\u86c2\u86ec\u86f7\u86b1\u8703\u870c\u871e\u872b\u8728\u877d\u8742\u874f\u8756\u8741\u876a\u8778\u877b\u8784\u8781\u8794\u87ab\u87eb\u87f3\u87e7\u87c8\u879d\u87c7\u87e8\u87f2\u87f7\u840c\u8438\u8427\u8404\u847b\u843e\u845d\u8405\u8452\u847c\u8473\u8475\u848f\u848e\u848a\u849d\u84a1\u84b9\u84a2\u84c5\u84d5\u84de\u84ae\u84e6\u84f3\u850b\u850d\u8519\u8524\u8524\u857e\u853d\u8551\u8518\u8544\u8569\u856b\u8565\u8587\u8596\u8597\u85ac\u85e8",
                        10, 6, 4), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Text for the error log written when building the native handler fails, cached in cell 3.
     */
    private static String decodeText2() {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u862e\u8637\u860b\u8613\u8635\u8615\u8600\u8609\u8603\u8633\u864b\u861a\u8630\u8626\u8636\u862e\u8621\u8667\u862e\u8624\u8625\u8629\u8659\u8611\u8655\u864c\u861a\u864c\u864e\u8640\u8641\u8644\u8667\u8675\u8665\u8677\u8679\u8674\u8660\u8622\u8678\u8665\u867d\u869e\u86d3\u8684\u8695\u8693\u8695\u86c5\u86b6\u868a\u8686\u8686\u86b7\u86ba\u86aa\u86a4\u86f8\u86ae\u86af\u86b1\u86a0\u86ae\u86dc\u86d7\u86d9\u86cc\u86dc\u86ca\u86ca\u86cb\u86c7\u8684\u868f\u86c5\u86fb\u86f7\u86ee\u86e8\u86e8\u86e6\u86e8\u86fd\u86e5\u86ec\u8713\u8701\u871d\u871f\u875e\u8702\u870b\u8709\u8704\u8708\u8730\u8724\u873c\u8735\u8731\u872f\u8761\u8731\u8722\u8724\u8721\u8712\u8755\u8751\u8719\u875a\u8747\u874f\u874d\u874e\u874a\u8703",
                        3, 4, 3), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Disconnect text used when native mode has no working handler, cached in cell 4.
     */
    private static String decodeText3() {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u87c6\u87d3\u87d0\u87cd\u878f\u87cc\u87cb\u87ce\u87c9\u87c5\u8785\u87dc\u87c3\u87cd\u87d8\u87ce\u87d6\u87d2\u87dd\u87df\u87d5\u87dd",
                        1, 1, 8), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Disconnect text used when the handler fails to take a player in admit, cached in cell 5.
     */
    private static String decodeText4() {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u868c\u869c\u8691\u8689\u86d3\u8695\u869c\u869c\u86af\u86a6\u86e8\u86b4\u86b3\u86b8\u86a3\u86b0\u86c5\u86c4\u86c5\u86c2\u86d0\u86dd",
                        4, 4, 23), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Text for the error log written alongside the decodeText4 disconnect, cached in cell 6.
     */
    private static String decodeText5() {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8656\u8645\u8667\u8679\u8665\u864f\u865c\u865b\u862b\u8601\u8677\u862d\u860e\u860d\u861f\u86ee\u86bd\u86fa\u86c0\u86d2\u8699\u86c3\u86bb\u86a3\u86a2\u8682\u86c7\u8688\u8698\u877a\u8777\u876f\u874d\u8749\u871e\u875b\u8721\u872c\u8738\u873c\u8744\u871a\u8703\u87ea\u87f3\u87ed\u87bc",
                        9, 5, 6), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Message sent at once to an authorized player by sendStatus, cached in cell 7.
     */
    private static String decodeText6() {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u85ed\u85f1\u85e8\u85fc\u8583\u85c9\u85d2\u85d2\u85a7\u85a8\u85f0\u85a4\u858a\u8596\u858a\u859e\u857a\u8565\u856b\u853d\u851b\u8547\u8558",
                        8, 2, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Message sent after the account lookup when the session turned authorized in the meantime,
     * cached in cell 8.
     */
    private static String decodeText7() {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8606\u861c\u860f\u8625\u8671\u864d\u865c\u8662\u867e\u8677\u86c5\u868f\u86aa\u86a0\u86d6\u86dc\u86f5\u86ec\u86e8\u8740\u874d\u8727\u8732",
                        14, 5, 16), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Message sent when the account lookup found an account, cached in cell 9.
     */
    private static String decodeText8() {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8657\u864b\u8652\u8646\u8638\u8672\u8669\u8669\u861f\u8610\u8648\u861e\u8624\u8631\u862b\u863e\u86c3",
                        8, 4, 17), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Message sent when the account lookup found no account, cached in cell 10.
     */
    private static String decodeText9() {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u857e\u8561\u857c\u8557\u851f\u8558\u853b\u8536\u852a\u850b\u8500\u8506\u85ef\u85b8\u85f2\u85cf\u85c8\u85c1\u85a0\u85b3",
                        11, 1, 26), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Event name recorded with the auth service when a session times out, cached in cell 11.
     */
    private static String decodeText10() {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u87a6\u87a7\u87af\u87a4\u87b5\u87f3\u87a6\u87bf\u8787\u878b\u878d\u8793\u878e",
                        4, 5, 17), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Message key rendered as the timeout disconnect, cached in cell 12.
     */
    private static String decodeText11() {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u862a\u863f\u863c\u8621\u8663\u8638\u8627\u8622\u8622\u8629\u8631\u8631",
                        1, 1, 29), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * First placeholder key filled with the timeout seconds, cached in cell 13.
     */
    private static String decodeText12() {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8737\u8724\u8732\u870c",
                        14, 6, 21), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Second placeholder key, filled with the same seconds value, cached in cell 14.
     */
    private static String decodeText13() {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8771\u876b\u8778\u8748\u875e\u8758\u873a",
                        12, 1, 3), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Disconnect text used when returnToServer finds no target server, cached in cell 15.
     */
    private static String decodeText14() {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8705\u871c\u870a\u872b\u877e\u8756\u874f\u874d\u877a\u8774\u8794\u87c6\u878d\u87a3\u87b3\u87d1\u87d5\u87d0\u87e2\u87f2\u8602\u8619\u861f",
                        13, 5, 5), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Error log text written with the username when no target server exists, cached in cell 16.
     */
    private static String decodeText15() {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u871b\u8703\u873c\u8729\u8704\u8725\u872b\u8727\u873f\u870e\u8775\u8719\u8736\u877b\u8739\u873a\u8711\u8714\u870f\u870a\u870b\u871c\u8707\u8703\u871d\u8751\u8718\u8707\u875b\u871f\u871e\u8711\u8768\u8764\u8761\u8761\u8767\u872e\u877b\u876f\u8767\u8761\u8774\u8761\u873d\u8776\u876a\u873b\u8754\u8741\u8745\u8749\u875d\u8758\u874f\u875a\u8752\u8751\u8713\u8757\u8750\u874f\u871b\u8758\u87bd\u87be\u87a4\u87ab\u87ae\u87b6\u87ad\u87a5\u87b8\u87af\u87b8\u87bb\u87f1\u87a3\u87b9\u87b6\u8793\u878d\u879c\u87cc\u8799\u879d\u87c8",
                        2, 3, 1), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Disconnect text used when the native handler is missing or refuses the switch, cached in
     * cell 17.
     */
    private static String decodeText16() {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u8616\u860e\u861a\u863a\u866b\u8625\u8655\u864d\u8671\u8670\u8627\u8683\u868f\u868c\u86ae\u86a5\u86d6\u86df\u86c7\u86f8\u86e1\u86e4",
                        12, 1, 16), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Disconnect text used when the proxy connection attempt fails, cached in cell 18.
     */
    private static String decodeText17() {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u86e8\u86fe\u86f9\u86e7\u86af\u86f0\u86e0\u86f5\u86ef\u86fe\u86ef\u86b2\u86e4\u86fd\u86f4\u86e1\u86c8\u86c2\u86c1\u86ce\u86c3\u86cf\u86c0",
                        2, 5, 18), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * The permission checked by isExempt. It is linked into cell 19, the last of the 20 cells.
     */
    private static String decodeText18() {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "_",
                        noArgsStringType(),
                        "\u86d2\u86c3\u86cc\u86c7\u86fc\u86fc\u86ea\u86e5\u86dd\u8699\u869a\u869b\u86b2\u86a8\u86b0\u86e5\u8652\u864e\u8657\u8643\u8676\u8675\u8677\u8662\u8610\u861a\u8617\u8602\u863c\u8635",
                        8, 5, 14), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static int startNanos = (int) System.nanoTime();

    /**
     * Built from a sum XORed with a constant and the hash of the fully qualified class name.
     * Moving or renaming the class therefore changes every string that a decodes.
     */
    private static int decodeKey = 24551 + 24015 ^ 0xcf32d13b ^ app.limbo.LimboManager.class.getName().hashCode();

    /**
     * Caches one linked value or linking error per slot, so each constant is bootstrapped at most
     * once per class load.
     */
    private static final class CallSiteLinker {
        /**
         * Twenty slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 19 hold one call
         * site for each decodeText method.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(20);
        /**
         * Exactly one of these is meaningful. get throws error when it is set and otherwise
         * returns value.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first entry stored in a slot survives. Every caller, including one that lost a
         * race, gets back that stored entry.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on each call, so a failed link never turns into a later
         * success.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the given arguments and returns the call site only if its target
         * type equals arguments[2], the expected MethodType.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array over the bootstrap's parameters, so the
                // argument count and types must match bootstrapType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A mismatch here would otherwise surface later as a failure of invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through unchanged, while checked and runtime exceptions are wrapped
                // as BootstrapMethodError so keep can cache them.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflection exception into a LinkageError that can be stored in a cell, reusing
         * the cause when it already is one.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError. The checks below narrow it by exception
            // type, and the last matching check wins.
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
            // The cause is the underlying cause when there is one, and otherwise the reflection
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is unchecked and erased, so any Throwable, checked or not, leaves the
         * method as is. The declared RuntimeException return lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

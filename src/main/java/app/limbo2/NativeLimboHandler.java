/*
 * Holds a proxy player on a channel with no backend server and speaks the game protocol to them
 * directly until they log in, register or pass a code check, then hands them to a real server.
 * runAfterSwitch creates one LimboSession per player UUID and inserts a SessionChannelHandler into
 * the channel pipeline. From then on, inbound packets, the once-a-second tick and every
 * asynchronous auth completion run on that channel's event loop, so session fields change on one
 * thread. A session moves from CONFIGURATION to WAITING_FINISH to PLAY. It leaves through
 * canSwitch, disconnectWithError, onDisconnect or close, each of which reaches removeSession. Most
 * strings come from the text methods, which decode their constant once through a bootstrap and
 * cache it in a LinkageCache cell.
 */
package app.limbo2;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import account.AccountType;

import app.auth.status.AuthStatus;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.routing.ServerSwitchHandler;

import nbt.NbtCodec;

import protocol.ProtocolPacketBuilder;

import app.protocol.ProtocolVersion;

import session.LimboSession;

import message.MessageQueue;

import channel.ChannelAccess;

import reflection.ReflectiveChannelAccess;

import org.bralevan.axologin.velocity.AxoLoginVelocity;

/**
 * A single instance serves every held player, keyed by UUID in sessions. The checks session.player
 * != player and sessions.get(...) == session recur throughout. They make sure a late callback for
 * an old connection never acts on a newer session registered under the same UUID.
 */
public final class NativeLimboHandler implements ServerSwitchHandler {
    public static final String LIMBO_HANDLER_NAME = "axologin-native-limbo";
    public static final String DECODER_NAME = "minecraft-decoder";
    public static final String ENCODER_NAME = "minecraft-encoder";

    /**
     * Supplies the settings, messages, limbo manager, runtime auth service and logger used by
     * every flow below.
     */
    private final AxoLoginVelocity plugin;
    /**
     * Resolves a Player's Netty Channel and brackets the limbo phase with prepareSession and
     * finishConfiguration.
     */
    private final ChannelAccess channelAccess;
    /**
     * Read from proxy threads (isHeld, canSwitch, onDisconnect) and written on event loops.
     * Entries are removed with remove(key, value), so only the session that owns an entry removes
     * it.
     */
    private final Map<UUID, LimboSession> sessions = new ConcurrentHashMap<>();
    /**
     * Set once by close(). runAfterSwitch refuses new work after it, and isSessionActive treats
     * every session as ended.
     */
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * One chat queue shared by all sessions of this handler. enqueue and drain receive a sender
     * lambda that routes each buffer through sendPacket.
     */
    private final MessageQueue messageQueue;

    /**
     * Builds the channel access against the class loader that loaded the proxy server object, so
     * its reflective lookups resolve there. A ReflectiveOperationException from that setup reaches
     * the caller, and no handler is built.
     */
    public NativeLimboHandler(AxoLoginVelocity plugin) throws ReflectiveOperationException {
        this(plugin, new ReflectiveChannelAccess(plugin.server().getClass().getClassLoader()));
    }

    /**
     * Lets a caller supply its own ChannelAccess. The message queue is still created here from the
     * plugin.
     */
    public NativeLimboHandler(AxoLoginVelocity plugin, ChannelAccess channelAccess) {
        this.plugin = plugin;
        this.channelAccess = channelAccess;
        this.messageQueue = new MessageQueue(plugin);
    }

    /**
     * Entry point once the player has been moved off their server. The protocol check runs on the
     * calling thread; everything else is posted to the channel's event loop. onReady is run only
     * by startPlay, after the client reports the end of configuration, never within this call.
     * Throws IllegalStateException once close() has run.
     */
    @Override
    public void runAfterSwitch(Player player, Runnable onReady) {
        if (this.closed.get()) {
            throw new IllegalStateException(text0());
        }
        // An unknown protocol number ends the attempt here. The player is disconnected with the
        // text1 message, with their number filled into the text2 placeholder, and is released from
        // the limbo manager. No session is made and the pipeline is untouched.
        int numericProtocol = player.getProtocolVersion().getProtocol();
        ProtocolVersion version =
                ProtocolVersion.findByNumber(numericProtocol).orElse(null);
        if (version == null) {
            player.disconnect(this.plugin
                    .messages()
                    .render(
                            text1(),
                            Map.of(text2(), Integer.toString(numericProtocol))));
            this.plugin.limboManager().release(player);
            return;
        }

        // The channel is looked up before the hop so the task can capture it. Posting to its event
        // loop serializes this setup with the session's inbound packets and its tick.
        Channel channel = this.channelAccess.channelOf(player);
        channel.eventLoop().execute(() -> {
            // Checked again inside the task, because close() or a disconnect may happen between
            // submitting the task and running it.
            if (this.closed.get() || !player.isActive()) {
                return;
            }
            LimboSession created = new LimboSession(
                    player,
                    channel,
                    version,
                    this.plugin
                            .settings()
                            .limbo()
                            .timeout());
            // putIfAbsent makes the per-UUID slot first-come. A second call for the same Player
            // object is ignored, and its onReady never runs. A different Player object under the
            // same UUID is disconnected with text3, and the existing session is kept.
            LimboSession previous = this.sessions.putIfAbsent(player.getUniqueId(), created);
            if (previous != null) {
                if (previous.player != player) {
                    player.disconnect(this.plugin
                            .messages()
                            .component(text3()));
                }
                return;
            }
            // The session is registered from here on, so any failure goes through
            // disconnectWithError. That removes it, releases the player and ends their auth
            // session.
            try {
                this.channelAccess.prepareSession(player);
                // Checks the state after prepareSession. Handlers named by text4 and text5 must be
                // in the pipeline, none named by text6 may be there, and the player must have no
                // current server. Otherwise the IllegalStateException below becomes a disconnect
                // with text10.
                if (channel.pipeline().get(text4()) == null
                        || channel.pipeline().get(text5()) == null
                        || channel.pipeline().get(text6()) != null
                        || player.getCurrentServer().isPresent()) {
                    throw new IllegalStateException(text7());
                }
                // Inserted before the handler named by text8, so this handler sees inbound
                // messages ahead of it. removeSession later finds it under the name from text66.
                channel.pipeline()
                        .addBefore(text8(), text9(), new SessionChannelHandler(created, onReady));
                // Scheduled on the same event loop with zero initial delay and a one-second
                // period, so tick never overlaps channelRead. The future is stored on the session
                // so cancelTasks can stop it.
                created.keepAliveTask =
                        channel.eventLoop().scheduleAtFixedRate(() -> tick(created), 0, 1, TimeUnit.SECONDS);
                // Clients at 766 or later first get one empty packet and receive registry data
                // only after replying with the packet named by text72. Older clients get registry
                // data at once.
                if (version.isAtLeast766()) {
                    sendPacket(created, created.packetBuilder.createEmptyPacket());
                } else {
                    sendConfigurationPackets(created);
                }
            } catch (RuntimeException | LinkageError e) {
                disconnectWithError(created, text10(), e);
            }
        });
    }

    /**
     * Sends every registry data packet, then moves to WAITING_FINISH. Because CONFIGURATION is
     * required, a second trigger throws and the caller turns that into a disconnect, so registry
     * data goes out at most once per session.
     */
    private void sendConfigurationPackets(LimboSession session) {
        if (session.state != LimboSession.SessionState.CONFIGURATION) {
            throw new IllegalStateException(text11());
        }
        for (ByteBuf packet : session.packetBuilder.createRegistryDataPackets()) {
            sendPacket(session, packet);
        }
        // WAITING_FINISH is the state startPlay demands. It also stops tick from issuing new time
        // packets until play begins.
        session.state = LimboSession.SessionState.WAITING_FINISH;
    }

    /**
     * Runs when the client ends configuration. It first switches the proxy side with
     * finishConfiguration, then sends the play packets in a fixed order. Only after that does it
     * mark playReady and call onReady.
     */
    private void startPlay(LimboSession session, Runnable onReady) {
        if (session.state != LimboSession.SessionState.WAITING_FINISH) {
            throw new IllegalStateException(text12());
        }
        this.channelAccess.finishConfiguration(session.player);
        // PLAY is set before anything is sent, so channelRead uses the play id map for any packet
        // arriving from now on.
        session.state = LimboSession.SessionState.PLAY;
        sendPacket(session, session.packetBuilder.createJoinGamePacket());
        // The packet named by text13 carries byte 1 followed by two 0.0 floats after its id.
        sendPacket(
                session,
                session.packetBuilder
                        .createPacket(false, text13())
                        .writeByte(1)
                        .writeFloat(0.0f)
                        .writeFloat(0.0f));
        // The packet named by text14 gets two VarInt zeros as its body.
        ByteBuf playerInfo = session.packetBuilder.createPacket(false, text14());
        ProtocolPacketBuilder.writeVarInt(playerInfo, 0);
        ProtocolPacketBuilder.writeVarInt(playerInfo, 0);
        sendPacket(session, playerInfo);
        // The packet named by text15 goes only to protocol 765 and above. It carries byte 13 and a
        // 0.0 float.
        if (session.protocolVersion.number() >= 765) {
            sendPacket(session, session.packetBuilder.createPacket(false, text15()).writeByte(13).writeFloat(0.0f));
        }
        // Both axes run from -2 to 2, so 5 x 5 = 25 chunk packets are sent around chunk 0,0.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                sendPacket(session, session.packetBuilder.createChunkDataPacket(x, z));
            }
        }
        sendPacket(session, session.packetBuilder.createScoreboardPacket());
        // Sends the first position ping. pendingPingId stays set until channelRead sees a reply
        // with the same id.
        sendKeepAlive(session);
        // playReady gates tick prompts, isHeld lookups and kickWithMessage. It is set only after
        // every packet above has been handed to sendPacket.
        session.playReady = true;
        onReady.run();
    }

    /**
     * True only while the handler is open, this exact session object is still mapped to the UUID,
     * the player is active, and the state is neither CLOSED nor HANDOVER. Async callbacks re-check
     * it because the session may end while they wait in the queue.
     */
    private boolean isSessionActive(LimboSession session) {
        return !this.closed.get()
                && this.sessions.get(session.player.getUniqueId()) == session
                && session.player.isActive()
                && session.state != LimboSession.SessionState.CLOSED
                && session.state != LimboSession.SessionState.HANDOVER;
    }

    /**
     * Runs every second on the event loop. It drives the keep-alive nonce, returns an
     * authenticated player to a server, drains queued chat, and re-prompts every 5 seconds while
     * the player waits.
     */
    private void tick(LimboSession session) {
        // An inactive session cleans itself up here, and cancelTasks inside removeSession also
        // stops this scheduled task.
        if (!isSessionActive(session)) {
            removeSession(session);
            return;
        }
        try {
            long now = System.nanoTime();
            // A nonce unanswered for more than 20 seconds ends the session. Example: the nonce is
            // sent at t=0 and never echoed; a tick at exactly t=20 is not more than 20 s, so the
            // disconnect comes on the following tick, around t=21.
            if (session.keepAlivePending && now - session.keepAliveSentNanos > TimeUnit.SECONDS.toNanos(20)) {
                disconnectWithError(session, text16(), null);
                return;
            }
            // At most one nonce is outstanding. A new one goes out only after the last was echoed
            // and 5 seconds have passed since it was sent. Example: sent at t=0, echoed at t=2,
            // the next goes out on the first tick at or after t=5. None are issued in
            // WAITING_FINISH, but one already pending there still times out.
            if (session.state != LimboSession.SessionState.WAITING_FINISH
                    && !session.keepAlivePending
                    && now >= session.nextTimeUpdateNanos) {
                session.keepAlivePending = true;
                session.keepAliveNonce = ThreadLocalRandom.current().nextLong();
                session.keepAliveSentNanos = now;
                session.nextTimeUpdateNanos = now + TimeUnit.SECONDS.toNanos(5);
                // The boolean passed to createTimePacket tells the builder whether the session is
                // still outside PLAY.
                sendPacket(
                        session,
                        session.packetBuilder.createTimePacket(
                                session.state != LimboSession.SessionState.PLAY, session.keepAliveNonce));
            }
            // Everything below needs the play world to be up.
            if (session.state != LimboSession.SessionState.PLAY || !session.playReady) {
                return;
            }
            // Authentication is polled from the auth service on each tick, so a login recorded by
            // any path also releases the player. Holders of the text17 permission pass without
            // logging in.
            if (this.plugin.runtime().authService().isAuthenticated(session.player.getUniqueId())
                    || session.player.hasPermission(text17())) {
                this.plugin.limboManager().returnToServer(session.player);
                return;
            }
            // Drained first, so the prompt below is added only when nothing else is waiting.
            this.messageQueue.drain(session, buffer -> sendPacket(session, buffer));
            // The next prompt is due 5 seconds after this one is queued. isHeld also sets
            // nextPromptNanos after its lookup, so its prompt is not repeated at once.
            if (!this.messageQueue.hasPending(session) && now >= session.nextPromptNanos) {
                session.nextPromptNanos = now + TimeUnit.SECONDS.toNanos(5);
                this.messageQueue.enqueue(session, null, buffer -> sendPacket(session, buffer));
            }
        } catch (RuntimeException | LinkageError e) {
            // A runtime or linkage failure inside a tick disconnects with text18 instead of
            // escaping the scheduled task.
            disconnectWithError(session, text18(), e);
        }
    }

    /**
     * Answers synchronously from the session map: true for a Player whose own session is
     * registered, false otherwise. The account lookup it triggers runs later on the event loop, so
     * true does not mean the lookup ran.
     */
    @Override
    public boolean isHeld(Player player) {
        LimboSession session = this.sessions.get(player.getUniqueId());
        if (session == null || session.player != player) {
            return false;
        }
        runOnEventLoop(session, () -> {
            // The lookup is skipped while play is not ready, while one is already in flight
            // (verifying), or while an auth attempt holds busy.
            if (!isSessionActive(session)
                    || !session.playReady
                    || session.verifying
                    || session.busy.get()) {
                return;
            }
            // A REQUIRES_TWO_FACTOR result stored earlier with setAuthorized(true) is read back
            // here, which puts this session into code mode.
            session.twoFactor = this.plugin.limboManager().isAuthorized(player.getUniqueId());
            session.verifying = true;
            // attemptAuth increments attemptId. Comparing against this copy discards a lookup
            // result that an auth attempt has overtaken.
            long expectedAttemptId = session.attemptId;
            this.plugin
                    .runtime()
                    .authService()
                    .findAccount(player.getUniqueId(), player.getUsername())
                    .whenComplete((record, failure) -> runOnEventLoop(session, () -> {
                        // Cleared first, so a later isHeld can start a new lookup even when this
                        // result is thrown away.
                        session.verifying = false;
                        if (!isSessionActive(session) || session.busy.get() || session.attemptId != expectedAttemptId) {
                            return;
                        }
                        if (failure != null) {
                            // A failed lookup only queues the text19 message; the session stays
                            // held.
                            kickWithMessage(session, text19(), Map.of());
                            return;
                        }
                        // registered decides which mode handleLoginPayload uses. A
                        // REQUIRES_REGISTRATION result in attemptAuth sets it back to false.
                        session.registered = record.isPresent();
                        this.messageQueue.enqueue(session, null, buffer -> sendPacket(session, buffer));
                        session.nextPromptNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
                    }));
        });
        return true;
    }

    /**
     * Parses one chat line from the client into one of three auth forms and passes it to
     * attemptAuth. Malformed input only queues a message key through kickWithMessage.
     */
    private void handleCommand(LimboSession session, String message) {
        // A line break anywhere in the text rejects the whole message before splitting.
        if (message.indexOf('\n') >= 0 || message.indexOf('\r') >= 0) {
            kickWithMessage(session, text34(), Map.of());
            return;
        }
        // Splits by the pattern from text20. The first token picks the command after lowercasing
        // with Locale.ROOT, so the match does not depend on the server's default locale.
        String[] parts = message.split(text20());
        String command = parts[0].toLowerCase(Locale.ROOT);
        // Two-token form. Example: parts = [cmd, v] gives attemptAuth(text27, v, ""); any other
        // token count queues text26.
        if (command.equals(text25()) || command.equals(text22())) {
            if (parts.length != 2) {
                kickWithMessage(session, text26(), Map.of());
                return;
            }
            attemptAuth(session, text27(), parts[1], "");
        } else if (command.equals(text21()) || command.equals(text24())) {
            if (parts.length != 3) {
                kickWithMessage(session, text28(), Map.of());
                return;
            }
            attemptAuth(session, text29(), parts[1], parts[2]);
        } else if (command.equals(text23())) {
            if (parts.length != 3
                    || !parts[1].equalsIgnoreCase(text30())) {
                kickWithMessage(session, text32(), Map.of());
                return;
            }
            attemptAuth(session, text31(), parts[2], "");
        } else {
            kickWithMessage(session, text33(), Map.of());
        }
        // Replaces the array's references to the split tokens once a command has been dispatched.
        Arrays.fill(parts, "");
    }

    /**
     * Starts one asynchronous auth call (register, code check or login, chosen by mode) and
     * applies its result on the event loop. busy works as a single-flight lock: compareAndSet
     * admits one attempt at a time. Every path in this method that got past it clears busy again
     * before queuing a message, because kickWithMessage drops messages while busy is set.
     */
    private void attemptAuth(LimboSession session, String mode, String value, String secondary) {
        // Ignored without a message outside PLAY, once timeLeft() is at or below zero, or while
        // another attempt holds busy.
        if (!isSessionActive(session)
                || session.state != LimboSession.SessionState.PLAY
                || session.timeLeft() <= 0 || !session.busy.compareAndSet(false, true)) {
            return;
        }
        // In two-factor mode only the text35 mode is accepted. Anything else is refused with
        // text36 without calling the auth service.
        if (session.twoFactor && !mode.equals(text35())) {
            session.busy.set(false);
            kickWithMessage(session, text36(), Map.of());
            return;
        }

        // Starting an attempt clears loginCookie, so handleLoginPayload ignores payloads until a
        // cookie is set again. It also bumps attemptId, which voids any isHeld lookup still in
        // flight.
        session.loginCookie = null;
        session.attemptId++;
        // The client's IP string is passed to register and to login.
        String address = session.player.getRemoteAddress().getAddress().getHostAddress();
        try {
            // Registration passes the player's UUID twice, fixes the account type to OFFLINE, and
            // sends value and secondary as char arrays.
            if (mode.equals(text37())) {
                this.plugin
                        .runtime()
                        .authService()
                        .register(
                                session.player.getUniqueId(),
                                session.player.getUsername(),
                                session.player.getUniqueId(),
                                AccountType.OFFLINE,
                                value.toCharArray(),
                                secondary.toCharArray(),
                                address)
                        .whenComplete((result, failure) -> runOnEventLoop(session, () -> {
                            session.busy.set(false);
                            if (!isSessionActive(session)) {
                                return;
                            }
                            if (failure != null) {
                                kickWithMessage(session, text38(), Map.of());
                            } else if (result.successful()) {
                                // A successful registration sends the player straight back without
                                // a separate login.
                                this.plugin.limboManager().returnToServer(session.player);
                            } else {
                                kickWithMessage(session, result.messageKey(), Map.of());
                            }
                        }));
                // Other modes share one completion handler. Mode text41 calls verifyCode with the
                // raw value; any other mode calls login with the value as a char array plus the
                // address.
                return;
            }
            (mode.equals(text41())
                            ? this.plugin.runtime().authService().verifyCode(session.player.getUniqueId(), value)
                            : this.plugin
                                    .runtime()
                                    .authService()
                                    .login(
                                            session.player.getUniqueId(),
                                            value.toCharArray(),
                                            address))
                    .whenComplete((result, failure) -> runOnEventLoop(session, () -> {
                        session.busy.set(false);
                        if (!isSessionActive(session)) {
                            return;
                        }
                        if (failure != null) {
                            kickWithMessage(session, text39(), Map.of());
                        } else if (result.status() == AuthStatus.REQUIRES_TWO_FACTOR) {
                            // REQUIRES_TWO_FACTOR is checked before successful(). The session
                            // switches to code mode, the limbo manager stores that for later
                            // isHeld lookups, and a fresh prompt is queued.
                            session.twoFactor = true;
                            this.plugin.limboManager().setAuthorized(session.player.getUniqueId(), true);
                            this.messageQueue.enqueue(session, null, buffer -> sendPacket(session, buffer));
                        } else if (result.successful()) {
                            // Success clears both the session flag and the stored two-factor state
                            // before returning the player.
                            session.twoFactor = false;
                            this.plugin.limboManager().setAuthorized(session.player.getUniqueId(), false);
                            this.plugin.limboManager().returnToServer(session.player);
                        } else {
                            // Flipping registered makes handleLoginPayload choose the text48 mode
                            // on the next payload.
                            if (result.status() == AuthStatus.REQUIRES_REGISTRATION) {
                                session.registered = false;
                            }
                            // The failure message gets the remaining count as its text40
                            // placeholder. Example: remainingAttempts() = 2 renders as "2".
                            int remaining = result.remainingAttempts();
                            kickWithMessage(
                                    session,
                                    result.messageKey(),
                                    Map.of(text40(), Integer.toString(remaining)));
                        }
                    }));
        } catch (RuntimeException e) {
            // The service call itself threw before returning a future. busy is released so the
            // player can try again.
            session.busy.set(false);
            kickWithMessage(session, text42(), Map.of());
        }
    }

    /**
     * Handles a custom payload received in PLAY. It acts only on the channel equal to loginCookie,
     * whose body must be one length-prefixed value that decodes to a Map of credential fields. A
     * channel named loginCookie plus the text43 suffix disconnects instead. Malformed bodies throw
     * IllegalArgumentException, which channelRead turns into a disconnect.
     */
    private void handleLoginPayload(LimboSession session, ByteBuf payload) {
        String channel = ProtocolPacketBuilder.readString(payload, 256);
        // With no cookie set, every payload is ignored.
        if (session.loginCookie == null) {
            return;
        }
        // Checked before the exact-match test, because the suffixed name differs from the cookie
        // and would otherwise be ignored.
        if (channel.equals(session.loginCookie + text43())) {
            disconnectWithError(session, text44(), null);
            return;
        }
        if (!channel.equals(session.loginCookie)) {
            return;
        }
        int length = ProtocolPacketBuilder.readVarInt(payload);
        // The length must be between 1 and 16384 and no larger than what remains. Example: a
        // length of 20 with 12 readable bytes throws before any slice is taken.
        if (length < 1 || length > 16384 || length > payload.readableBytes()) {
            throw new IllegalArgumentException(text54());
        }
        // readSlice advances payload past those bytes, so the isReadable check on payload below
        // looks only at bytes after the slice.
        ByteBuf encoded = payload.readSlice(length);
        Object decoded = NbtCodec.decode(encoded);
        // The decoder must consume the whole slice. Bytes left inside the declared length are
        // rejected with text45.
        if (encoded.isReadable()) {
            throw new IllegalArgumentException(text45());
        }
        // Trailing bytes after the slice, or a result that is not a Map, are rejected with text53.
        // Otherwise values is bound for the lines below.
        if (payload.isReadable() || !(decoded instanceof Map<?, ?> values)) {
            throw new IllegalArgumentException(text53());
        }
        // The mode follows session state: text46 in two-factor mode, otherwise text47 if
        // registered and text48 if not.
        String mode = session.twoFactor ? text46() : (session.registered ? text47() : text48());
        // Only the text51 mode reads a second field, under key text52. Other modes pass an empty
        // secondary.
        String secondary = mode.equals(text51()) ? readMapString(values, text52()) : "";
        // The primary field comes from key text49 in two-factor mode and from text50 otherwise. A
        // missing key yields an empty string, which still reaches attemptAuth.
        attemptAuth(session, mode, readMapString(values, session.twoFactor ? text49() : text50()), secondary);
        // Empties the decoded map once its strings have been handed to attemptAuth.
        values.clear();
    }

    /**
     * A missing key becomes "". A String of up to 1024 characters is returned as is. Any other
     * value type, or a longer string, throws IllegalArgumentException with text55.
     */
    private String readMapString(Map<?, ?> values, String key) {
        Object value = values.get(key);
        if (value == null) {
            return "";
        }
        if (value instanceof String string && string.length() <= 1024) {
            return string;
        }
        throw new IllegalArgumentException(text55());
    }

    /**
     * Queues a chat message rendered from key and placeholders. The message is dropped when the
     * session is inactive, play is not ready, or an auth attempt holds busy, so code inside an
     * attempt must clear busy before calling this.
     */
    private void kickWithMessage(LimboSession session, String key, Map<String, String> placeholders) {
        if (!isSessionActive(session) || !session.playReady || session.busy.get()) {
            return;
        }
        this.messageQueue.enqueue(
                session,
                new MessageQueue.PendingMessage(key, placeholders),
                buffer -> sendPacket(session, buffer));
    }

    /**
     * Moves a callback onto the session's channel event loop, the thread that owns the session
     * fields. A RuntimeException or LinkageError from the action disconnects with text56, so a
     * failure in an async completion ends the session.
     */
    private void runOnEventLoop(LimboSession session, Runnable action) {
        session.channel.eventLoop().execute(() -> {
            try {
                action.run();
            } catch (RuntimeException | LinkageError e) {
                disconnectWithError(session, text56(), e);
            }
        });
    }

    /**
     * Sends a position packet with a fresh ping id, with at most one outstanding and no more than
     * one every 250 ms. Example: id 1 is sent at t=0 and its reply at t=80 ms clears it. A
     * movement packet at t=100 ms still sends nothing until nextPingNanos at t=250 ms.
     */
    private void sendKeepAlive(LimboSession session) {
        long now = System.nanoTime();
        if (session.pendingPingId != 0 || now < session.nextPingNanos) {
            return;
        }
        session.nextPingNanos = now + TimeUnit.MILLISECONDS.toNanos(250);
        // pendingPingId takes the counter's new value. A value of 0 means no ping is outstanding,
        // which is what the check above tests.
        session.pendingPingId = ++session.pingCounter;
        sendPacket(session, session.packetBuilder.createPositionPacket(session.pendingPingId));
    }

    /**
     * Takes ownership of packet: it is either written or released here. Writing from the context
     * of the handler named by text57 sends it only through the outbound handlers between that one
     * and the head of the pipeline.
     */
    private void sendPacket(LimboSession session, ByteBuf packet) {
        ChannelHandlerContext context = session.channel.pipeline().context(text57());
        if (!session.channel.isActive() || context == null) {
            packet.release();
            return;
        }
        // A failed write disconnects with text58 only while the session is still active, so a
        // session already torn down is not torn down twice.
        context.writeAndFlush(packet).addListener(future -> {
            if (!future.isSuccess() && isSessionActive(session)) {
                disconnectWithError(session, text58(), null);
            }
        });
    }

    /**
     * Returns true as soon as this exact Player has a session, before any check runs. The real
     * decision comes later on the event loop, which either disconnects the player or sends the
     * handover packets and connects them to server.
     */
    @Override
    public boolean canSwitch(Player player, RegisteredServer server) {
        LimboSession session = this.sessions.get(player.getUniqueId());
        if (session == null || session.player != player) {
            return false;
        }
        runOnEventLoop(session, () -> {
            if (!isSessionActive(session)) {
                return;
            }
            // Switching is allowed only from PLAY, for an authenticated player or one holding the
            // text59 permission. Anything else disconnects with text63.
            if (session.state != LimboSession.SessionState.PLAY
                    || !(this.plugin.runtime().authService().isAuthenticated(player.getUniqueId())
                            || player.hasPermission(text59()))) {
                disconnectWithError(session, text63(), null);
                return;
            }
            if (this.messageQueue.hasPending(session)) {
                // When chat is still queued, an extra packet named by text60 goes out ahead of the
                // handover packet.
                sendPacket(session, session.packetBuilder.createPacket(false, text60()));
            }
            // The handover packet named by text61 carries a single boolean true.
            sendPacket(
                    session,
                    session.packetBuilder.createPacket(false, text61()).writeBoolean(true));
            // HANDOVER makes isSessionActive false at once. removeSession then cancels the tick
            // and detaches the session handler before the proxy connects the player elsewhere.
            session.state = LimboSession.SessionState.HANDOVER;
            removeSession(session);
            // This completion runs on whatever thread completes the connection future. A failure,
            // a null result or an unsuccessful result disconnects a still-active player with
            // text62.
            player.createConnectionRequest(server).connect().whenComplete((result, failure) -> {
                if (!player.isActive()) {
                    return;
                }
                if (failure != null || result == null || !result.isSuccessful()) {
                    player.disconnect(this.plugin
                            .messages()
                            .component(text62()));
                }
            });
        });
        return true;
    }

    /**
     * Removes only the session that belongs to this Player object, on its own event loop.
     * Releasing the player from limbo is left to channelInactive.
     */
    @Override
    public void onDisconnect(Player player) {
        LimboSession session = this.sessions.get(player.getUniqueId());
        if (session != null && session.player == player) {
            session.channel.eventLoop().execute(() -> removeSession(session));
        }
    }

    /**
     * Full teardown for one session: remove it, release the player from limbo, end their auth
     * session with reason text64, and disconnect with the message for key. When there is a cause,
     * it logs the protocol number and the cause's simple class name, not its message or stack. The
     * identity check first makes a repeat call for the same session do nothing.
     */
    private void disconnectWithError(LimboSession session, String key, Throwable cause) {
        if (this.sessions.get(session.player.getUniqueId()) != session) {
            return;
        }
        removeSession(session);
        this.plugin.limboManager().release(session.player);
        this.plugin.runtime().authService().endSession(session.player.getUniqueId(), text64());
        session.player.disconnect(this.plugin.messages().component(key));
        if (cause != null) {
            this.plugin.logger().warn(text65(), session.protocolVersion.number(), cause.getClass().getSimpleName());
        }
    }

    /**
     * Detaches one session. The map entry is removed only if it still maps to this session; its
     * tasks are cancelled and its state becomes CLOSED. The pipeline handler is removed only when
     * the one found by name belongs to this session, so a newer session's handler on the same
     * channel stays in place.
     */
    private void removeSession(LimboSession session) {
        this.sessions.remove(session.player.getUniqueId(), session);
        session.cancelTasks();
        session.state = LimboSession.SessionState.CLOSED;
        if (session.channel.pipeline().get(text66()) instanceof SessionChannelHandler nativeHandler
                && nativeHandler.session == session) {
            session.channel.pipeline().remove(text67());
        }
    }

    /**
     * Acts only once, guarded by compareAndSet. Each session in the map is torn down on its own
     * event loop with text68. A session whose setup task runs after this sees closed and never
     * registers.
     */
    @Override
    public void close() {
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        for (LimboSession session : this.sessions.values()) {
            session.channel.eventLoop().execute(() -> disconnectWithError(session, text68(), null));
        }
    }

    private static int startNanos = (int) System.nanoTime();
    // The last term is the hash of the binary class name the string table was encoded against.
    private static int decodeKey = 14229 + 28678 ^ 0x2f5040ba ^ 318536149;

    // Bootstrap for the encoded string constants; resolved by name through findStatic.
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String payload, int mix, int rotate, int salt) {
        // Decodes payload in place: each char is XORed with a mask built from the class key, its
        // index and a per-string seed. The result is bound to a constant call site.
        char[] chars = payload.toCharArray();
        int length = chars.length;
        // The seed depends on both salt and length. Example: text0's 12-character payload with
        // salt 22 gives a seed of 264.
        int seed = salt * length;
        for (int index = 0; index < length; index++) {
            // Multiplication binds tighter than XOR, so the mask is decodeKey ^ (index * mix) ^
            // (index >> rotate) ^ seed, and the char cast keeps its low 16 bits. For text0 (mix 8,
            // rotate 3), index 9 adds the terms 72 and 1.
            chars[index] = (char) (chars[index] ^ (decodeKey ^ index * mix ^ (index >> rotate) ^ seed));
        }
        String out = new String(chars);
        // MethodHandles.constant yields a handle of type ()String, which is the type
        // LinkageCache.site compares against textType().
        return new ConstantCallSite(MethodHandles.constant(String.class, out));
    }

    /**
     * Lazily fills cell 0. On first use the payload goes through decryptHandle. The resulting
     * CallSite, or the LinkageError from building it, is stored with compareAndSet, so concurrent
     * first calls share one cell. Supplies the message of the exception runAfterSwitch throws
     * after close().
     */
    private static String text0() {
        LinkageCache linked = LinkageCache.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(0,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u68c7\u68ea\u68f6\u68f1\u68c4\u6883\u68d8\u68df\u68a5\u68b1\u68bf\u68b6", 8, 3, 22), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(0, null, error);
            }
        }
        try {
            // get() rethrows a cached linkage failure on every call. Otherwise the constant target
            // is invoked with the exact ()String type, and pass rethrows anything it throws
            // unchanged.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Resolves the private static bootstrap a through findStatic and caches it in cell 1. The
     * lookup is made inside this class, which gives it access to the private method. Every outer
     * text method goes through this handle.
     */
    private static MethodHandle decryptHandle() {
        LinkageCache linked = LinkageCache.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(1, MethodHandles.lookup().findStatic(NativeLimboHandler.class, "a", decryptType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError, so it is cached
                // and rethrown like any other linkage failure.
                linked = LinkageCache.keep(1, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The seven-parameter type of a: lookup, name, call-site type, payload and three ints. It must
     * match a exactly, or findStatic fails.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class,
                int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The ()String type that every decoded constant must have.
     */
    private static MethodType textType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2. The message key runAfterSwitch renders for an unknown protocol number. Its
     * 26-character payload with salt 20 gives a seed of 520.
     */
    private static String text1() {
        LinkageCache linked = LinkageCache.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(2,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6be7\u6be5\u6be8\u6bfc\u6bf9\u6b87\u6bd5\u6bd5\u6bc2\u6bc3\u6bbf\u6bb4\u6bb3\u6ba1\u6b9e\u6b84\u6b9b\u6bd5\u6b81\u6b78\u6b6d\u6b69\u6b7b\u6b4c\u6b4a\u6b4e",
                        7, 2, 20), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 3. The placeholder name that receives the unknown protocol number. Its 8-character
     * payload with salt 21 gives a seed of 168.
     */
    private static String text2() {
        LinkageCache linked = LinkageCache.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(3,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u695b\u6950\u6956\u6944\u6960\u6965\u6972\u6978", 9, 3, 21), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 4. The disconnect key for a second Player object arriving under a UUID that already has
     * a session.
     */
    private static String text3() {
        LinkageCache linked = LinkageCache.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(4,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6991\u698c\u6996\u6983\u69fa\u69bc\u69aa\u69bd\u69dd\u69c0\u69ce\u69ea\u69b1\u69e6\u69e1\u6919\u690e\u690c\u6931\u692f\u692d\u6923\u6951",
                        9, 6, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 5. One of the two handler names that must be in the pipeline before the session handler
     * is added.
     */
    private static String text4() {
        LinkageCache linked = LinkageCache.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(5,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6810\u6819\u6808\u683e\u6828\u684c\u6851\u6843\u6865\u6821\u689e\u6892\u6884\u68bd\u68a8\u68dc\u68d7",
                        13, 1, 30), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 6. The second handler name that must already be in the pipeline at setup.
     */
    private static String text5() {
        LinkageCache linked = LinkageCache.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(6,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69cc\u69cb\u69c8\u69cc\u69cc\u69de\u69d1\u69d1\u69c9\u6993\u69df\u69eb\u69e0\u69ef\u69e8\u69ee\u69eb",
                        3, 1, 2), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 7. The handler name that must be absent from the pipeline at setup.
     */
    private static String text6() {
        LinkageCache linked = LinkageCache.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(7,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6b94\u6b86\u6b8d\u6bb9\u6bb4\u6ba7\u6bdd\u6bd5\u6b84\u6bfc\u6bff\u6bfd\u6b1e\u6b0a\u6b0d\u6b7a\u6b21\u6b2f\u6b57\u6b4f\u6b4c",
                        11, 1, 30), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 8. The message of the IllegalStateException thrown when the pipeline or server check at
     * setup fails.
     */
    private static String text7() {
        LinkageCache linked = LinkageCache.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(8,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6841\u6877\u687d\u6846\u6850\u6825\u6835\u683d\u6808\u6804\u68f2\u68bb\u68e1\u68d3\u68cb\u68a3\u68ad\u68a8\u6892\u68c3\u6946\u6960\u6966\u6950\u694f\u6938\u6932\u6932\u6958\u691d\u69fb\u69f7\u69d0\u69d4\u69c6\u69bc\u69a4",
                        13, 5, 11), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 9. The handler name the session handler is inserted in front of.
     */
    private static String text8() {
        LinkageCache linked = LinkageCache.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(9,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6922\u6927\u6923\u6929\u6928\u6938\u6928\u692e\u6932\u696a\u6920\u6920\u6921\u692c\u6924\u6924\u692f",
                        1, 3, 12), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 10. The pipeline name under which SessionChannelHandler is added.
     */
    private static String text9() {
        LinkageCache linked = LinkageCache.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(10,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6b83\u6b9d\u6b83\u6b9b\u6b91\u6ba6\u6ba1\u6bbd\u6bf6\u6bb2\u6bc4\u6bda\u6bde\u6bce\u6be4\u6ba7\u6bfc\u6bfe\u6bf3\u6b07\u6b03",
                        7, 3, 29), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 11. The disconnect key for any failure during session setup in runAfterSwitch.
     */
    private static String text10() {
        LinkageCache linked = LinkageCache.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(11,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6882\u689a\u688f\u68af\u68fd\u68b3\u68c2\u68da\u68e0\u68e1\u68b7\u6813\u681c\u681f\u683c\u6837\u6848\u6841\u6858\u6867\u687d\u6878",
                        12, 3, 16), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 12. The message of the IllegalStateException thrown when registry data is requested
     * outside CONFIGURATION.
     */
    private static String text11() {
        LinkageCache linked = LinkageCache.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(12,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6840\u6877\u6878\u687a\u6875\u6879\u6841\u685a\u6850\u6813\u685a\u6828\u6823\u682d\u6838\u6838\u6813\u6812\u680b\u6800\u6817\u6817\u68ec",
                        6, 3, 17), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 13. The message of the IllegalStateException thrown when startPlay runs outside
     * WAITING_FINISH.
     */
    private static String text12() {
        LinkageCache linked = LinkageCache.cells.get(13);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(13,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6b63\u6b5a\u6b57\u6b48\u6b4e\u6b59\u6b59\u6b4c\u6b43\u6b40\u6b02\u6b46\u6b47\u6b42\u6b43\u6b5b\u6b7e\u6b34\u6b73\u6b73\u6b75\u6b72\u6b75\u6b6f\u6b6a\u6b61\u6b66\u6b67\u6b6b\u6b61\u6b6f\u6b66\u6b02",
                        2, 6, 21), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 14. The name of the packet startPlay sends with a byte and two floats. Its 9-character
     * payload with salt 10 gives a seed of 90.
     */
    private static String text13() {
        LinkageCache linked = LinkageCache.cells.get(14);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(14,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69b8\u69b1\u69a4\u69ab\u6998\u699f\u698c\u69fa\u69fa", 10, 5, 10), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 15. The name of the packet startPlay fills with two VarInt zeros.
     */
    private static String text14() {
        LinkageCache linked = LinkageCache.cells.get(15);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(15,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6942\u6943\u695b\u695a\u6953\u6946\u6970\u695d\u697f\u6977\u6969\u6945\u6976\u696d\u697d\u6963\u6901\u6918\u6912\u6917",
                        4, 3, 9), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 16. The name of the packet sent in startPlay only to protocol 765 and above.
     */
    private static String text15() {
        LinkageCache linked = LinkageCache.cells.get(16);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(16,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69b1\u69b0\u69b5\u69a6\u6995\u6986\u6988\u6986\u699a\u698c\u69cf\u69f8\u69ea\u69ec\u69da\u69d8\u69c3",
                        7, 6, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 17. The disconnect key used when a nonce stays unanswered for over 20 seconds.
     */
    private static String text16() {
        LinkageCache linked = LinkageCache.cells.get(17);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(17,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6b8e\u6b87\u6b97\u6ba4\u6bbd\u6bf0\u6bc4\u6bd3\u6bf6\u6bf9\u6bf5\u6b14\u6b19\u6b53\u6b3e\u6b3f\u6b4f\u6b4b\u6b55\u6b73\u6b66",
                        12, 6, 29), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 18. The permission that lets tick and canSwitch treat a player as cleared without
     * logging in.
     */
    private static String text17() {
        LinkageCache linked = LinkageCache.cells.get(18);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(18,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u688a\u6895\u6888\u6895\u689c\u6892\u68a6\u68af\u68f4\u68be\u68af\u68d8\u68c3\u68d7\u68cd\u689e\u68e8\u68fa\u68f1\u68f3\u68f4\u68f9\u6819\u680a\u681b\u681f\u6800\u6823\u682f\u6828",
                        6, 3, 12), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 19. The disconnect key for a runtime or linkage failure inside tick.
     */
    private static String text18() {
        LinkageCache linked = LinkageCache.cells.get(19);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(19,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6818\u680d\u680f\u6812\u6853\u6810\u6816\u6813\u6813\u681f\u685e\u6807\u681b\u6815\u6801\u6817\u6801\u6805\u680b\u6809\u6800\u6808",
                        1, 4, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 20. The message key queued when the account lookup in isHeld fails.
     */
    private static String text19() {
        LinkageCache linked = LinkageCache.cells.get(20);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(20,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6ae7\u6ae8\u6ae6\u6ae9\u6ae4\u6aee\u6aa1\u6aeb\u6af6\u6af4\u6af3\u6af7\u6afa\u6afa\u6af4\u6ab3\u6ad7\u6ace\u6ac3\u6adc\u6ada\u6acd\u6acd\u6ad8\u6ad7\u6ad4\u6a9b\u6ad1\u6ac8\u6aca\u6ad1\u6ace",
                        2, 4, 24), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 21. The split pattern for chat commands. Its 3-character payload with salt 2 gives a
     * seed of 6.
     */
    private static String text20() {
        LinkageCache linked = LinkageCache.cells.get(21);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(21,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(), "\u69d9\u69f0\u69a2", 6, 2, 2),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 22. One of the two command names that take three tokens.
     */
    private static String text21() {
        LinkageCache linked = LinkageCache.cells.get(22);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(22,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6939\u6925\u693a\u6903\u6914\u6908\u696c\u6974", 11, 6, 25), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 23. One of the two command names that take two tokens. Its single character has index
     * 0, so both index terms are 0 and the mask reduces to decodeKey ^ 5.
     */
    private static String text22() {
        LinkageCache linked = LinkageCache.cells.get(23);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(23,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(), "\u69ea", 12, 3, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 24. The command name that needs text30 as its middle token.
     */
    private static String text23() {
        LinkageCache linked = LinkageCache.cells.get(24);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(24,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(), "\u69f9\u69ac\u69a8", 1, 6, 24),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 25. The other command name that takes three tokens.
     */
    private static String text24() {
        LinkageCache linked = LinkageCache.cells.get(25);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(25,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(), "\u69d5\u69ca\u69d0", 8, 5, 12),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 26. The other command name that takes two tokens.
     */
    private static String text25() {
        LinkageCache linked = LinkageCache.cells.get(26);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(26,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69ea\u69e2\u69f7\u69ce\u69c4", 11, 5, 1), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 27. The message key for a two-token command given the wrong number of tokens.
     */
    private static String text26() {
        LinkageCache linked = LinkageCache.cells.get(27);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(27,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u681c\u6806\u6814\u683e\u6869\u6855\u6845\u687b\u6860\u6869\u68da\u6892\u68a1\u68a2\u68d3\u68d8\u68e1",
                        14, 1, 30), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 28. The auth mode passed for the two-token commands.
     */
    private static String text27() {
        LinkageCache linked = LinkageCache.cells.get(28);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(28,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69f1\u69f3\u69f8\u69f7\u69f7", 1, 3, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 29. The message key for a three-token command given the wrong number of tokens.
     */
    private static String text28() {
        LinkageCache linked = LinkageCache.cells.get(29);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(29,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6846\u6853\u6851\u684c\u680d\u6850\u6844\u6847\u6846\u685d\u6859\u6849\u6859\u6804\u6859\u685a\u6858\u685b\u6845\u6840",
                        1, 6, 21), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 30. The auth mode passed for the three-token commands, with both value and secondary.
     */
    private static String text29() {
        LinkageCache linked = LinkageCache.cells.get(30);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(30,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6901\u691f\u6906\u6901\u6925\u692b\u6921\u693f", 9, 2, 30), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 31. The middle token required, ignoring case, by the text23 command.
     */
    private static String text30() {
        LinkageCache linked = LinkageCache.cells.get(31);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(31,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69af\u69bd\u69a9\u69b3\u69ba\u69a4", 1, 2, 15), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 32. The auth mode passed for the text23 command.
     */
    private static String text31() {
        LinkageCache linked = LinkageCache.cells.get(32);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(32,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u692b\u6925\u692a\u6955\u690c\u697e\u6973\u6971\u695a\u695a", 13, 2, 22), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 33. The message key for a malformed text23 command.
     */
    private static String text32() {
        LinkageCache linked = LinkageCache.cells.get(33);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(33,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6943\u695c\u6940\u696b\u6921\u6978\u690e\u6909\u6911\u692d\u6960\u692b\u69c0\u69df\u69ce\u69ed\u69e4\u69f8\u6993\u69da\u69c9\u69a6\u69b4",
                        11, 2, 7), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 34. The message key for a chat line whose first token matches no command.
     */
    private static String text33() {
        LinkageCache linked = LinkageCache.cells.get(34);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(34,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6846\u6857\u6859\u6840\u681c\u685c\u6857\u6868\u6860\u6869\u6879\u6876\u6835\u6807\u680e\u6800\u6810\u681d\u681c\u6818",
                        5, 2, 21), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 35. The message key for a chat line containing a line break.
     */
    private static String text34() {
        LinkageCache linked = LinkageCache.cells.get(35);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(35,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6846\u6856\u685a\u6842\u681b\u6852\u6853\u6855\u686e\u6866\u6864\u686a\u683c\u6877\u6874\u6873\u680c\u6800\u6803\u6806",
                        4, 1, 21), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 36. The only mode attemptAuth accepts while the session is in two-factor mode.
     */
    private static String text35() {
        LinkageCache linked = LinkageCache.cells.get(36);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(36,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6961\u696b\u6968\u6923\u6956\u6958\u6941\u695f\u6930\u6934", 9, 2, 15), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 37. The message key for a non-code attempt made in two-factor mode.
     */
    private static String text36() {
        LinkageCache linked = LinkageCache.cells.get(37);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(37,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6bf3\u6be9\u6bfa\u6bd0\u6b84\u6bb8\u6ba9\u6b97\u6b8b\u6b82\u6b30\u6b7a\u6b5f\u6b55\u6b23\u6b29\u6b01\u6b18\u6b1c\u6ab4\u6ab9\u6ad3\u6ac6",
                        14, 4, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 38. The mode that makes attemptAuth call register instead of login or verifyCode.
     */
    private static String text37() {
        LinkageCache linked = LinkageCache.cells.get(38);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(38,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6959\u694f\u694e\u6941\u695d\u695b\u6949\u695f", 1, 2, 21), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 39. The message key queued when the register future completes with a failure.
     */
    private static String text38() {
        LinkageCache linked = LinkageCache.cells.get(39);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(39,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69a7\u69a2\u69b2\u69b7\u698d\u698d\u69dc\u699c\u69e4\u69ec\u69f5\u69fb\u69c1\u69cb\u69db\u6996\u6932\u6921\u6932\u6927\u6916\u690b\u6915\u690a\u6960\u6969\u6938\u6978\u6956\u695e\u695b\u694e",
                        8, 2, 2), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 40. The message key queued when the login or code future completes with a failure.
     */
    private static String text39() {
        LinkageCache linked = LinkageCache.cells.get(40);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(40,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6b67\u6b63\u6b70\u6b74\u6b49\u6b48\u6b1a\u6b5b\u6b2c\u6b35\u6b3f\u6b00\u6b0d\u6b16\u6b15\u6ba9\u6be2\u6bf0\u6bc0\u6bd4\u6bc2\u6bde\u6ba3\u6bbd\u6bb8\u6b80\u6bc2\u6b93\u6b8a\u6a73\u6a65\u6a61",
                        9, 2, 20), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 41. The placeholder name that receives the remaining attempt count.
     */
    private static String text40() {
        LinkageCache linked = LinkageCache.cells.get(41);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(41,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69d2\u69c1\u69cb\u69c4\u69c6\u69dd\u69e3\u69ea", 6, 4, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 42. The mode that makes attemptAuth call verifyCode.
     */
    private static String text41() {
        LinkageCache linked = LinkageCache.cells.get(42);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(42,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69c5\u69c4\u69da\u699a\u69df\u69da\u69de\u69cb\u69ce\u69d1", 2, 5, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 43. The message key queued when the auth service call throws synchronously.
     */
    private static String text42() {
        LinkageCache linked = LinkageCache.cells.get(43);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(43,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6947\u6949\u6944\u6946\u6940\u694b\u691f\u6950\u695e\u695d\u6959\u6960\u6966\u6967\u6962\u6920\u6966\u697e\u6970\u6962\u696f\u6979\u6902\u6912\u690e\u690c\u6940\u6917\u6905\u6906\u6916\u690c",
                        3, 5, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 44. The suffix that, appended to loginCookie as a payload channel, causes a disconnect.
     */
    private static String text43() {
        LinkageCache linked = LinkageCache.cells.get(44);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(44,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6885\u68c2\u68db\u68fd\u68f9\u68f9\u688c\u6890\u68ae\u68a4\u68a7", 12, 3, 27), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 45. The disconnect key used for the suffixed payload channel.
     */
    private static String text44() {
        LinkageCache linked = LinkageCache.cells.get(45);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(45,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u699a\u6980\u6992\u69b8\u69ef\u69d3\u69c3\u69fd\u69e6\u69ef\u695c\u6907\u6934\u6925\u695b\u694b\u697f\u6971\u696b\u689c",
                        14, 1, 6), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 46. The message of the IllegalArgumentException for bytes left inside the
     * length-prefixed slice.
     */
    private static String text45() {
        LinkageCache linked = LinkageCache.cells.get(46);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(46,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6927\u6905\u691a\u6916\u690f\u690e\u6905\u6908\u6973\u6933\u6932\u693e\u692f\u6928\u692c\u696f\u6956\u6957\u694e\u695f",
                        4, 4, 12), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 47. The mode handleLoginPayload uses in two-factor mode.
     */
    private static String text46() {
        LinkageCache linked = LinkageCache.cells.get(47);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(47,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u68f9\u68f9\u68e4\u68a9\u68e7\u68e3\u68fc\u68ec\u68fb\u68e5", 3, 3, 27), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 48. The mode handleLoginPayload uses for a registered player.
     */
    private static String text47() {
        LinkageCache linked = LinkageCache.cells.get(48);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(48,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6992\u6997\u6994\u6984\u698a", 6, 1, 25), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 49. The mode handleLoginPayload uses for a player not yet registered.
     */
    private static String text48() {
        LinkageCache linked = LinkageCache.cells.get(49);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(49,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69e9\u69f4\u69e8\u69ec\u69c0\u69dd\u69c2\u69af", 10, 3, 3), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 50. The map key of the primary field in two-factor mode.
     */
    private static String text49() {
        LinkageCache linked = LinkageCache.cells.get(50);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(50,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(), "\u69c0\u69c9\u69cc\u69c8", 5,
                        1, 8), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 51. The map key of the primary field outside two-factor mode.
     */
    private static String text50() {
        LinkageCache linked = LinkageCache.cells.get(51);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(51,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69eb\u69f8\u69ec\u69ee\u69e4\u69fe\u69e5\u69f1", 2, 3, 3), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 52. The mode for which handleLoginPayload also reads a secondary field.
     */
    private static String text51() {
        LinkageCache linked = LinkageCache.cells.get(52);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(52,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6941\u6951\u695a\u694f\u695c\u6964\u697c\u6970", 7, 4, 22), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 53. The map key of that secondary field.
     */
    private static String text52() {
        LinkageCache linked = LinkageCache.cells.get(53);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(53,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u68bc\u68b7\u68bf\u68ac\u68ab\u688f\u6899\u688e\u6891\u688b\u68f4\u68fe", 7, 2, 29), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 54. The message of the IllegalArgumentException for trailing payload bytes or a non-Map
     * body.
     */
    private static String text53() {
        LinkageCache linked = LinkageCache.cells.get(54);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(54,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u69e2\u69c4\u69df\u69c9\u69c3\u69c7\u69c9\u698c\u69c7\u69cb\u69c0\u69cc\u69c8\u69c1\u6985\u69cd\u69d4\u69cb\u69cd\u69cd",
                        1, 4, 2), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 55. The message of the IllegalArgumentException for a length prefix outside 1 to 16384
     * or beyond the readable bytes.
     */
    private static String text54() {
        LinkageCache linked = LinkageCache.cells.get(55);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(55,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u68bb\u6895\u6898\u689a\u689d\u6896\u68cc\u689b\u6884\u689f\u688f\u68b3\u68b9\u68bf\u68f6\u68bd\u68a2\u68a5\u68a4\u68b6",
                        3, 2, 19), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 56. The message of the IllegalArgumentException from readMapString for a non-String or
     * overlong value.
     */
    private static String text55() {
        LinkageCache linked = LinkageCache.cells.get(56);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(56,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u696a\u6949\u695d\u694e\u695f\u695e\u695f\u691f\u6967\u696e\u696a\u6963\u697c\u6970\u693b\u6976\u690d\u6917\u691e\u691b",
                        4, 6, 8), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 57. The disconnect key used when an action posted by runOnEventLoop throws.
     */
    private static String text56() {
        LinkageCache linked = LinkageCache.cells.get(57);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(57,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6bf2\u6bec\u6bf3\u6be5\u6b95\u6bcd\u6bc6\u6bb8\u6ba1\u6ba6\u6bda\u6b88\u6b85\u6b70\u6b69\u6b64\u6b5a\u6b55\u6b46\u6b4f\u6b37\u6b24",
                        10, 5, 24), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 58. The handler name whose context sendPacket writes from.
     */
    private static String text57() {
        LinkageCache linked = LinkageCache.cells.get(58);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(58,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6810\u681d\u6801\u6803\u683a\u6822\u682a\u6824\u6841\u6801\u6842\u6870\u6872\u6867\u6867\u689f\u689e",
                        9, 4, 30), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 59. The disconnect key used when a write fails while the session is still active.
     */
    private static String text58() {
        LinkageCache linked = LinkageCache.cells.get(59);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(59,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u68fc\u68ed\u68e3\u68fa\u68a7\u68e8\u68ea\u68d3\u68d7\u68df\u6882\u68df\u68cf\u68bd\u68ad\u68b7\u68a4\u68a4\u68a6\u68a0\u6895\u6891",
                        5, 6, 13), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 60. The permission canSwitch accepts in place of authentication.
     */
    private static String text59() {
        LinkageCache linked = LinkageCache.cells.get(60);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(60,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6912\u6905\u6900\u6935\u6924\u6952\u694e\u697f\u692d\u696f\u6986\u6999\u69ba\u69b6\u69c4\u698f\u69f2\u69e8\u69fb\u6811\u680e\u683b\u6833\u6858\u6840\u684c\u686b\u6860\u6894\u688b",
                        14, 5, 8), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 61. The name of the extra packet canSwitch sends when chat is still queued.
     */
    private static String text60() {
        LinkageCache linked = LinkageCache.cells.get(61);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(61,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u698c\u6981\u698e\u6988\u6995\u69ba\u6987\u6988\u699e\u6991\u6994\u699e", 2, 4, 9), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 62. The name of the handover packet canSwitch sends with a boolean true.
     */
    private static String text61() {
        LinkageCache linked = LinkageCache.cells.get(62);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(62,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u68d8\u68dc\u68c8\u68fb\u68e5\u68d3\u688d\u689f\u6897\u68b4\u68b0\u68b1", 11, 4, 26), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 63. The disconnect key used when the connection to the target server fails or is
     * refused.
     */
    private static String text62() {
        LinkageCache linked = LinkageCache.cells.get(63);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(63,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6bb4\u6bad\u6bbb\u6b9a\u6bcf\u6be7\u6bfe\u6bfc\u6bcb\u6bc5\u6b25\u6b77\u6b3c\u6b12\u6b02\u6b60\u6b64\u6b61\u6b53\u6b43\u6ab3\u6aa8\u6aae",
                        13, 6, 26), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 64. The disconnect key used when canSwitch is asked before PLAY or for an
     * unauthenticated player.
     */
    private static String text63() {
        LinkageCache linked = LinkageCache.cells.get(64);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(64,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6960\u6975\u6977\u696a\u692b\u6967\u6968\u6968\u6967\u696d\u6968\u697e\u6964\u6963\u6961\u6923\u6962\u6964\u6972\u6966\u6970\u6939\u697b\u6979\u696a\u696c",
                        1, 6, 5), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 65. The reason passed to endSession during every disconnectWithError.
     */
    private static String text64() {
        LinkageCache linked = LinkageCache.cells.get(65);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(65,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6b80\u6b83\u6b83\u6ba2\u6baa\u6bb5\u6b88\u6bd5\u6be3\u6beb\u6bf1\u6b00\u6b55\u6b10\u6b28\u6b2e\u6b45\u6b45\u6b51\u6b6d\u6b71\u6b7b\u6a99",
                        12, 1, 27), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 66. The first argument to logger().warn, followed by the protocol number and the
     * cause's simple class name.
     */
    private static String text65() {
        LinkageCache linked = LinkageCache.cells.get(66);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(66,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6f98\u6f83\u6fb9\u6faf\u6f8b\u6fa9\u6fa2\u6fad\u6fa4\u6f96\u6fe8\u6f87\u6faf\u6fbb\u6fa5\u6fbb\u6fb4\u6ff0\u6fbf\u6fbb\u6fb8\u6fb6\u6fb8\u6ff6\u6faa\u6fbc\u6fb0\u6fbe\u6fbf\u6fa9\u6fbb\u6fbb\u6fc7\u6f87\u6fc5\u6f87\u6f8c\u6f8c\u6f8f\u6f85\u6f8d\u6f9b\u6f85\u6f82\u6f84\u6fcb\u6fc0\u6f99\u6f87\u6f9b\u6f83\u6f99\u6f92\u6f9f\u6f9f\u6fd2\u6f87\u6f80\u6fd2\u6fdf\u6f83\u6f84\u6fd3\u6fd5",
                        1, 3, 25), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 67. The handler name removeSession looks up to find this session's handler.
     */
    private static String text66() {
        LinkageCache linked = LinkageCache.cells.get(67);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(67,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u695f\u694a\u6948\u6977\u6963\u6967\u691c\u6907\u6977\u6938\u6922\u69cb\u69c1\u69d2\u69f4\u69a0\u699a\u6993\u6982\u69b1\u69ab",
                        12, 1, 9), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 68. The handler name removeSession removes from the pipeline.
     */
    private static String text67() {
        LinkageCache linked = LinkageCache.cells.get(68);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(68,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6801\u681d\u6805\u6803\u681a\u681f\u6816\u682c\u6867\u6821\u6831\u6821\u6836\u6854\u6840\u6805\u6858\u6858\u6853\u6859\u686e",
                        5, 2, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(68, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Cell 69. The disconnect key close() uses for every live session.
     */
    private static String text68() {
        LinkageCache linked = LinkageCache.cells.get(69);
        if (linked == null) {
            try {
                linked = LinkageCache.keep(69,
                        LinkageCache.site(decryptHandle(), MethodHandles.lookup(), "_", textType(),
                        "\u6bb4\u6ba7\u6baf\u6ba8\u6be7\u6b95\u6b90\u6b8a\u6b83\u6b8f\u6bf0\u6bec\u6be8\u6be1\u6bd9\u6b91\u6bd6\u6bd6\u6bca\u6b24\u6b3c\u6b6b\u6b23\u6b1b\u6b0e\u6b0e",
                        7, 6, 23), null);
            } catch (LinkageError error) {
                linked = LinkageCache.keep(69, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Inbound handler added once per session. It consumes raw ByteBuf packets, answers the
     * configuration and play packets the limbo needs, and forwards only two configuration packet
     * kinds downstream. Being an inner class, it calls the enclosing handler's session methods
     * directly.
     */
    private final class SessionChannelHandler extends ChannelInboundHandlerAdapter {
        /**
         * removeSession compares this field with the session being removed, to decide whether the
         * handler in the pipeline is its own.
         */
        private final LimboSession session;
        /**
         * Handed to startPlay when the client ends configuration.
         */
        private final Runnable onReady;
        private static int startNanos = (int) System.nanoTime();
        // The last term is the hash of the binary class name the string table was encoded against.
        private static int decodeKey = 2886 + 22998 ^ 0xb28ae5a ^ 1385113945;

        private SessionChannelHandler(LimboSession session, Runnable onReady) {
            this.session = session;
            this.onReady = onReady;
        }

        /**
         * Every ByteBuf reaching this method is released in finally, whatever branch runs, so the
         * one packet forwarded downstream is passed on with retain() first. Non-ByteBuf messages
         * pass through untouched. Packet ids are looked up by name in the id map for the current
         * phase.
         */
        @Override
        public void channelRead(ChannelHandlerContext context, Object message) {
            if (!(message instanceof ByteBuf packet)) {
                context.fireChannelRead(message);
                return;
            }
            try {
                // A handler left over from an ended session swallows the packet; finally still
                // releases it.
                if (!isSessionActive(this.session)) {
                    return;
                }
                long now = System.nanoTime();
                // Uses a fixed one-second window. More than 300 packets in it, or a single packet
                // over 16384 readable bytes, throws and disconnects. Example: the window starts at
                // t=0 and the 301st packet before t=1 s throws; the first packet after t=1 s
                // resets the count to 1.
                if (now - this.session.windowStartNanos > TimeUnit.SECONDS.toNanos(1)) {
                    this.session.windowStartNanos = now;
                    this.session.packetCount = 0;
                }
                if (++this.session.packetCount > 300 || packet.readableBytes() > 16384) {
                    throw new IllegalArgumentException(text69());
                }

                // Kept so that a forwarded packet can be rewound to include its id again.
                int startIndex = packet.readerIndex();
                int packetId = ProtocolPacketBuilder.readVarInt(packet);
                // Every state other than PLAY, including WAITING_FINISH, reads ids from the
                // configuration map.
                boolean serverboundConfiguration =
                        this.session.state != LimboSession.SessionState.PLAY;
                Map<String, Integer> ids = serverboundConfiguration
                        ? this.session.protocolVersion.configServer()
                        : this.session.protocolVersion.playServer();

                // A name missing from the map falls back to -1. This packet must hold exactly one
                // 8-byte long. It clears keepAlivePending only when it echoes the current nonce; a
                // wrong value is dropped without consequence.
                if (packetId == ids.getOrDefault(text70(), -1)) {
                    long value = packet.readLong();
                    if (packet.isReadable()) {
                        throw new IllegalArgumentException(text71());
                    }
                    if (this.session.keepAlivePending && value == this.session.keepAliveNonce) {
                        this.session.keepAlivePending = false;
                    }
                    return;
                }
                if (serverboundConfiguration) {
                    // This packet must hold exactly a VarInt 0. It triggers
                    // sendConfigurationPackets, which throws if registry data was already sent.
                    if (packetId == ids.getOrDefault(text72(), -1)) {
                        if (ProtocolPacketBuilder.readVarInt(packet) != 0 || packet.isReadable()) {
                            throw new IllegalArgumentException(text73());
                        }
                        sendConfigurationPackets(this.session);
                    } else if (packetId == ids.getOrDefault(text74(), -1)) {
                        // An empty packet of this id moves the session to PLAY through startPlay.
                        if (packet.isReadable()) {
                            throw new IllegalArgumentException(text75());
                        }
                        startPlay(this.session, this.onReady);
                    } else if (packetId == ids.getOrDefault(text76(), -1)
                            || packetId == ids.getOrDefault(text77(), -1)) {
                        // These two packet kinds continue down the pipeline intact: rewinding
                        // restores the id, and retain() balances the release in finally. Other
                        // unmatched configuration packets are dropped here.
                        packet.readerIndex(startIndex);
                        context.fireChannelRead(packet.retain());
                    }
                } else if (packetId == ids.getOrDefault(text78(), -1)
                        || packetId == ids.getOrDefault(text79(), -1)) {
                    // Either of two ids carries chat text, read with a limit of 1024, and it goes
                    // to handleCommand.
                    handleCommand(this.session, ProtocolPacketBuilder.readString(packet, 1024));
                } else if (packetId == ids.getOrDefault(text80(), -1)) {
                    handleLoginPayload(this.session, packet);
                } else if (packetId == ids.getOrDefault(text81(), -1)) {
                    // A reply whose id matches the outstanding ping clears it; any other id is
                    // ignored.
                    int receivedId = ProtocolPacketBuilder.readVarInt(packet);
                    if (receivedId == this.session.pendingPingId) {
                        this.session.pendingPingId = 0;
                    }
                } else if (packetId == ids.getOrDefault(text82(), -1)
                        || packetId == ids.getOrDefault(text83(), -1)
                        || packetId == ids.getOrDefault(text84(), -1)
                        || packetId == ids.getOrDefault(text85(), -1)) {
                    // Any of these four packets can trigger the next ping, still within the 250 ms
                    // and one-outstanding limits of sendKeepAlive.
                    sendKeepAlive(this.session);
                } else if (packetId == ids.getOrDefault(text86(), -1)) {
                    // This packet only queues the text87 message.
                    kickWithMessage(this.session, text87(), Map.of());
                }
            } catch (RuntimeException | LinkageError e) {
                // Parse errors from this method, handleCommand or handleLoginPayload all
                // disconnect with text88.
                disconnectWithError(this.session, text88(), e);
            } finally {
                packet.release();
            }
        }

        /**
         * Channel close removes the session and releases the player from limbo, then passes the
         * event on to the following handlers.
         */
        @Override
        public void channelInactive(ChannelHandlerContext context) {
            removeSession(this.session);
            NativeLimboHandler.this.plugin.limboManager().release(this.session.player);
            context.fireChannelInactive();
        }

        // Bootstrap for this handler's encoded string constants; resolved by name through findStatic.
        private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String payload, int mix,
                int rotate, int salt) {
            // Same decoding as the outer bootstrap a, but keyed with this class's own decodeKey,
            // so the inner payloads decode only through this method.
            char[] chars = payload.toCharArray();
            int length = chars.length;
            int seed = salt * length;
            for (int index = 0; index < length; index++) {
                chars[index] = (char) (chars[index] ^ (decodeKey ^ index * mix ^ (index >> rotate) ^ seed));
            }
            String out = new String(chars);
            return new ConstantCallSite(MethodHandles.constant(String.class, out));
        }

        /**
         * Cell 70. The message of the IllegalArgumentException for exceeding the packet rate or
         * size limit. Its 18-character payload with salt 5 gives a seed of 90.
         */
        private static String text69() {
            LinkageCache linked = LinkageCache.cells.get(70);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(70,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45f1\u45df\u45c6\u45fe\u45fe\u45aa\u458f\u4591\u4587\u45b4\u45b7\u45b1\u4518\u455f\u454f\u4574\u4566\u4570",
                            11, 3, 5), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(70, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Resolves this class's bootstrap a and caches it in cell 71; the inner text methods go
         * through it instead of decryptHandle.
         */
        private static MethodHandle innerDecryptHandle() {
            LinkageCache linked = LinkageCache.cells.get(71);
            if (linked == null) {
                try {
                    // The lookup is created inside SessionChannelHandler, which lets findStatic
                    // reach its private a.
                    linked = LinkageCache.keep(71, MethodHandles.lookup().findStatic(SessionChannelHandler.class, "a", innerDecryptType()), null);
                } catch (ReflectiveOperationException error) {
                    linked = LinkageCache.keep(71, null, LinkageCache.failure(error));
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(71, null, error);
                }
            }
            return (MethodHandle) linked.get();
        }

        /**
         * Must match the inner a exactly, just as decryptType does for the outer one.
         */
        private static MethodType innerDecryptType() {
            Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class,
                    int.class, int.class, int.class};
            return MethodType.methodType(CallSite.class, parameters);
        }

        /**
         * The ()String type checked against every inner call site.
         */
        private static MethodType innerTextType() {
            Class<?>[] parameters = {};
            return MethodType.methodType(String.class, parameters);
        }

        /**
         * Cell 72. The name of the packet whose long is compared with keepAliveNonce, in either
         * phase.
         */
        private static String text70() {
            LinkageCache linked = LinkageCache.cells.get(72);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(72,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45be\u45b9\u45a2\u45be\u45ae\u4599\u458f\u4583\u45eb\u45e1", 9, 4, 5), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(72, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 73. The message of the IllegalArgumentException for bytes after that long.
         */
        private static String text71() {
            LinkageCache linked = LinkageCache.cells.get(73);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(73,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45fb\u45da\u45c8\u45c1\u45c7\u45c4\u45f3\u45b9\u45eb\u45e3\u45e9\u4582\u4598\u4593\u458c\u459d\u45b3",
                            6, 2, 5), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(73, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 74. The name of the configuration packet that triggers registry data.
         */
        private static String text72() {
            LinkageCache linked = LinkageCache.cells.get(74);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(74,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u446c\u4477\u4469\u445d\u4449\u442b\u440f\u442e\u441b\u4407\u44e8\u44fc\u44df\u44c5\u44cb\u44bc\u44a0\u44b5",
                            13, 2, 28), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(74, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 75. The message of the IllegalArgumentException for that packet when it is not
         * exactly a VarInt 0.
         */
        private static String text73() {
            LinkageCache linked = LinkageCache.cells.get(75);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(75,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u4574\u4549\u4548\u454b\u4549\u455a\u4566\u457f\u4574\u4573\u453d\u4508\u4507\u4500\u4502\u4515\u4560\u4536\u452d\u4531\u4533\u452d",
                            6, 4, 9), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(75, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 76. The name of the configuration packet that starts play.
         */
        private static String text74() {
            LinkageCache linked = LinkageCache.cells.get(76);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(76,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u44fd\u44f4\u44f9\u44e0\u44f0\u44ed\u44e0\u44d2\u44c4\u44c3\u44c1\u44b0\u44b4\u44a0\u44bd\u44a0\u448f\u4494\u4498\u4487",
                            6, 6, 19), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(76, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 77. The message of the IllegalArgumentException for that packet when it has a body.
         */
        private static String text75() {
            LinkageCache linked = LinkageCache.cells.get(77);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(77,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u444e\u446e\u447f\u4473\u4477\u444d\u4449\u4416\u4459\u4451\u442f\u4423\u4420\u4434\u4445\u440f\u4414\u441b\u4417\u44ed\u44fc\u44f8\u44f8\u44c2\u44c8\u44cd\u44dc\u44df\u44ad\u44b8",
                            7, 5, 16), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(77, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 78. The name of the first configuration packet passed on downstream.
         */
        private static String text76() {
            LinkageCache linked = LinkageCache.cells.get(78);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(78,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45dc\u45c2\u45cb\u45c3\u45e7\u45e8\u45f9\u45e5", 8, 2, 9), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(78, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 79. The name of the second configuration packet passed on downstream.
         */
        private static String text77() {
            LinkageCache linked = LinkageCache.cells.get(79);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(79,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u44a2\u44b8\u44aa\u4491\u449f\u4491\u44d7\u44e4\u44c2\u44d6\u44d7\u4428\u4433\u443a", 12,
                            2, 21), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(79, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 80. The name of the first play packet read as a chat command.
         */
        private static String text78() {
            LinkageCache linked = LinkageCache.cells.get(80);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(80,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45fc\u45f6\u45fc\u45e8\u45c4\u45f9\u45f6\u45f5\u45fa\u45f7\u45fb\u45f0", 1, 5, 10), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(80, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 81. The name of the second play packet read as a chat command.
         */
        private static String text79() {
            LinkageCache linked = LinkageCache.cells.get(81);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(81,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u4790\u479e\u4798\u4788\u47b8\u4789\u4782\u47bd\u47b6\u47bf\u47af\u47a0\u4790\u47c1\u47dc\u47df\u47cc\u47c2\u47cc",
                            5, 4, 28), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(81, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 82. The name of the play packet handed to handleLoginPayload.
         */
        private static String text80() {
            LinkageCache linked = LinkageCache.cells.get(82);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(82,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45db\u45c3\u45d7\u45e6\u45ee\u4592\u45b2\u45b8\u45a6\u45ad\u4555\u454b\u454c\u456c\u451c\u451d\u4535\u453d\u452e",
                            14, 2, 5), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(82, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 83. The name of the play packet whose VarInt is matched against pendingPingId.
         */
        private static String text81() {
            LinkageCache linked = LinkageCache.cells.get(83);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(83,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u44f3\u44ec\u44f7\u44c8\u44cf\u44ae\u44a1\u4491\u44a8\u449a\u4464\u4473\u4449\u4458\u4431\u4438",
                            14, 5, 22), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(83, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 84. The first of four play packet names that may trigger sendKeepAlive.
         */
        private static String text82() {
            LinkageCache linked = LinkageCache.cells.get(84);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(84,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45df\u45cb\u45cb\u45e6\u45f5\u45f3\u4581\u458f", 11, 1, 9), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(84, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 85. The second play packet name that may trigger sendKeepAlive.
         */
        private static String text83() {
            LinkageCache linked = LinkageCache.cells.get(85);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(85,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u4493\u4486\u4484\u4494\u44bf\u44b8\u44b0\u44cb\u44ed\u44d4\u44e9\u44e3\u44f1", 10, 3, 20),
                            null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(85, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 86. The third play packet name that may trigger sendKeepAlive.
         */
        private static String text84() {
            LinkageCache linked = LinkageCache.cells.get(86);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(86,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(), "\u45cb\u45c1\u45da\u45d7",
                            9, 4, 16), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(86, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 87. The fourth play packet name that may trigger sendKeepAlive.
         */
        private static String text85() {
            LinkageCache linked = LinkageCache.cells.get(87);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(87,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u45e1\u45ea\u45fc\u45ed\u45ec\u45e4", 1, 2, 16), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(87, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 88. The name of the play packet that only queues a message.
         */
        private static String text86() {
            LinkageCache linked = LinkageCache.cells.get(88);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(88,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u455c\u455c\u4548\u456a\u454c\u4565\u4518\u4501\u4514\u453d\u4536\u4523", 11, 5, 18),
                            null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(88, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 89. The message key queued for that packet.
         */
        private static String text87() {
            LinkageCache linked = LinkageCache.cells.get(89);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(89,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u47c2\u47d3\u47dd\u47c4\u4799\u47d9\u47d2\u47ed\u47e6\u47ef\u47ff\u47f0\u47b2\u4780\u4789\u4787\u4790\u479d\u479c\u4798",
                            5, 5, 29), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(89, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }

        /**
         * Cell 90. The disconnect key for any runtime or linkage failure in channelRead.
         */
        private static String text88() {
            LinkageCache linked = LinkageCache.cells.get(90);
            if (linked == null) {
                try {
                    linked = LinkageCache.keep(90,
                            LinkageCache.site(innerDecryptHandle(), MethodHandles.lookup(), "_", innerTextType(),
                            "\u44a7\u44a0\u44a2\u44af\u44ac\u44ef\u44ae\u44ab\u44ad\u44b8\u44b3\u44b4\u44b7\u44fc\u44a7\u44b4\u4489\u4483\u448b\u4498",
                            2, 4, 15), null);
                } catch (LinkageError error) {
                    linked = LinkageCache.keep(90, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCache.pass(thrown);
            }
        }
    }

    /**
     * One immutable slot per cached lookup. It holds either the built value or the LinkageError
     * that building it produced.
     */
    private static final class LinkageCache {
        /**
         * Holds 91 cells, indices 0 to 90, each claimed by exactly one method: 0 text0, 1
         * decryptHandle, 2 to 69 text1 to text68, 70 text69, 71 innerDecryptHandle, 72 to 90
         * text70 to text88. An index past 90 throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(91);
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins. compareAndSet fills only an empty cell, and the stored cell is
         * returned either way, so a thread that lost the race uses the winner's result and its own
         * is dropped.
         */
        static LinkageCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every call, so a constant that failed to link keeps
         * failing the same way and is never rebuilt.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments and checks the result: it must be a
         * CallSite whose target type equals arguments[2], the call-site type. Errors,
         * LinkageErrors included, pass through unchanged. Any other throwable, including the two
         * checks' own exceptions, is wrapped in BootstrapMethodError, a LinkageError that the text
         * methods catch and cache.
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

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It runs the bootstrap and passes the result through MethodHandles.identity
         * for the class in arguments[2], which adapts the value to that type. Failures are wrapped
         * the same way as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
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
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * their Error counterparts, and anything else becomes IncompatibleClassChangeError. The
         * cause, or the exception itself when there is none, is attached.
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
         * Rethrows any Throwable, checked ones included, without wrapping, because the cast to T
         * is erased and the compiler treats the call as unchecked. The RuntimeException return
         * type only lets callers write throw pass(...), so the compiler sees the method end there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

package session;

import app.protocol.ProtocolVersion;

import com.velocitypowered.api.proxy.Player;

import io.netty.channel.Channel;
import io.netty.util.concurrent.ScheduledFuture;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import protocol.ProtocolPacketBuilder;

/**
 * The state of one player held in the native limbo. Fields are touched on the channel's event
 * loop; only {@code busy}, {@code player} and {@code state} are also read from other threads.
 */
public final class LimboSession {
    public enum SessionState { CONFIGURATION, WAITING_FINISH, PLAY, HANDOVER, CLOSED }

    public final Player player;
    public final Channel channel;
    public final ProtocolVersion protocolVersion;
    public final ProtocolPacketBuilder packetBuilder;
    /**
     * Atomic because threads other than the event loop touch it.
     */
    public final AtomicBoolean busy = new AtomicBoolean();
    /**
     * Volatile so other threads see the latest state without a lock; every session starts in
     * CONFIGURATION.
     */
    public volatile SessionState state = SessionState.CONFIGURATION;
    public ScheduledFuture<?> keepAliveTask;
    public boolean keepAlivePending;
    public boolean playReady;
    public boolean verifying;
    public boolean twoFactor;
    public boolean registered;
    public long keepAliveNonce;
    public long keepAliveSentNanos;
    public long nextTimeUpdateNanos;
    public long nextPromptNanos;
    public long nextPingNanos;
    public long windowStartNanos;
    public long attemptId;
    public int pendingPingId;
    public int pingCounter;
    public int packetCount;
    /** The id the open login dialog submits under; null while no dialog is open. */
    public String loginCookie;

    private final long deadlineNanos;

    public LimboSession(Player player, Channel channel, ProtocolVersion version, Duration timeout) {
        this.player = player;
        this.channel = channel;
        this.protocolVersion = version;
        this.packetBuilder = new ProtocolPacketBuilder(version);
        // The deadline is fixed here. Example: a 60 s timeout gives now plus 60,000,000,000 ns.
        this.deadlineNanos = System.nanoTime() + timeout.toNanos();
    }

    /** Milliseconds left before the limbo timeout, counted from the session's start. */
    public long timeLeft() {
        // Negative once the deadline has passed. Based on nanoTime, so wall-clock changes do not
        // affect it; toMillis truncates, so 1,999,999 ns gives 1 ms.
        return Duration.ofNanos(deadlineNanos - System.nanoTime()).toMillis();
    }

    public void cancelTasks() {
        if (keepAliveTask != null) {
            // false lets a keep-alive run that has already started finish; the field is not
            // cleared.
            keepAliveTask.cancel(false);
        }
    }
}

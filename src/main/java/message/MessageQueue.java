package message;

import app.text2.ComponentYaml;

import io.netty.buffer.ByteBuf;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bralevan.axologin.velocity.AxoLoginVelocity;

import session.LimboSession;

/**
 * The chat lines and login dialogs for players held in the native limbo. Packets wait in a
 * per-session queue until the session is in play; a sent dialog stays pending until the player
 * answers it, which clears the session's login cookie.
 */
public final class MessageQueue {
    private static final String CHAT_PACKET = "system_chat";
    private static final String TWO_FACTOR_PROMPT = "limbo.prompt.two-factor";
    private static final String LOGIN_PROMPT = "limbo.prompt.login";
    private static final String REGISTER_PROMPT = "limbo.prompt.register";

    private final AxoLoginVelocity plugin;
    /**
     * With weak keys, a session no longer held elsewhere drops its queue. The map is synchronized,
     * but the ArrayDeques inside it are not.
     */
    private final Map<LimboSession, Queue<ByteBuf>> queues = Collections.synchronizedMap(new WeakHashMap<>());

    public MessageQueue(AxoLoginVelocity plugin) {
        this.plugin = plugin;
    }

    /** Queues the message, or with null the prompt for the session's state, and sends what it can. */
    public void enqueue(LimboSession session, PendingMessage message, Consumer<ByteBuf> sender) {
        // With no message, the prompt follows the session's state: two-factor first, then login
        // when registered, else register.
        String key = message != null ? message.key()
                : session.twoFactor ? TWO_FACTOR_PROMPT : session.registered ? LOGIN_PROMPT : REGISTER_PROMPT;
        Component text = plugin.messages().render(key, message != null ? message.placeholders() : Map.of());
        Queue<ByteBuf> queue = queues.computeIfAbsent(session, ignored -> new ArrayDeque<>());
        queue.add(session.packetBuilder.createMessagePacket(CHAT_PACKET, text));
        // A dialog is added only for state prompts, and only for protocols that support dialogs.
        if (message == null && session.protocolVersion.dialogs()) {
            // A fresh random id for each prompt; the dialog's button sends it back, and the answer
            // clears it.
            session.loginCookie = "limbo:login/" + Long.toHexString(ThreadLocalRandom.current().nextLong());
            queue.add(session.packetBuilder.createDialogPacket(dialog(session, text)));
        }
        // Sends now when in play; otherwise the packets wait in order for a later drain.
        drain(session, sender);
    }

    /** Sends the queued packets once the player's world is ready. */
    public void drain(LimboSession session, Consumer<ByteBuf> sender) {
        Queue<ByteBuf> queue = queues.get(session);
        // Needs both the PLAY state and playReady; until then nothing is sent.
        if (queue == null || session.state != LimboSession.SessionState.PLAY || !session.playReady) {
            return;
        }
        for (ByteBuf packet = queue.poll(); packet != null; packet = queue.poll()) {
            sender.accept(packet);
        }
    }

    /** True while packets wait or a login dialog is open. */
    public boolean hasPending(LimboSession session) {
        Queue<ByteBuf> queue = queues.get(session);
        // An open dialog counts as pending even when the queue is empty.
        return session.loginCookie != null || (queue != null && !queue.isEmpty());
    }

    private static Map<String, Object> dialog(LimboSession session, Component prompt) {
        // Registering asks for password and confirm, logging in for one password, two-factor for a
        // code.
        List<String> fields = session.twoFactor ? List.of("code")
                : session.registered ? List.of("password") : List.of("password", "confirm");
        return Map.of(
                "type", "minecraft:notice",
                "title", ComponentYaml.toYamlTree(prompt),
                "inputs", fields.stream().map(field -> Map.of("type", "minecraft:text", "key", field, "label", field)).toList(),
                "action", Map.of("label", "OK", "action", Map.of("type", "minecraft:dynamic/custom", "id", session.loginCookie)));
    }

    public record PendingMessage(String key, Map<String, String> placeholders) {
    }
}

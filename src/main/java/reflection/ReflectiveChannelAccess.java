/*
 * Reaches a player's Netty channel and switches its protocol state through methods looked up once
 * and invoked on each call. Every call first goes from the player to his connection through
 * getConnection. prepareSession then sets the CONFIG state, and finishConfiguration sets the PLAY
 * state. Each reflective failure is rethrown as an IllegalStateException whose message is the
 * method's name.
 */
package reflection;

import channel.ChannelAccess;

import com.velocitypowered.api.proxy.Player;

import io.netty.channel.Channel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Channel access through the proxy's internal classes, found by reflection in the class loader
 * that loaded the proxy. Everything is looked up in the constructor, so a proxy without these
 * classes fails there.
 */
public final class ReflectiveChannelAccess implements ChannelAccess {
    private final Method connectionOf;
    private final Method channelOf;
    private final Method setState;
    private final Object configState;
    private final Object playState;

    public ReflectiveChannelAccess(ClassLoader proxyClassLoader) throws ReflectiveOperationException {
        // Passing false loads these classes without running their static initialisers.
        Class<?> player = Class.forName("com.velocitypowered.proxy.connection.client.ConnectedPlayer", false, proxyClassLoader);
        Class<?> connection = Class.forName("com.velocitypowered.proxy.connection.MinecraftConnection", false, proxyClassLoader);
        Class<?> states = Class.forName("com.velocitypowered.proxy.protocol.StateRegistry", false, proxyClassLoader);
        connectionOf = player.getMethod("getConnection");
        channelOf = connection.getMethod("getChannel");
        setState = connection.getMethod("setState", states);
        // These are static fields, hence get(null). The constants are kept so setState can be
        // invoked with them later.
        configState = states.getField("CONFIG").get(null);
        playState = states.getField("PLAY").get(null);
    }

    @Override
    public Channel channelOf(Player player) {
        return (Channel) invoke(channelOf, connection(player));
    }

    @Override
    public void prepareSession(Player player) {
        invoke(setState, connection(player), configState);
    }

    @Override
    public void finishConfiguration(Player player) {
        invoke(setState, connection(player), playState);
    }

    private Object connection(Player player) {
        return invoke(connectionOf, player);
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException failure) {
            throw new IllegalStateException(method.getName(), failure.getCause());
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(method.getName(), failure);
        }
    }
}

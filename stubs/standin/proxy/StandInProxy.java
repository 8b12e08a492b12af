// Stand-in for the Velocity proxy: creates the plug-in as Velocity does and turns input lines into host events.
package standin.proxy;

import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.connection.PreLoginEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ConnectionRequestBuilder;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input lines, one host event each:
 * <pre>
 * join &lt;player&gt; &lt;backend&gt; [protocol]        the player logs in and asks for that backend
 * message &lt;player&gt; &lt;channel&gt; &lt;base64 data&gt;  the player's backend sends a plug-in message
 * leave &lt;player&gt;                            the player quits
 * stop                                      the proxy shuts down
 * </pre>
 * Every line of output is about a player: {@code <player> message: ...}, {@code <player> disconnected: ...},
 * {@code <player> connected to <backend>}, {@code <player> denied <backend>},
 * {@code <player> receives plug-in message on <channel>}, {@code <player> left}.
 */
public final class StandInProxy implements ProxyServer {
  public static final String MAIN_CLASS = "org.bralevan.axologin.velocity.AxoLoginVelocity";
  static final int DEFAULT_PROTOCOL = 772;

  private final Path dataDirectory;
  private final PrintStream out;
  private final Map<String, RegisteredServer> servers = new ConcurrentHashMap<>();
  private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
  private final Set<ChannelIdentifier> channels = ConcurrentHashMap.newKeySet();
  private final ChannelRegistrar registrar = identifiers -> channels.addAll(List.of(identifiers));
  private final StandInEvents events = new StandInEvents();
  private final StandInScheduler scheduler = new StandInScheduler();
  private boolean stopped;

  public StandInProxy(Path dataDirectory, List<String> backends, PrintStream out) {
    this.dataDirectory = dataDirectory;
    this.out = out;
    for (String backend : backends) {
      ServerInfo info = new ServerInfo(backend);
      servers.put(backend.toLowerCase(Locale.ROOT), () -> info);
    }
  }

  /** Arguments: the plug-in's data folder, then the names of the backend servers. */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: StandInProxy <data folder> [backend...]");
      System.exit(2);
    }
    StandInProxy proxy = new StandInProxy(Path.of(args[0]), List.of(args).subList(1, args.length), System.out);
    proxy.start(MAIN_CLASS);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null) {
      if (!proxy.handle(line)) {
        return;
      }
    }
    proxy.handle("stop");
  }

  /**
   * Creates the plug-in through its @Inject constructor, registers it for events and fires
   * ProxyInitializeEvent. Returns the plug-in.
   */
  public Object start(String mainClass) throws ReflectiveOperationException {
    Class<?> type = Class.forName(mainClass, true, StandInProxy.class.getClassLoader());
    Plugin plugin = type.getAnnotation(Plugin.class);
    if (plugin == null) {
      throw new IllegalArgumentException(mainClass + " has no @Plugin");
    }
    Constructor<?> constructor = null;
    // If several constructors carry @Inject, this stub keeps the last one the loop finds, while
    // Guice refuses such a class.
    for (Constructor<?> candidate : type.getDeclaredConstructors()) {
      if (candidate.isAnnotationPresent(Inject.class)) {
        constructor = candidate;
      }
    }
    if (constructor == null) {
      throw new IllegalArgumentException(mainClass + " has no @Inject constructor");
    }
    Parameter[] parameters = constructor.getParameters();
    Object[] arguments = new Object[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      Class<?> wanted = parameters[i].getType();
      if (wanted == ProxyServer.class) {
        arguments[i] = this;
      } else if (wanted == Logger.class) {
        arguments[i] = LoggerFactory.getLogger(plugin.id());
      } else if (wanted == Path.class && parameters[i].isAnnotationPresent(DataDirectory.class)) {
        arguments[i] = dataDirectory;
      } else {
        // Only ProxyServer, Logger and a @DataDirectory Path can be injected here, while
        // Velocity's injector also supplies types such as PluginContainer, EventManager and
        // CommandManager, which fail in this stub.
        throw new IllegalArgumentException("cannot inject " + parameters[i] + " into " + mainClass);
      }
    }
    constructor.setAccessible(true);
    Object instance = constructor.newInstance(arguments);
    events.register(instance, instance);
    events.fire(new ProxyInitializeEvent());
    return instance;
  }

  /** Handles one input line; false once the proxy has stopped. */
  public synchronized boolean handle(String line) {
    if (stopped) {
      return false;
    }
    String[] words = line.trim().split("\\s+");
    switch (words[0]) {
      case "" -> { }
      case "join" -> {
        if (words.length == 3 || words.length == 4) {
          join(words[1], words[2], words.length == 4 ? Integer.parseInt(words[3]) : DEFAULT_PROTOCOL);
        } else {
          out.println("usage: join <player> <backend> [protocol]");
        }
      }
      case "message" -> {
        if (words.length == 4) {
          message(words[1], words[2], Base64.getDecoder().decode(words[3]));
        } else {
          out.println("usage: message <player> <channel> <base64 data>");
        }
      }
      case "leave" -> {
        if (words.length == 2) {
          leave(words[1]);
        } else {
          out.println("usage: leave <player>");
        }
      }
      case "stop" -> {
        stopped = true;
        events.fire(new ProxyShutdownEvent());
        scheduler.shutdown();
        return false;
      }
      default -> out.println("unknown line: " + line);
    }
    return true;
  }

  private void join(String name, String backend, int protocol) {
    RegisteredServer target = servers.get(backend.toLowerCase(Locale.ROOT));
    if (target == null) {
      out.println("unknown backend: " + backend);
      return;
    }
    StandInPlayer player = new StandInPlayer(this, name, protocol);
    if (players.putIfAbsent(name.toLowerCase(Locale.ROOT), player) != null) {
      out.println(name + " is already online");
      return;
    }
    PreLoginEvent preLogin = events.fire(new PreLoginEvent(name));
    if (!preLogin.getResult().isAllowed()) {
      // A refused login never becomes a proxy player, so no DisconnectEvent follows.
      players.remove(name.toLowerCase(Locale.ROOT), player);
      player.leave();
      print(name + " disconnected: " + text(preLogin.getResult().getReasonComponent().orElseThrow()));
      return;
    }
    if (preLogin.getResult().isOnlineModeAllowed()) {
      // The stand-in has no account service to check against: it only tells.
      print(name + " must log in online");
    }
    // Velocity fires LoginEvent, PostLoginEvent and PlayerChooseInitialServerEvent, among others,
    // before this first connection, and this stub fires none of them.
    connect(player, target);
  }

  private void message(String name, String channel, byte[] data) {
    StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
    Optional<ServerConnection> backend = player == null ? Optional.empty() : player.getCurrentServer();
    if (backend.isEmpty()) {
      out.println(name + " is on no backend");
      return;
    }
    ChannelIdentifier identifier = MinecraftChannelIdentifier.from(channel);
    // As on the proxy, only registered channels reach plug-ins; the others pass straight on.
    if (!channels.contains(identifier)
        || events.fire(new PluginMessageEvent(backend.get(), identifier, data)).getResult().isAllowed()) {
      print(name + " receives plug-in message on " + channel);
    }
  }

  private void leave(String name) {
    StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
    if (player == null || !player.leave()) {
      out.println(name + " is not online");
      return;
    }
    print(name + " left");
    disconnected(player);
  }

  /** Fires ServerPreConnectEvent and moves the player to the server its result names. */
  CompletableFuture<ConnectionRequestBuilder.Result> connect(StandInPlayer player, RegisteredServer target) {
    // This stub fires only ServerPreConnectEvent, while Velocity also fires ServerConnectedEvent
    // and ServerPostConnectEvent when a switch succeeds.
    ServerPreConnectEvent event = events.fire(new ServerPreConnectEvent(player, target));
    Optional<RegisteredServer> server = event.getResult().getServer();
    boolean connected = player.isActive() && server.isPresent();
    if (connected) {
      player.connected(server.get());
      print(player.getUsername() + " connected to " + server.get().getServerInfo().getName());
    } else if (player.isActive()) {
      print(player.getUsername() + " denied " + target.getServerInfo().getName());
    }
    return CompletableFuture.completedFuture(() -> connected);
  }

  void disconnected(StandInPlayer player) {
    players.remove(player.getUsername().toLowerCase(Locale.ROOT), player);
    events.fire(new DisconnectEvent(player));
  }

  void print(String line) {
    out.println(line);
  }

  static String text(Component component) {
    return MiniMessage.miniMessage().serialize(component);
  }

  @Override
  public ChannelRegistrar getChannelRegistrar() {
    return registrar;
  }

  @Override
  public Scheduler getScheduler() {
    return scheduler;
  }

  @Override
  public Optional<RegisteredServer> getServer(String name) {
    return Optional.ofNullable(servers.get(name.toLowerCase(Locale.ROOT)));
  }

  @Override
  public Optional<Player> getPlayer(UUID uuid) {
    return players.values().stream().filter(player -> player.getUniqueId().equals(uuid))
        .map(Player.class::cast).findFirst();
  }

  @Override
  public Optional<Player> getPlayer(String username) {
    return Optional.ofNullable(players.get(username.toLowerCase(Locale.ROOT)));
  }
}

// Stand-in for the Paper server: loads the plug-in named by plugin.yml's "main" as Paper does, gives
// it a data folder, calls onEnable, then turns input lines into player events and prints what the
// plug-in does to players. Lines:
//   join <name>                       a player joins
//   click <name> <button> [value...]  clicks button <button> (0 = yes, 1 = no) of the open dialog,
//                                     the values filling its inputs in order
//   move <name> <x> <y> <z>           moves in his world
//   chat <name> <text...>             chats
//   command <name> </text...>         runs a command
//   interact <name> | damage <name> | inventory <name>
//   quit <name>                       leaves
//   stop                              calls onDisable and ends
// Run: java -cp <classes and libraries> standin.server.StandinServer [data-folder]
// Tests: new StandinServer(folder, printStream), start(), handle(line) (runs the line and the tasks it
// queued on the server thread), then read what was printed.
package standin.server;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.ConfirmationType;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandinServer implements Server {
  private record ClickState(AtomicInteger usesLeft, Instant expiry) {
  }

  private final PrintStream out;
  private final Path dataFolder;
  private final ScheduledThreadPoolExecutor serverThread = new ScheduledThreadPoolExecutor(1, task -> {
    Thread thread = new Thread(task, "Server thread");
    thread.setDaemon(true);
    return thread;
  });
  private final StandinPluginManager pluginManager = new StandinPluginManager();
  private final StandinScheduler scheduler = new StandinScheduler(serverThread);
  private final StandinMessenger messenger = new StandinMessenger();
  private final StandinWorld world = new StandinWorld("world");
  private final Map<String, StandinPlayer> players = new ConcurrentHashMap<>();
  private final Map<DialogAction.CustomClickAction, ClickState> clickStates = new IdentityHashMap<>();
  private final AtomicInteger nextPort = new AtomicInteger(50000);
  private volatile Thread serverThreadRef;
  private JavaPlugin plugin;
  private boolean running;

  /** A null data folder means plugins/<name>, as Paper has it. */
  public StandinServer(Path dataFolder, PrintStream out) {
    this.dataFolder = dataFolder;
    this.out = out;
  }

  public static void main(String[] args) throws IOException {
    StandinServer server = new StandinServer(args.length > 0 ? Path.of(args[0]) : null, System.out);
    try {
      server.start();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null) {
      if (!server.handle(line)) {
        return;
      }
    }
    server.handle("stop");
  }

  /** Creates the plug-in from plugin.yml, gives it its data folder and enables it. */
  public void start() throws Exception {
    Map<String, Object> description;
    try (InputStream in = StandinServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
      if (in == null) {
        throw new IllegalStateException("No plugin.yml on the classpath");
      }
      description = new Yaml().load(in);
    }
    String name = String.valueOf(description.get("name"));
    String main = String.valueOf(description.get("main"));
    Path folder = dataFolder != null ? dataFolder : Path.of("plugins", name);
    Files.createDirectories(folder);
    Bukkit.setServer(this);
    callOnServerThread(() -> {
      serverThreadRef = Thread.currentThread();
      // The plug-in class is loaded from the application class path; Paper loads each plug-in
      // through a class loader of its own.
      Class<? extends JavaPlugin> mainClass = Class.forName(main).asSubclass(JavaPlugin.class);
      plugin = mainClass.getDeclaredConstructor().newInstance();
      plugin.init(this, folder.toFile(), Logger.getLogger(name));
      // onLoad is never called here, though Paper calls it before onEnable.
      plugin.onEnable();
      running = true;
      print("[enabled] " + name + " " + description.get("version") + " in " + folder);
      return null;
    });
    drain();
  }

  public JavaPlugin plugin() {
    return plugin;
  }

  public Player player(String name) {
    return players.get(name.toLowerCase(Locale.ROOT));
  }

  /** Runs one input line on the server thread, then the tasks it queued; false once stopped. */
  public boolean handle(String line) {
    String[] words = line.trim().split("\\s+");
    if (words[0].isEmpty() || words[0].startsWith("#")) {
      return true;
    }
    try {
      boolean goOn = callOnServerThread(() -> dispatch(words));
      if (!goOn) {
        serverThread.shutdown();
        serverThread.awaitTermination(5, TimeUnit.SECONDS);
        print("[stopped]");
        return false;
      }
      drain();
    } catch (Exception e) {
      print("[error] " + line + ": " + e);
    }
    return true;
  }

  private boolean dispatch(String[] words) {
    String command = words[0].toLowerCase(Locale.ROOT);
    if (command.equals("stop")) {
      if (running) {
        running = false;
        try {
          // Paper also cancels the plug-in's tasks and unregisters its listeners when it disables
          // the plug-in; here neither happens.
          plugin.onDisable();
        } catch (Throwable thrown) {
          plugin.getLogger().log(Level.SEVERE, "onDisable threw; the server stops all the same", thrown);
        }
        print("[disabled]");
        for (StandinPlayer player : List.copyOf(players.values())) {
          print("[kick] " + player.getName() + ": Server closed");
          player.setOffline();
        }
        players.clear();
      }
      return false;
    }
    if (words.length < 2) {
      throw new IllegalArgumentException("unknown line or no player name");
    }
    String name = words[1];
    if (command.equals("join")) {
      join(name);
      return true;
    }
    StandinPlayer player = players.get(name.toLowerCase(Locale.ROOT));
    if (player == null) {
      throw new IllegalArgumentException(name + " is not online");
    }
    String rest = String.join(" ", Arrays.asList(words).subList(2, words.length));
    switch (command) {
      case "click" -> click(player, Integer.parseInt(words[2]), Arrays.asList(words).subList(3, words.length));
      case "move" -> {
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
            Double.parseDouble(words[4]), from.getYaw(), from.getPitch());
        if (fire(new PlayerMoveEvent(player), "move", name)) {
          // The destination is parsed from the line and never read back from the event, so a
          // listener that changes it has no effect; in Bukkit the event's target is where the
          // player ends up.
          player.setLocation(to);
          print("[move] " + name + " -> " + describe(to));
        }
      }
      case "chat" -> {
        // Paper fires AsyncChatEvent off the main thread, while here it runs on the server thread,
        // and the printed text ignores any change a listener makes to the message.
        if (fire(new AsyncChatEvent(player), "chat", name)) {
          print("[chat] <" + name + "> " + rest);
        }
      }
      case "command" -> {
        String commandLine = rest.startsWith("/") ? rest : "/" + rest;
        // The command is only printed and never run, and any change a listener makes to the
        // message is ignored; Bukkit goes on to dispatch the message as the event leaves it.
        if (fire(new PlayerCommandPreprocessEvent(player), "command", name)) {
          print("[command] " + name + " " + commandLine);
        }
      }
      case "interact" -> {
        if (fire(new PlayerInteractEvent(player), "interact", name)) {
          print("[interact] " + name);
        }
      }
      case "damage" -> {
        if (fire(new EntityDamageEvent(player), "damage", name)) {
          print("[damage] " + name);
        }
      }
      case "inventory" -> {
        if (fire(new InventoryOpenEvent(player), "inventory", name)) {
          print("[inventory] " + name);
        }
      }
      case "quit" -> disconnect(player);
      default -> throw new IllegalArgumentException("unknown line");
    }
    return true;
  }

  private void join(String name) {
    String key = name.toLowerCase(Locale.ROOT);
    if (players.containsKey(key)) {
      throw new IllegalArgumentException(name + " is already online");
    }
    StandinPlayer player = new StandinPlayer(this, name, nextPort.getAndIncrement(), new Location(world, 0, 64, 0, 0, 0));
    players.put(key, player);
    print("[join] " + name + " " + player.getUniqueId());
    pluginManager.callEvent(new PlayerJoinEvent(player));
  }

  void disconnect(StandinPlayer player) {
    onServerThread(() -> {
      if (!player.isOnline()) {
        return;
      }
      pluginManager.callEvent(new PlayerQuitEvent(player));
      player.setOffline();
      players.remove(player.getName().toLowerCase(Locale.ROOT), player);
      print("[quit] " + player.getName());
    });
  }

  /** Fires a cancellable event; prints and returns false when a listener cancelled it. */
  private boolean fire(Event event, String what, String name) {
    pluginManager.callEvent(event);
    if (((Cancellable) event).isCancelled()) {
      print("[cancelled] " + what + " " + name);
      return false;
    }
    return true;
  }

  private void click(StandinPlayer player, int index, List<String> values) {
    Dialog dialog = player.openDialog();
    if (dialog == null) {
      throw new IllegalStateException(player.getName() + " has no dialog open");
    }
    ActionButton button = buttons(dialog).get(index);
    Map<String, String> texts = new HashMap<>();
    List<DialogInput> inputs = dialog.base().inputs();
    for (int i = 0; i < inputs.size(); i++) {
      DialogInput input = inputs.get(i);
      String initial = input instanceof TextDialogInput text ? text.initial() : "";
      texts.put(input.key(), i < values.size() ? values.get(i) : initial);
    }
    print("[click] " + player.getName() + " " + render(button.label()));
    if (dialog.base().afterAction() == DialogBase.DialogAfterAction.CLOSE) {
      player.closeDialog();
    }
    if (button.action() instanceof DialogAction.CustomClickAction action) {
      ClickState state;
      synchronized (clickStates) {
        state = clickStates.get(action);
      }
      if (state == null || Instant.now().isAfter(state.expiry())
          || (state.usesLeft().get() != ClickCallback.UNLIMITED_USES && state.usesLeft().getAndDecrement() <= 0)) {
        print("[click-expired] " + player.getName());
        return;
      }
      action.callback().accept(texts::get, player);
    }
  }

  private static List<ActionButton> buttons(Dialog dialog) {
    if (dialog.type() instanceof ConfirmationType confirmation) {
      return List.of(confirmation.yesButton(), confirmation.noButton());
    }
    return List.of();
  }

  void registerDialogActions(Dialog dialog) {
    for (ActionButton button : buttons(dialog)) {
      if (button.action() instanceof DialogAction.CustomClickAction action) {
        synchronized (clickStates) {
          clickStates.computeIfAbsent(action, ignored -> new ClickState(
              new AtomicInteger(action.options().uses()), Instant.now().plus(action.options().lifetime())));
        }
      }
    }
  }

  void print(String line) {
    out.println(line);
  }

  /** Runs the task now when called on the server thread, else queues it there. */
  void onServerThread(Runnable task) {
    if (Thread.currentThread() == serverThreadRef) {
      task.run();
    } else {
      serverThread.execute(task);
    }
  }

  private <T> T callOnServerThread(Callable<T> task) throws Exception {
    try {
      return serverThread.submit(task).get();
    } catch (ExecutionException e) {
      throw e.getCause() instanceof Exception cause ? cause : e;
    }
  }

  /** Waits until no task that is due is left on the server thread. */
  private void drain() throws Exception {
    do {
      callOnServerThread(() -> null);
    } while (serverThread.getQueue().stream().anyMatch(task -> ((Delayed) task).getDelay(TimeUnit.NANOSECONDS) <= 0));
  }

  static String render(Component component) {
    return MiniMessage.miniMessage().serialize(component);
  }

  static String describe(Location location) {
    return (location.getWorld() == null ? "?" : location.getWorld().getName()) + " " + location.getX() + " "
        + location.getY() + " " + location.getZ();
  }

  static String describe(Dialog dialog) {
    List<String> body = new ArrayList<>();
    dialog.base().body().forEach(element -> body.add(
        element instanceof io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody plain
            ? render(plain.contents()) : element.toString()));
    List<String> inputs = new ArrayList<>();
    dialog.base().inputs().forEach(input -> inputs.add(
        input instanceof TextDialogInput text ? render(text.label()) : input.key()));
    List<String> buttons = new ArrayList<>();
    List<ActionButton> all = buttons(dialog);
    for (int i = 0; i < all.size(); i++) {
      buttons.add(i + "=" + render(all.get(i).label()));
    }
    return render(dialog.base().title()) + " | body: " + String.join(" / ", body) + " | inputs: "
        + String.join(", ", inputs) + " | buttons: " + String.join(" ", buttons);
  }

  @Override
  public PluginManager getPluginManager() {
    return pluginManager;
  }

  @Override
  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  @Override
  public StandinMessenger getMessenger() {
    return messenger;
  }

  @Override
  public Collection<? extends Player> getOnlinePlayers() {
    // Paper returns a live, unmodifiable view of the online players; this is a snapshot that does
    // not follow later joins or quits.
    return List.copyOf(players.values());
  }

  @Override
  public World getWorld(String name) {
    // The name must match exactly here, whereas Paper's lookup by name ignores case.
    return world.getName().equals(name) ? world : null;
  }
}

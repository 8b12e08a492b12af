// Stand-in for the Paper server: registers @EventHandler methods and fires events to them by type.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

final class StandinPluginManager implements PluginManager {
  private record Handler(Class<? extends Event> type, Listener listener, Method method, Plugin plugin) {
  }

  private final List<Handler> handlers = new CopyOnWriteArrayList<>();

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
    methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
    for (Method method : methods) {
      if (method.getAnnotation(EventHandler.class) == null || method.isBridge() || method.isSynthetic()) {
        continue;
      }
      Class<?>[] parameters = method.getParameterTypes();
      if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
        plugin.getLogger().severe("Attempted to register an invalid EventHandler method signature \"" + method
            + "\" in " + listener.getClass());
        continue;
      }
      method.setAccessible(true);
      handlers.add(new Handler(parameters[0].asSubclass(Event.class), listener, method, plugin));
    }
  }

  @Override
  public void callEvent(Event event) {
    for (Handler handler : handlers) {
      if (!handler.type().isInstance(event)) {
        continue;
      }
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (InvocationTargetException e) {
        handler.plugin().getLogger().log(Level.SEVERE,
            "Could not pass event " + event.getClass().getSimpleName() + " to the plugin", e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}

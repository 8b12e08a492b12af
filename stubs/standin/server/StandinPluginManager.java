// Stand-in for the Paper server: registers @EventHandler methods and fires events to them by type.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

final class StandinPluginManager implements PluginManager {
  private record Handler(Class<?> type, Listener listener, Method method, Plugin plugin) {
  }

  private final List<Handler> handlers = new CopyOnWriteArrayList<>();

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    // Priority and ignoreCancelled are ignored here, so handlers run in registration order even on
    // cancelled events; Bukkit orders handlers by priority and honours ignoreCancelled.
    for (Method method : listener.getClass().getDeclaredMethods()) {
      if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
        method.setAccessible(true);
        handlers.add(new Handler(method.getParameterTypes()[0], listener, method, plugin));
      }
    }
  }

  void callEvent(Event event) {
    for (Handler handler : handlers) {
      if (!handler.type().isInstance(event)) {
        continue;
      }
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (InvocationTargetException e) {
        handler.plugin().getLogger().log(Level.SEVERE,
            handler.method().getName() + " threw on " + event.getClass().getSimpleName(), e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}

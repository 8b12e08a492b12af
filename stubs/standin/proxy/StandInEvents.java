// Stand-in for the Velocity proxy's event manager: calls each @Subscribe method whose parameter type fits the event.
package standin.proxy;

import com.velocitypowered.api.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class StandInEvents {
  private static final Logger LOGGER = LoggerFactory.getLogger("standin-proxy");
  private final List<Handler> handlers = new CopyOnWriteArrayList<>();

  void register(Object plugin, Object listener) {
    for (Class<?> type = listener.getClass(); type != Object.class; type = type.getSuperclass()) {
      for (Method method : type.getDeclaredMethods()) {
        if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1) {
          method.setAccessible(true);
          handlers.add(new Handler(listener, method));
        }
      }
    }
  }

  /** Runs every handler for the event on the calling thread; as the proxy does, a failing handler is logged. */
  <E> E fire(E event) {
    // Handlers run in registration order; the Subscribe order setting is ignored, unlike Velocity.
    for (Handler handler : handlers) {
      if (handler.method().getParameterTypes()[0].isInstance(event)) {
        try {
          handler.method().invoke(handler.listener(), event);
        } catch (InvocationTargetException failure) {
          LOGGER.error("{} failed on {}", handler.method(), event.getClass().getSimpleName(), failure.getCause());
        } catch (IllegalAccessException failure) {
          throw new IllegalStateException(failure);
        }
      }
    }
    return event;
  }

  private record Handler(Object listener, Method method) {
  }
}

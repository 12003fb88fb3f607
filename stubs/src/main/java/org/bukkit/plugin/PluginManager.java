// Stand-in for the Folia/Paper server API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    /** Handler methods with their listeners, in priority order */
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(method, listener));
            }
        }
        handlers.sort(Comparator.comparing(entry -> entry.getKey().getAnnotation(EventHandler.class).priority()));
    }

    /** Calls each handler that takes this event, skipping those that ignore it once cancelled */
    public void callEvent(Object event) {
        for (Map.Entry<Method, Listener> entry : handlers) {
            Method method = entry.getKey();
            if (!method.getParameterTypes()[0].isInstance(event)
                    || method.getAnnotation(EventHandler.class).ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                method.invoke(entry.getValue(), event);
            } catch (ReflectiveOperationException e) {
                // A failing handler ends the call with an exception here, while Bukkit logs the
                // error and goes on to the next handler.
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * A process-wide publish and subscribe hub: listeners register per EventType, and post calls each
 * one in registration order on the poster's thread.
 */
package app.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final EventBus instance = new EventBus();

    private final Map<EventType, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(EventListener listener, EventType type) {
        // Each type gets a copy-on-write list, so a listener added during a post does not see that
        // event; the contains check keeps one entry per listener.
        List<EventListener> list = listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void post(EventType type, Object data) {
        List<EventListener> list = listeners.get(type);
        if (list == null) return;
        for (EventListener listener : list) {
            listener.onEvent(type, data);
        }
    }
}

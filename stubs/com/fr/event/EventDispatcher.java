// Stand-in for the platform's in-process event bus: listeners of an event are called in the firing thread, in the order they were added; a failing listener is logged and the others still run.
package com.fr.event;

import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's in-process event bus: listeners of an event are called in the
 * firing thread, in the order they were added; a failing listener is logged and the others still
 * run.
 */
public class EventDispatcher {

    private static final Map<Event, List<Listener>> LISTENERS = new ConcurrentHashMap<Event, List<Listener>>();

    /**
     * Adds the listener to the event once: adding it again changes nothing.
     */
    public static <T> void listen(Event<T> event, Listener<T> listener) {
        List<Listener> listeners = LISTENERS.get(event);
        if (listeners == null) {
            LISTENERS.putIfAbsent(event, new CopyOnWriteArrayList<Listener>());
            listeners = LISTENERS.get(event);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void stopListen(Listener listener) {
        for (List<Listener> listeners : LISTENERS.values()) {
            listeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void fire(Event<T> event, T param) {
        List<Listener> listeners = LISTENERS.get(event);
        if (listeners == null) {
            return;
        }
        for (Listener listener : listeners) {
            try {
                listener.on(event, param);
            } catch (RuntimeException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}

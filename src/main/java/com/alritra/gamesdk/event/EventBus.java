/*
 * A process-wide topic registry: subscribe stores one handler per topic in a concurrent map, and
 * publish looks that handler up and calls it synchronously.
 */
package com.alritra.gamesdk.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Topics between the SDK and its plug-ins. Each topic has one handler: subscribing again replaces
 * it. publish calls the handler on the publishing thread; a topic without one is only logged.
 */
public class EventBus {
    private static final Map<String, EventHandler<?>> sHandlers = new ConcurrentHashMap<>();

    public static <T> void subscribe(String topic, EventHandler<T> handler) {
        sHandlers.put(topic, handler);
    }

    @SuppressWarnings("unchecked")
    public static void publish(String topic, Object data) {
        // The cast is unchecked: data must match the handler's type, or call fails with a
        // ClassCastException.
        EventHandler<Object> handler = (EventHandler<Object>) sHandlers.get(topic);
        if (handler == null) {
            SDKLog.d("EventBus, no handler for " + topic);
            return;
        }
        handler.call(data);
    }
}

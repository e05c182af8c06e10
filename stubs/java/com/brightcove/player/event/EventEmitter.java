/*
 * Stand-in for the Brightcove player SDK's event emitter (not served): listeners by event type,
 * called in the order they were added, on the thread that emits; request() emits an event whose
 * answer (respond) goes to the requester's listener.
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {

    private final Map<String, List<EventListener>> listeners = new HashMap<>();
    private final Map<Event, EventListener> responders = new IdentityHashMap<>();

    public int on(String eventType, EventListener listener) {
        List<EventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
        return list.size();
    }

    public void emit(String eventType) {
        emit(eventType, null);
    }

    public void emit(String eventType, Map<String, Object> properties) {
        dispatch(new Event(eventType, properties));
    }

    public void request(String eventType, EventListener responseListener) {
        Event event = new Event(eventType, null);
        responders.put(event, responseListener);
        dispatch(event);
    }

    public void respond(Event event) {
        EventListener responder = responders.remove(event);
        if (responder != null) {
            responder.processEvent(event);
        }
    }

    private void dispatch(Event event) {
        List<EventListener> list = listeners.get(event.getType());
        if (list != null) {
            for (EventListener listener : new ArrayList<>(list)) {
                listener.processEvent(event);
            }
        }
    }
}

/*
 * Stand-in for the Brightcove player SDK's event (not served): a type and a mutable property map,
 * with the property keys the app reads.
 */
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public static final String CUE_POINT = "cue_point";
    public static final String SOURCE = "source";
    public static final String VIDEO = "video";

    public final Map<String, Object> properties;
    private final String type;

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
    }

    public String getType() {
        return type;
    }
}

/*
 * Stand-in for the Brightcove player SDK's video (not served): id, duration and its sources grouped
 * by delivery type (the map is the video's own, so removing a type from it changes the video).
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.Map;
import java.util.Set;

public class Video {

    private final String id;
    private final int duration;
    private final Map<DeliveryType, Set<Source>> sourceCollections;

    public Video(String id, int durationMs, Map<DeliveryType, Set<Source>> sourceCollections) {
        this.id = id;
        this.duration = durationMs;
        this.sourceCollections = sourceCollections;
    }

    public String getId() {
        return id;
    }

    /** In milliseconds. */
    public int getDuration() {
        return duration;
    }

    public Map<DeliveryType, Set<Source>> getSourceCollections() {
        return sourceCollections;
    }
}

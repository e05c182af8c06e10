/*
 * Stand-in for the Brightcove player SDK's cue point (not served): where in the video it falls, and its
 * type (e.g. "ad"); the properties the app passes are not used here.
 */
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint {

    public enum PositionType {
        BEFORE,
        POINT_IN_TIME,
        AFTER
    }

    private final PositionType positionType;
    private final String type;

    public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
        this.positionType = positionType;
        this.type = type;
    }

    public PositionType getPositionType() {
        return positionType;
    }

    public String getType() {
        return type;
    }
}

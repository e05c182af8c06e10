/*
 * Stand-in for the Brightcove player SDK's event type names (not served): the ones the app and the
 * other stand-ins emit or listen to.
 */
package com.brightcove.player.event;

public final class EventType {

    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String SET_CUE_POINT = "setCuePoint";
    public static final String PLAY = "play";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String EXIT_FULL_SCREEN = "exitFullScreen";

    private EventType() {
    }
}

/*
 * Stand-in for the Brightcove player SDK's delivery types (not served): how a source is streamed.
 */
package com.brightcove.player.media;

public enum DeliveryType {
    HLS,
    DASH,
    MP4
}

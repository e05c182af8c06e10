/*
 * Stand-in for the Brightcove IMA plugin's event property names (not served).
 */
package com.brightcove.ima;

public final class GoogleIMAEvent {

    /** A List of com.google.ads.interactivemedia.v3.api.AdsRequest. */
    public static final String ADS_REQUESTS = "adsRequests";

    private GoogleIMAEvent() {
    }
}

/*
 * Stand-in for the Brightcove IMA plugin's event type names (not served).
 */
package com.brightcove.ima;

public final class GoogleIMAEventType {

    /** Asked of the app, which answers with GoogleIMAEvent.ADS_REQUESTS. */
    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
    /** Carries the AdsManager under the property "adsManager". */
    public static final String ADS_MANAGER_LOADED = "adsManagerLoaded";

    private GoogleIMAEventType() {
    }
}

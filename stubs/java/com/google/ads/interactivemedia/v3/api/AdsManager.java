/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3): the served interactivemedia jars
 * (3.22.0 and later) no longer have AdsRequest.setAdDisplayContainer, which the article screen calls, so
 * these few types replace them, with only the members called. The ad itself is handled by the IMA
 * plugin stand-in (com.brightcove.ima.GoogleIMAComponent).
 * The loaded ads: the times of their ad breaks (seconds from the start; -1 for after the content).
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public class AdsManager {

    private final List<Float> adCuePoints;

    public AdsManager(List<Float> adCuePoints) {
        this.adCuePoints = adCuePoints;
    }

    public List<Float> getAdCuePoints() {
        return adCuePoints;
    }
}

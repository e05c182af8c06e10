/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3): the served interactivemedia jars
 * (3.22.0 and later) no longer have AdsRequest.setAdDisplayContainer, which the article screen calls, so
 * these few types replace them, with only the members called. The ad itself is handled by the IMA
 * plugin stand-in (com.brightcove.ima.GoogleIMAComponent).
 * One ad request: the ad tag URL and where its ads are shown.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {

    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }
}

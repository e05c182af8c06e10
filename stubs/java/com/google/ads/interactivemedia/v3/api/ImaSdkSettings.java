/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3): the served interactivemedia jars
 * (3.22.0 and later) no longer have AdsRequest.setAdDisplayContainer, which the article screen calls, so
 * these few types replace them, with only the members called. The ad itself is handled by the IMA
 * plugin stand-in (com.brightcove.ima.GoogleIMAComponent).
 * The settings: the language of the ad UI.
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private String language = "en";

    public void setLanguage(String language) {
        this.language = language;
    }
}

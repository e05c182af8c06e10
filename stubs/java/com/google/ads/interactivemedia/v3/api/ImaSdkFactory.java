/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3): the served interactivemedia jars
 * (3.22.0 and later) no longer have AdsRequest.setAdDisplayContainer, which the article screen calls, so
 * these few types replace them, with only the members called. The ad itself is handled by the IMA
 * plugin stand-in (com.brightcove.ima.GoogleIMAComponent).
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }
}

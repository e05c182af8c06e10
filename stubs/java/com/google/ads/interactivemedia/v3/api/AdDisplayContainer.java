/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3): the served interactivemedia jars
 * (3.22.0 and later) no longer have AdsRequest.setAdDisplayContainer, which the article screen calls, so
 * these few types replace them, with only the members called. The ad itself is handled by the IMA
 * plugin stand-in (com.brightcove.ima.GoogleIMAComponent).
 * Where ads are shown: the ad player and the view that holds it.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

    private VideoAdPlayer player;
    private ViewGroup adContainer;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}

/*
 * Stand-in for the Brightcove IMA plugin (not served), in place of the ad service it drives: on a
 * pre-roll "ad" cue point (SET_CUE_POINT, position BEFORE) it asks the app for its ad requests
 * (ADS_REQUEST_FOR_VIDEO, answered with GoogleIMAEvent.ADS_REQUESTS), reads the first request's ad
 * tag from the ad server, and reports ADS_MANAGER_LOADED with an AdsManager whose ad cue points
 * (seconds) are the response's ad breaks (VMAP timeOffset: start 0, end -1, hh:mm:ss[.mmm]; a plain
 * VAST with an ad is one pre-roll at 0); then the content plays. No ad media is played. An empty
 * tag or a failed read plays the content without ads.
 */
package com.brightcove.ima;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIMAComponent {

    private final BaseVideoView videoView;
    private final EventEmitter eventEmitter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
    };

    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter eventEmitter, boolean useAdRules,
                              ImaSdkSettings imaSdkSettings) {
        this.videoView = videoView;
        this.eventEmitter = eventEmitter;
        eventEmitter.on(EventType.SET_CUE_POINT, event -> {
            CuePoint cuePoint = (CuePoint) event.properties.get(Event.CUE_POINT);
            if (cuePoint.getPositionType() == CuePoint.PositionType.BEFORE && "ad".equals(cuePoint.getType())) {
                eventEmitter.request(GoogleIMAEventType.ADS_REQUEST_FOR_VIDEO, this::loadAds);
            }
        });
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    private void loadAds(Event response) {
        List<?> requests = (List<?>) response.properties.get(GoogleIMAEvent.ADS_REQUESTS);
        String adTag = requests == null || requests.isEmpty() ? "" : ((AdsRequest) requests.get(0)).getAdTagUrl();
        if (adTag == null || adTag.isEmpty()) {
            videoView.start();
            return;
        }
        new Thread(() -> {
            List<Float> cuePoints = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(adTag).openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        cuePoints = adBreaks(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception e) {
                cuePoints = null;
            }
            List<Float> loaded = cuePoints;
            mainHandler.post(() -> {
                if (loaded != null) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("adsManager", new AdsManager(loaded));
                    eventEmitter.emit(GoogleIMAEventType.ADS_MANAGER_LOADED, properties);
                }
                videoView.start();
            });
        }).start();
    }

    private static List<Float> adBreaks(String xml) throws Exception {
        List<Float> cuePoints = new ArrayList<>();
        boolean hasAd = false;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.endsWith("AdBreak")) {
                String offset = parser.getAttributeValue(null, "timeOffset");
                if ("start".equals(offset)) {
                    cuePoints.add(0f);
                } else if ("end".equals(offset)) {
                    cuePoints.add(-1f);
                } else {
                    String[] hms = offset.split(":");
                    cuePoints.add(Integer.parseInt(hms[0]) * 3600f + Integer.parseInt(hms[1]) * 60f + Float.parseFloat(hms[2]));
                }
            } else if (name.equals("Ad")) {
                hasAd = true;
            }
        }
        if (cuePoints.isEmpty() && hasAd) {
            cuePoints.add(0f);
        }
        return cuePoints;
    }
}

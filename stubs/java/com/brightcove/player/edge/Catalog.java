/*
 * Stand-in for the Brightcove player SDK's catalog (not served): looks a video up by id at the
 * catalog host (https://catalog.example/playback/v1/accounts/{account}/videos/{id}, the policy key
 * in the Accept header, as the playback API takes it) and builds the Video with its sources by
 * delivery type (HLS for type application/x-mpegURL, DASH for application/dash+xml, MP4 for
 * container MP4). The answer reaches the listener on the main thread.
 */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Catalog {

    /**
     * A fixed host: the real SDK's Catalog asks Brightcove's own Playback API host, while this
     * stub's lookups reach only whatever answers for this host.
     */
    private static final String BASE_URL = "https://catalog.example/playback/v1/accounts/";

    private final String account;
    private final String policy;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        this.account = account;
        this.policy = policy;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + account + "/videos/" + videoId).openConnection();
                connection.setRequestProperty("Accept", "application/json;pk=" + policy);
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    mainHandler.post(() -> listener.onError("video " + videoId + ": HTTP " + status));
                    return;
                }
                String json;
                try (InputStream in = connection.getInputStream()) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Video video = toVideo(new JSONObject(json));
                mainHandler.post(() -> listener.onVideo(video));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError(e.toString()));
            }
        }).start();
    }

    private static Video toVideo(JSONObject json) throws Exception {
        Map<DeliveryType, Set<Source>> sourceCollections = new EnumMap<>(DeliveryType.class);
        JSONArray sources = json.getJSONArray("sources");
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            DeliveryType type;
            if ("application/x-mpegURL".equals(source.optString("type"))) {
                type = DeliveryType.HLS;
            } else if ("application/dash+xml".equals(source.optString("type"))) {
                type = DeliveryType.DASH;
            } else if ("MP4".equals(source.optString("container"))) {
                type = DeliveryType.MP4;
            } else {
                continue;
            }
            if (!sourceCollections.containsKey(type)) {
                sourceCollections.put(type, new LinkedHashSet<>());
            }
            sourceCollections.get(type).add(new Source(source.getString("src"), type));
        }
        return new Video(json.getString("id"), json.optInt("duration"), sourceCollections);
    }
}

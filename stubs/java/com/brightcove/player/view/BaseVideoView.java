/*
 * Stand-in for the Brightcove player SDK's video view (not served): a plain frame that holds the
 * media controller, keeps its own event emitter, takes videos (the first one added becomes the
 * current video, later ones are queued and not played here and its first source is set, DID_SET_SOURCE) and reports play (PLAY). It renders
 * nothing.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseVideoView extends FrameLayout {

    private final EventEmitter eventEmitter = new EventEmitter();
    private BrightcoveMediaController mediaController;
    private Video currentVideo;
    private boolean playing;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        if (this.mediaController != null) {
            removeView(this.mediaController.getBrightcoveSeekBar());
        }
        this.mediaController = mediaController;
        addView(mediaController.getBrightcoveSeekBar(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void add(Video video) {
        if (currentVideo != null) {
            return;
        }
        currentVideo = video;
        for (Set<Source> sources : video.getSourceCollections().values()) {
            if (!sources.isEmpty()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put(Event.VIDEO, video);
                properties.put(Event.SOURCE, sources.iterator().next());
                eventEmitter.emit(EventType.DID_SET_SOURCE, properties);
                return;
            }
        }
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public void start() {
        playing = true;
        eventEmitter.emit(EventType.PLAY);
    }

    public boolean isPlaying() {
        return playing;
    }
}

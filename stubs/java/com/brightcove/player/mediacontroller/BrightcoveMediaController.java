/*
 * Stand-in for the Brightcove player SDK's media controller (not served): owns the seek bar, whose
 * maximum becomes the duration of the video the view sets, and adds listeners to the video view's
 * event emitter.
 */
package com.brightcove.player.mediacontroller;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {

    private final BaseVideoView videoView;
    private final BrightcoveSeekBar seekBar;

    public BrightcoveMediaController(BaseVideoView videoView) {
        this.videoView = videoView;
        seekBar = new BrightcoveSeekBar(videoView.getContext());
        addListener(EventType.DID_SET_SOURCE,
                event -> seekBar.setMax(((Video) event.properties.get(Event.VIDEO)).getDuration()));
    }

    public int addListener(String eventType, EventListener listener) {
        return videoView.getEventEmitter().on(eventType, listener);
    }

    public BrightcoveSeekBar getBrightcoveSeekBar() {
        return seekBar;
    }
}

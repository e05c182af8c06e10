/*
 * Stand-in for the Brightcove player SDK's catalog callback (not served): the video found, or why not.
 */
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public interface VideoListener {

    void onVideo(Video video);

    void onError(String error);
}

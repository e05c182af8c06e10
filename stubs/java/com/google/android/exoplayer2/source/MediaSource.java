/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.source.MediaSource.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Stand-in only: fetches the media (called off the main thread) and returns its duration in
     * milliseconds, or C.TIME_UNSET when it has none, as a live stream.
     */
    long load() throws IOException;
}

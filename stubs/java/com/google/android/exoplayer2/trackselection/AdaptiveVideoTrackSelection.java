/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection: only
 * its Factory is made by the code.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveVideoTrackSelection {

    private AdaptiveVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}

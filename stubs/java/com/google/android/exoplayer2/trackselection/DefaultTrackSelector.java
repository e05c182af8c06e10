/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.trackselection.DefaultTrackSelector.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    /**
     * Ignores the factory; ExoPlayer uses it for adaptive selection.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}

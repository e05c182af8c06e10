/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.trackselection.TrackSelection: the stand-in plays
 * one track, so there is nothing to select.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}

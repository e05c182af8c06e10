/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.ExoPlayerFactory: makes the stand-in player;
 * track selection and load control have nothing to choose in it.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}

/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.ExoPlaybackException: the error a listener gets
 * when the media can't be loaded.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

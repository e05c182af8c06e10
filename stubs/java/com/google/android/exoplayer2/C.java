/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.C: only the constant the player and
 * its stand-ins use.
 */
package com.google.android.exoplayer2;

public final class C {

    /** An unknown time or duration, as a live stream's. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}

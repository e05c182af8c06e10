/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.Timeline (a type in the listener's signature only).
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}

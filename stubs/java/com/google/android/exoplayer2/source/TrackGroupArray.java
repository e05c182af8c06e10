/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.source.TrackGroupArray (a type in the listener's
 * signature only).
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.trackselection.TrackSelectionArray (a type in the
 * listener's signature only).
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

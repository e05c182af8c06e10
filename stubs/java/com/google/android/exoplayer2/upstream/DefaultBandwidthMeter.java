/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (nothing is measured).
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}

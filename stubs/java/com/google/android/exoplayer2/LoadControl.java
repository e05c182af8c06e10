/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.LoadControl (buffering policy; the stand-in has none).
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}

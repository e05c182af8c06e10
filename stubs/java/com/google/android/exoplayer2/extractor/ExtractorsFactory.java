/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.extractor.ExtractorsFactory: in the stand-in,
 * ExtractorMediaSource reads the MP4 header itself.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

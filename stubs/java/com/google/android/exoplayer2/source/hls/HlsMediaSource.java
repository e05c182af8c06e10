/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.source.hls.HlsMediaSource: reads an HLS media
 * playlist; its duration is the sum of the #EXTINF segment lengths when it ends with
 * #EXT-X-ENDLIST, unknown for a live playlist.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    /** The event handler and listener are not used by the stand-in. */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler, Object eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long load() throws IOException {
        double seconds = 0;
        boolean ended = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                dataSourceFactory.createDataSource().open(manifestUri), StandardCharsets.UTF_8))) {
            if (!"#EXTM3U".equals(String.valueOf(reader.readLine()).trim())) {
                throw new IOException("not an HLS playlist: " + manifestUri);
            }
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("bad #EXTINF in " + manifestUri, e);
        }
        return ended ? Math.round(seconds * 1000) : C.TIME_UNSET;
    }
}

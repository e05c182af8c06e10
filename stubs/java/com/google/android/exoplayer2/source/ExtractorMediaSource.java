/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.source.ExtractorMediaSource: fetches an MP4 file
 * and takes its duration from the movie header (moov/mvhd: duration / timescale).
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /** The extractors factory, event handler and listener are not used by the stand-in. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long load() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Buffers the whole file in memory before parsing, unlike ExoPlayer, which loads media in
        // chunks as it plays.
        try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        byte[] data = bytes.toByteArray();
        return durationMs(ByteBuffer.wrap(data), 0, data.length);
    }

    /** Walks the boxes in [from, to): into moov, and reads mvhd (version 0 or 1). */
    private long durationMs(ByteBuffer box, int from, int to) throws IOException {
        // Only MP4 boxes are read here; ExoPlayer's default extractors also handle other
        // containers such as WebM, MP3 or MPEG-TS.
        for (int at = from; at + 8 <= to; ) {
            long size = box.getInt(at) & 0xFFFFFFFFL;
            String type = new String(box.array(), at + 4, 4, StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1 && at + 16 <= to) {
                size = box.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < header || at + size > to) {
                break;
            }
            if (type.equals("moov")) {
                return durationMs(box, at + header, (int) (at + size));
            }
            if (type.equals("mvhd")) {
                int body = at + header + 4;
                boolean v1 = box.get(at + header) == 1;
                long timescale = box.getInt(body + (v1 ? 16 : 8)) & 0xFFFFFFFFL;
                long duration = v1 ? box.getLong(body + 20) : box.getInt(body + 12) & 0xFFFFFFFFL;
                if (timescale == 0) {
                    break;
                }
                return duration * 1000 / timescale;
            }
            at += size;
        }
        throw new IOException("no MP4 movie header in " + uri);
    }
}

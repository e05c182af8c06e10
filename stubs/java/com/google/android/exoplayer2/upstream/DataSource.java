/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.upstream.DataSource: here a source opens a URI
 * and hands back its whole body as a stream.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}

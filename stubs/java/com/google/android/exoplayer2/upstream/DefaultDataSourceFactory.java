/*
 * Stand-in for ExoPlayer r2.1's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory: HTTP(S)
 * sources that send the given user agent; an answer other than 2xx is an IOException.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    /**
     * Context and bandwidth meter are ignored; ExoPlayer uses them to open file, asset and content
     * URIs and to report transfers.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                // an https URL opens an HttpsURLConnection
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    connection.disconnect();
                    throw new IOException("Response code: " + code + " for " + uri);
                }
                return connection.getInputStream();
            }
        };
    }
}

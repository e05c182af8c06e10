/*
 * Builds an SSLRequestFactory bound to an Android Context and runs init on construction and again
 * on each rebind.
 */
package jp.co.syvovio.news24.remote;

import android.content.Context;

public final class SSLRequestFactory_ extends SSLRequestFactory
{

    private Context context_;

    private SSLRequestFactory_(Context context)
    {
        context_ = context;
        init_();
    }

    public static SSLRequestFactory_ getInstance_(Context context)
    {
        return new SSLRequestFactory_(context);
    }

    private void init_()
    {
        init();
    }

    /**
     * Replaces the stored context and runs init again.
     */
    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }
}

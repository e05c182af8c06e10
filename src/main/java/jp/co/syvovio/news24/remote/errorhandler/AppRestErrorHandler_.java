package jp.co.syvovio.news24.remote.errorhandler;

import android.content.Context;

public final class AppRestErrorHandler_ extends AppRestErrorHandler
{

    private Context context_;

    private AppRestErrorHandler_(Context context)
    {
        context_ = context;
        init_();
    }

    /**
     * Builds a new instance on every call. Nothing is cached or shared.
     */
    public static AppRestErrorHandler_ getInstance_(Context context)
    {
        return new AppRestErrorHandler_(context);
    }

    private void init_()
    {
    }

    /**
     * Swaps the context and runs the injection again on this same instance.
     */
    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }
}

/*
 * Sends analytics "track" and "beacon" GET requests to the takeoff host stored in Logica, passing
 * the caller's map as query parameters. Both methods first check that a host name is set. If it is
 * not, they send nothing and return null, so callers must handle a null Call. The base URL is
 * rebuilt on every call from the current SSL flag and host, while one OkHttp client is shared.
 */
package jp.melrovio.n24.api;

import android.text.TextUtils;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

/**
 *
 *
 * LogicaTrackerApiのラッパ
 *
 */

public class LogicaTrackerApi {

    private static OkHttpClient sOkHttpClient = null;

    /**
     * trackを送信する。ホスト名が未設定の場合は送信せずnullを返す。
     * @param params Map
     * @param listener Listener
     * @return Call
     */
    public static Call<JsonElement> logTrack(HashMap<String, String> params, Callback<JsonElement> listener) {
        // Stays null when the host is unset. In that case the listener is never called.
        Call<JsonElement> call = null;
        if (!TextUtils.isEmpty(Logica.getTakeOffAnalyticsWithHostName())) {
            LogApi logApi = getRetrofit().create(LogApi.class);
            call = logApi.track(params);
            call.enqueue(listener);
        }
        return call;
    }

    /**
     * beaconを送信する。ホスト名が未設定の場合は送信せずnullを返す。
     * @param params Map
     * @param listener Listener
     * @return Call
     */
    public static Call<JsonElement> logBeacon(HashMap<String, String> params, Callback<JsonElement> listener) {
        Call<JsonElement> call = null;
        if (!TextUtils.isEmpty(Logica.getTakeOffAnalyticsWithHostName())) {
            LogApi logApi = getRetrofit().create(LogApi.class);
            call = logApi.beacon(params);
            call.enqueue(listener);
        }
        return call;
    }

    private static Retrofit getRetrofit() {

        if (sOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (Logica.getDebugMode()) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }
            // No timeouts are set here, so OkHttp's defaults apply, unlike the 10-second limits in
            // the other wrappers.
            sOkHttpClient = builder.build();
        }

        String uri = ((Logica.getTakeOffAnalyticsUseSsl()) ? "https://" : "http://");
        uri += Logica.getTakeOffAnalyticsWithHostName();

        return new Retrofit.Builder()
                .baseUrl(uri)
                .addConverterFactory(GsonConverterFactory.create())
                .client(sOkHttpClient)
                .build();
    }

    /////////////
    // Interface
    /////////////

    public interface LogApi {

        @GET("track")
        @Headers({"Content-Type: application/json"})
        Call<JsonElement> track(@QueryMap Map<String, String> params);

        /**
         * Unlike track, no Content-Type header is attached here.
         */
        @GET("beacon")
        Call<JsonElement> beacon(@QueryMap Map<String, String> params);
    }

}

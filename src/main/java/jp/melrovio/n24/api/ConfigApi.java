/*
 * Fetches the app settings file config.json from a base URL the caller supplies and returns the
 * parsed JSON to the caller's callback. requestAppConfig builds a Retrofit instance with that base
 * URL on each call. The OkHttp client is shared across calls and created once.
 */
package jp.melrovio.n24.api;

import com.google.gson.JsonElement;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 *
 *
 * ロジカAPIのラッパ
 *
 */
public class ConfigApi {

    /**
     * Built on the first request and reused afterwards. The debug flag is read only at that point,
     * so changing Logica's debug mode later does not add or remove body logging.
     */
    private static OkHttpClient sOkHttpClient = null;

    /**
     * アプリ設定（config.json）を取得する。
     * @param configUrl 設定ファイルのベースURL
     * @param listener Listener
     * @return Call
     */
    public static Call<JsonElement> requestAppConfig(String configUrl, Callback<JsonElement> listener) {
        AppConfigApi appConfigApi = builder(configUrl).create(AppConfigApi.class);
        Call<JsonElement> call = appConfigApi.get();
        // The request runs asynchronously and the listener gets the result. The returned Call lets
        // the caller cancel it.
        call.enqueue(listener);
        return call;
    }

    ///////////////
    // API Builder
    ///////////////

    private static Retrofit builder(String configUrl) {
        if (sOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (Logica.getDebugMode()) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }
            builder.readTimeout(10L, TimeUnit.SECONDS);
            builder.connectTimeout(10L, TimeUnit.SECONDS);
            sOkHttpClient = builder.build();
        }

        return new Retrofit.Builder()
                .baseUrl(configUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(sOkHttpClient)
                .build();
    }

    /////////////
    // Interface
    /////////////

    public interface AppConfigApi {

        @GET("config.json")
        @Headers({"Content-Type: application/json"})
        Call<JsonElement> get();

    }

}

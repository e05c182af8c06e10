/*
 * Wraps the Logica REST endpoints: chapter lists, media lists, a media's chapters and the per-app
 * config as JSON, plus VAST fetches returned as raw bodies. Each request method builds a Retrofit
 * instance against sMapiEndPoint, creates the matching interface, enqueues the call with the
 * caller's callback and returns the Call so the caller can cancel it. There are two OkHttp
 * clients, each created on first use and then shared: a JSON one, and a VAST one that also sets
 * the User-Agent. setEndpoint must run before any request, because Retrofit rejects an empty base
 * URL.
 */
package jp.melrovio.n24.api;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 *
 *
 * ロジカAPIのラッパ
 *
 */
public class LogicaApi {

    /**
     * Must hold an absolute URL ending in "/" before any request is built. The relative paths
     * below are resolved against it.
     */
    private static String sMapiEndPoint = "";
    /**
     * Sent only on VAST requests. The interceptor reads it on each request, so a later change
     * still takes effect.
     */
    private static String sUserAgent = "";

    /**
     * Separate from sVastOkHttpClient so that only VAST requests get the User-Agent interceptor.
     */
    private static OkHttpClient sOkHttpClient = null;
    private static OkHttpClient sVastOkHttpClient = null;

    public static void setEndpoint(String endpoint) {
        sMapiEndPoint = endpoint;

    }
    
    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    //////////////////////////////////////////////////////////////////////////

    public static Call<JsonElement> requestChapters(Map params, Callback<JsonElement> listener) {
        ChapterApi chapterApi = builder().create(ChapterApi.class);
        // Each entry in params becomes a query parameter. app_id and device_code are read from
        // Logica at call time and are 0 if never set.
        Call<JsonElement> call = chapterApi.get(params, Logica.getAppId(), Logica.getDeviceCode());
        call.enqueue(listener);
        return call;
    }

    public static Call<JsonElement> requestMedia(Map params, Callback<JsonElement> listener) {
        MediaApi mediaApi = builder().create(MediaApi.class);
        Call<JsonElement> call = mediaApi.get(params, Logica.getAppId(), Logica.getDeviceCode());
        call.enqueue(listener);
        return call;
    }

    /**
     * For example, media_id 42 gives medias/42/chapters?app_id=…&device_code=… on the endpoint.
     */
    public static Call<JsonElement> requestMediaChapter(int media_id, Callback<JsonElement> listener) {
        MediaApi mediaApi = builder().create(MediaApi.class);
        Call<JsonElement> call = mediaApi.getChapter(media_id, Logica.getAppId(), Logica.getDeviceCode());
        call.enqueue(listener);
        return call;
    }

    private static Retrofit builder() {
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

        // A new Retrofit is built on each call but always shares the one client, so connections
        // and logging are reused.
        return new Retrofit.Builder()
                .baseUrl(sMapiEndPoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(sOkHttpClient)
                .build();
    }


    /**
     * Goes to apps/{app_id}/app_config.json on the mapi endpoint, unlike ConfigApi, which takes
     * its own base URL.
     */
    public static Call<JsonElement> requestAppConfig(Callback<JsonElement> listener) {
        AppConfigApi appConfigApi = builder().create(AppConfigApi.class);
        Call<JsonElement> call = appConfigApi.get(Logica.getAppId());
        call.enqueue(listener);
        return call;
    }

    /**
     * The url is absolute and overrides the base URL. A relative url would be resolved against
     * sMapiEndPoint.
     */
    public static Call<ResponseBody> requestVastUrl(String url, Callback<ResponseBody> listener) {
        VastApi vastApi = xmlBuilder().create(VastApi.class);
        Call<ResponseBody> call = vastApi.get(url);
        call.enqueue(listener);
        return call;
    }

    /**
     * Sends the same GET as requestVastUrl and is kept as a separate entry point for tracking
     * URLs.
     */
    public static Call<ResponseBody> requestVastTrackingUrl(String url, Callback<ResponseBody> listener) {
        VastApi vastApi = xmlBuilder().create(VastApi.class);
        Call<ResponseBody> call = vastApi.get(url);
        call.enqueue(listener);
        return call;
    }

    /**
     * The interface returns ResponseBody, which Retrofit hands back unconverted, so callers read
     * the XML text themselves.
     */
    private static Retrofit xmlBuilder() {
        if (sVastOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (Logica.getDebugMode()) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }
            builder.readTimeout(10L, TimeUnit.SECONDS);
            builder.connectTimeout(10L, TimeUnit.SECONDS);
            // header() replaces any User-Agent already on the request instead of adding a second
            // one.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request newRequest = chain.request().newBuilder()
                            .header("User-Agent", sUserAgent)
                            .build();
                    return chain.proceed(newRequest);
                }
            });
            sVastOkHttpClient = builder.build();
        }

        return new Retrofit.Builder()
                .baseUrl(sMapiEndPoint)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .client(sVastOkHttpClient)
                .build();
    }

    /////////////
    // Interface
    /////////////

    public interface ChapterApi {

        /**
         * The caller's params map and the app_id and device_code parameters are all appended to
         * "chapters".
         */
        @GET("chapters")
        @Headers({"Content-Type: application/json"})
        Call<JsonElement> get(@QueryMap Map<String, String> params,
                              @Query("app_id") int appId,
                              @Query("device_code") int deviceCode);
    }

    public interface MediaApi {

        @GET("medias")
        @Headers({"Content-Type: application/json"})
        Call<JsonElement> get(@QueryMap Map<String, String> params,
                              @Query("app_id") int appId,
                              @Query("device_code") int deviceCode);

        @GET("medias/{media_id}/chapters")
        Call<JsonElement> getChapter(@Path("media_id") int media_id,
                                     @Query("app_id") int appId,
                                     @Query("device_code") int deviceCode);
    }

    public interface AppConfigApi {

        /**
         * With app id 7 this resolves to apps/7/app_config.json.
         */
        @GET("apps/{app_id}/app_config.json")
        @Headers({"Content-Type: application/json"})
        Call<JsonElement> get(@Path("app_id") int appId);

    }

    private interface VastApi {

        @GET
        Call<ResponseBody> get(@Url String url);

    }


}

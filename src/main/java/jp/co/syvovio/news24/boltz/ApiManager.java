/*
 * Wraps the push-messaging endpoints in one lazily created instance that owns the Retrofit service
 * and its OkHttp client. registBoltz registers the device token when no user key is known and
 * updates it when one is, and it turns an error response into a failure with no Throwable. The
 * channel methods send one open or close request per channel, while the combined ones chain two
 * requests, so the caller's callback hears only the second result or a network failure of the
 * first. Results come back through Retrofit callbacks, which run on the main thread on Android.
 */
package jp.co.syvovio.news24.boltz;

import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.syvovio.news24.base.NewsApplication;
import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.data.model.ChannelModel;
import jp.co.syvovio.news24.util.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    private static ApiManager instance;

    private BoltzApiService apiService;
    private Retrofit retrofit;


    private ApiManager() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC keeps the user key header and the push token out of the log
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
        // Each endpoint in BoltzApiService gives a full URL, and Retrofit uses such a URL in place
        // of this base.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://push-api.example/bm/api/v1.1/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(BoltzApiService.class);
    }

    public static ApiManager getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Channel ids sent as the channelId path segment.
     */
    public static final String NOTIFY_CHANNEL = "1";
    public static final String IMPORTANT_CHANNEL = "2";
    public static final String NORMAL_CHANNEL = "3";

    public void registBoltz(String userKey, String token, Callback<BoltzResponse> callback) {
        HashMap<String, Object> sendJson = new HashMap<>();
        sendJson.put("token", token);
        Call<BoltzResponse> call = null;
        // With a user key, the token is updated for that key through PUT; without one, such as an
        // empty or null key, a new device is registered through POST with service set to 2.
        if (!TextUtils.isEmpty(userKey)) {
            call = apiService.updateBoltz(sendJson, userKey);
        } else {
            sendJson.put("service", 2);
            call = apiService.registBoltz(sendJson);
        }
        LogUtils.outputLog("request " + call.request().toString());
        call.enqueue(new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                // Retrofit hands a non-2xx status to onResponse with an error body, so a status
                // such as 500 reaches the caller as onFailure with a null Throwable and is logged
                // as tokenless_open, the same event as a network failure.
                if (response.errorBody() != null) {
                    callback.onFailure(call, null);
                    FirebaseAnalytics.getInstance(NewsApplication.getContext()).logEvent("tokenless_open", null);
                } else {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                callback.onFailure(call, t);
                FirebaseAnalytics.getInstance(NewsApplication.getContext()).logEvent("tokenless_open", null);
            }
        });
    }

    public void openChannel(String channelId, String userKey, Callback<BoltzResponse> callback) {
        apiService.openChannel(channelId, userKey).enqueue(callback);
    }

    public void closeChannel(String channelId, String userKey, Callback<BoltzResponse> callback) {
        apiService.closeChannel(channelId, userKey).enqueue(callback);
    }

    public void openNotify(String userKey, Callback<BoltzResponse> callback) {
        apiService.openChannel(NOTIFY_CHANNEL, userKey).enqueue(callback);
    }

    public void closeNotify(String userKey, Callback<BoltzResponse> callback) {
        apiService.closeChannel(NOTIFY_CHANNEL, userKey).enqueue(callback);
    }

    /**
     * 重要&緊急通知を受け取る
     * @param userKey userKey
     * @param callback callback
     */
    public void openAllNotify(String userKey, Callback<BoltzResponse> callback) {
        Call<BoltzResponse> call = apiService.openChannel(IMPORTANT_CHANNEL, userKey);
        call.enqueue(new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                // The second request runs after any reply to the first, even an error status; only
                // a network failure of the first reaches the caller without the second being sent.
                openChannel(NORMAL_CHANNEL, userKey, callback);
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * 全て受け取らない
     * @param userKey userKey
     * @param callback callback
     */
    public void closeAllNotify(String userKey, Callback<BoltzResponse> callback) {
        // Closes the important channel and then the normal one, and the caller hears only the
        // second result.
        Call<BoltzResponse> call = apiService.closeChannel(IMPORTANT_CHANNEL, userKey);
        call.enqueue(new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                closeChannel(NORMAL_CHANNEL, userKey, callback);
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * 緊急通知を受け取る
     * @param userKey userKey
     * @param callback callback
     */
    public void openImportantNotify(String userKey, Callback<BoltzResponse> callback) {
        // Closes the normal channel first and then opens the important one, which leaves important
        // messages on and normal ones off.
        Call<BoltzResponse> call = apiService.closeChannel(NORMAL_CHANNEL, userKey);
        call.enqueue(new Callback<BoltzResponse>() {
            @Override
            public void onResponse(Call<BoltzResponse> call, Response<BoltzResponse> response) {
                openChannel(IMPORTANT_CHANNEL, userKey, callback);
            }

            @Override
            public void onFailure(Call<BoltzResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public void getChannelList(String userKey, Callback<ArrayList<ChannelModel>> callback) {
        Call<ArrayList<ChannelModel>> call = apiService.getChannelList(userKey);
        call.enqueue(callback);
    }
}

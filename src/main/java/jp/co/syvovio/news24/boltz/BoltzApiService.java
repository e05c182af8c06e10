/*
 * Declares the Retrofit calls of the push-messaging API: registering and updating a device,
 * opening and closing a channel, and listing channels. Every call except registration names the
 * user through the X-BoltzMessenger-UserKey header.
 */
package jp.co.syvovio.news24.boltz;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.syvovio.news24.data.model.BoltzResponse;
import jp.co.syvovio.news24.data.model.ChannelModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface BoltzApiService {
    @Headers({"Content-Type:application/json"})
    @POST("https://push-api.example/bm/api/v1.1/devices")
    Call<BoltzResponse> registBoltz(@Body HashMap sendJson);

    @Headers({"Content-Type:application/json"})
    @PUT("https://push-api.example/bm/api/v1.1/devices")
    Call<BoltzResponse> updateBoltz(@Body HashMap<String, Object> sendJson,
                                    @Header("X-BoltzMessenger-UserKey") String userKey);

    /**
     * Opening a channel is a PUT and closing it is a DELETE on the same channel path.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("https://push-api.example/bm/api/v1.1/channels/{channelId}")
    Call<BoltzResponse> openChannel(@Path("channelId") String channelId,
                                    @Header("X-BoltzMessenger-UserKey") String userKey);

    @Headers({"Content-Type:application/json"})
    @DELETE("https://push-api.example/bm/api/v1.1/channels/{channelId}")
    Call<BoltzResponse> closeChannel(@Path("channelId") String channelId,
                                     @Header("X-BoltzMessenger-UserKey") String userKey);

    /**
     * Gson parses the response, a JSON array, into the ChannelModel list.
     */
    @Headers({"Content-Type:application/json"})
    @GET("https://push-api.example/bm/api/v1.1/channels")
    Call<ArrayList<ChannelModel>> getChannelList(@Header("X-BoltzMessenger-UserKey") String userKey);
}

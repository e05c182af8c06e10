package jp.melrovio.n24.util;

import com.google.gson.JsonElement;

import retrofit2.Response;

public class JsonParseUtil {

    /**
     * True when the response succeeded and its body is a JSON object.
     */
    public static boolean isJsonObject(Response<JsonElement> response) {
        return response != null && response.isSuccessful() && response.body() != null && response.body().isJsonObject();
    }
}

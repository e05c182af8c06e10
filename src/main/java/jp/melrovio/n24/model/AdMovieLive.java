/*
 * Reads a video ad URL from the nested adMovieLive object of a JSON response, using BaseModel's
 * null-tolerant string getter.
 */
package jp.melrovio.n24.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 動画広告情報を表すモデルクラスです。
 */
public class AdMovieLive extends BaseModel {
    /**
     * 広告のURLです。
     */
    public String url;

    /**
     * コンストラクター
     *
     * @param jsonObject 広告情報
     */
    public AdMovieLive(JsonObject jsonObject) {
        JsonElement adMovieLiveElement = jsonObject.get("adMovieLive");
        // When adMovieLive is absent or not an object, url stays null rather than the empty string
        // the getter would return.
        if (adMovieLiveElement != null && adMovieLiveElement.isJsonObject()) {
            JsonObject adMovieLiveJson = adMovieLiveElement.getAsJsonObject();
            url = getString(adMovieLiveJson, "url");
        }
    }
}

/*
 * Reads the url and height of a banner ad from the nested adBannerLive object of a JSON response,
 * and stores whether the height should be treated as dp.
 */
package jp.melrovio.n24.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * バナー広告情報を表すモデルクラスです。
 */
public class AdBannerLive extends BaseModel {
    /**
     * 広告のURLです。
     */
    public String url;
    /**
     * 広告の縦幅です。
     */
    public int height;
    /**
     * 表示時にDIP変換をするかを表します。
     */
    public boolean isDip;

    /**
     * コンストラクター
     *
     * @param jsonObject 広告情報
     */
    public AdBannerLive(JsonObject jsonObject, boolean dip) {
        JsonElement adBannerLiveElement = jsonObject.get("adBannerLive");
        // If adBannerLive is missing or not an object, url stays null, height 0 and isDip false,
        // even when dip was passed as true.
        if (adBannerLiveElement != null && adBannerLiveElement.isJsonObject()) {
            JsonObject adBannerLiveJson = adBannerLiveElement.getAsJsonObject();
            url = getString(adBannerLiveJson, "url");
            height = getInt(adBannerLiveJson, "height");
            isDip = dip;
        }
    }
}

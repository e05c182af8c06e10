package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Banner ad of an article row, an article detail or the config ("adBannerArticle",
 * "adBannerLive"): the page URL and its height in pixels, as strings.
 */
public class AdBannerModel implements Serializable {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("height")
    private String mHeight;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String height) {
        this.mHeight = height;
    }
}

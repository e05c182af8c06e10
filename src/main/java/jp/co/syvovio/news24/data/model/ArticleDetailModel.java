/*
 * Holds one article's detail as parsed by Gson: ad flag and banner, ids, date, title, body, URL,
 * video id and thumbnail. Each @SerializedName ties a JSON key to an m-prefixed field, so a field
 * can be renamed without changing which key is read, but editing an annotation string changes it.
 * Getters and setters only pass references through; nothing here checks or converts values.
 */
package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArticleDetailModel implements Serializable {

    /**
     * A missing adDisplay key leaves this false, the boolean default.
     */
    @SerializedName("adDisplay")
    private boolean mAdDisplay;

    @SerializedName("adBanner")
    private AdBannerModel mAdBanner;


    @SerializedName("articleId")
    private String mArticleId;

    @SerializedName("categoryId")
    private String mCategoryId;

    /**
     * Kept as the string the server sends; no date parsing happens in this class.
     */
    @SerializedName("articleDate")
    private String mArticleDate;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("body")
    private String mBody;

    @SerializedName("url")
    private String mUrl;

    /**
     * Null when the JSON has no videoId key.
     */
    @SerializedName("videoId")
    private String mVideoId;

    @SerializedName("thumbnail")
    private String mThumbnail;

    public boolean isAdDisplay() {
        return mAdDisplay;
    }

    public void setAdDisplay(boolean adDisplay) {
        this.mAdDisplay = adDisplay;
    }

    public AdBannerModel getAdBanner() {
        return mAdBanner;
    }

    public void setAdBanner(AdBannerModel adBanner) {
        this.mAdBanner = adBanner;
    }

    public String getArticleId() {
        return mArticleId;
    }

    public void setArticleId(String articleId) {
        this.mArticleId = articleId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getArticleDate() {
        return mArticleDate;
    }

    public void setArticleDate(String articleDate) {
        this.mArticleDate = articleDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void setVideoId(String videoId) {
        this.mVideoId = videoId;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }
}

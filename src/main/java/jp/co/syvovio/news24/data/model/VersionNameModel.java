/*
 * Gson-mapped app configuration read from one response: target OS versions for each platform, ad
 * movie and banner settings, a hashtag, a close status with its popup and close messages, and
 * store links for each platform. Nested static classes hold the per-platform parts, and the
 * accessors only pass references through. Unlike the model classes beside it, it does not
 * implement Serializable.
 */
package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

public class VersionNameModel {


    @SerializedName("ios")
    private IosBean mIos;

    /**
     * Read from the android key; stays null when the response lacks it.
     */
    @SerializedName("android")
    private AndroidBean mAndroid;

    @SerializedName("adMovie")
    private AdMovieModel mAdMovie;

    @SerializedName("adBannerArticle")
    private AdBannerModel mAdBannerArticle;

    /**
     * The JSON key is adMovieVod, while the field and its accessors add a Model suffix; the same
     * holds for adMovieLive below.
     */
    @SerializedName("adMovieVod")
    private AdMovieVodModel mAdMovieVodModel;

    @SerializedName("adMovieLive")
    private AdMovieLiveModel mAdMovieLiveModel;

    /**
     * Same AdBannerModel type as adBannerArticle, but filled from a separate key.
     */
    @SerializedName("adBannerLive")
    private AdBannerModel mAdBannerLive;

    @SerializedName("hashTag")
    private String mHashTag;

    /**
     * A missing closeStatus key reads as 0, the int default. Nothing in this class interprets the
     * value.
     */
    @SerializedName("closeStatus")
    private int closeStatus;

    @SerializedName("popupMessage")
    private String popupMessage;

    @SerializedName("closeMessage")
    private String closeMessage;

    /**
     * The JSON key linkUrl maps to a field and accessors named marketUrl, so searching for one
     * name will not find the other.
     */
    @SerializedName("linkUrl")
    private LinkUrl marketUrl;

    public IosBean getIos() {
        return mIos;
    }

    public void setIos(IosBean ios) {
        this.mIos = ios;
    }

    public AndroidBean getAndroid() {
        return mAndroid;
    }

    public void setAndroid(AndroidBean android) {
        this.mAndroid = android;
    }


    public AdMovieModel getAdMovie() {
        return mAdMovie;
    }

    public void setAdMovie(AdMovieModel adMovie) {
        this.mAdMovie = adMovie;
    }

    public AdBannerModel getAdBannerArticle() {
        return mAdBannerArticle;
    }

    public void setAdBannerArticle(AdBannerModel adBannerArticle) {
        this.mAdBannerArticle = adBannerArticle;
    }

    public AdMovieVodModel getAdMovieVodModel() {
        return mAdMovieVodModel;
    }

    public void setAdMovieVodModel(AdMovieVodModel adMovieVodModel) {
        this.mAdMovieVodModel = adMovieVodModel;
    }

    public AdMovieLiveModel getAdMovieLiveModel() {
        return mAdMovieLiveModel;
    }

    public void setAdMovieLiveModel(AdMovieLiveModel adMovieLiveModel) {
        this.mAdMovieLiveModel = adMovieLiveModel;
    }

    public AdBannerModel getAdBannerLive() {
        return mAdBannerLive;
    }

    public void setAdBannerLive(AdBannerModel adBannerLive) {
        this.mAdBannerLive = adBannerLive;
    }

    public String getHashTag() {
        return mHashTag;
    }

    public void setHashTag(String hashTag) {
        this.mHashTag = hashTag;
    }

    public int getCloseStatus() {
        return closeStatus;
    }

    public void setCloseStatus(int closeStatus) {
        this.closeStatus = closeStatus;
    }

    public String getPopupMessage() {
        return popupMessage;
    }

    public void setPopupMessage(String popupMessage) {
        this.popupMessage = popupMessage;
    }

    public String getCloseMessage() {
        return closeMessage;
    }

    public void setCloseMessage(String closeMessage) {
        this.closeMessage = closeMessage;
    }

    public LinkUrl getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(LinkUrl marketUrl) {
        this.marketUrl = marketUrl;
    }

    /**
     * IosBean and AndroidBean have the same single field, each read from targetOsVersion under its
     * own platform key; the version stays a string and is not compared here.
     */
    public static class IosBean {

        @SerializedName("targetOsVersion")
        private String mTargetOsVersion;

        public String getTargetOsVersion() {
            return mTargetOsVersion;
        }

        public void setTargetOsVersion(String targetOsVersion) {
            this.mTargetOsVersion = targetOsVersion;
        }
    }

    public static class AndroidBean {
        @SerializedName("targetOsVersion")
        private String mTargetOsVersion;

        public String getTargetOsVersion() {
            return mTargetOsVersion;
        }

        public void setTargetOsVersion(String targetOsVersion) {
            this.mTargetOsVersion = targetOsVersion;
        }
    }

    /**
     * Store link strings keyed by platform; either one is null if its key is missing.
     */
    public static class LinkUrl {
        @SerializedName("ios")
        private String ios;

        @SerializedName("android")
        private String android;

        public String getIos() {
            return ios;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }
    }
}

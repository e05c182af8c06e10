/*
 * One entry of an article list, filled by Gson from the annotated JSON keys. Instances are ordered
 * by sortOrder alone; the id, date and title play no part in the ordering.
 */
package jp.co.syvovio.news24.data.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArticleItemModel implements Serializable, Comparable<ArticleItemModel> {


    @SerializedName("articleId")
    private String mArticleId;

    @SerializedName("categoryId")
    private String mCategoryId;

    @SerializedName("articleDate")
    private String mArticleDate;

    /**
     * A missing sortOrder key leaves 0, so such items sort before any with a positive order.
     */
    @SerializedName("sortOrder")
    private int mSortOrder;


    @SerializedName("title")
    private String mTitle;

    @SerializedName("thumbnail")
    private String mThumbnail;

    @SerializedName("adBanner")
    private AdBannerModel mAdBanner;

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

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public AdBannerModel getAdBanner() {
        return mAdBanner;
    }

    public void setAdBanner(AdBannerModel adBanner) {
        this.mAdBanner = adBanner;
    }


    /**
     * Returns the difference of the two sort orders: 3 against 5 gives -2, so the item with 3
     * comes first. Equal orders give 0, even when the articles differ.
     */
    @Override
    public int compareTo(@NonNull ArticleItemModel another) {
        return this.mSortOrder - another.getSortOrder();
    }
}

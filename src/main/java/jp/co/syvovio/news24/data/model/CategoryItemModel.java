/*
 * One category read by Gson, with an id, a display name, a sort order and an update date.
 * Instances compare by sort order only.
 */
package jp.co.syvovio.news24.data.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryItemModel implements Serializable, Comparable<CategoryItemModel> {


    @SerializedName("categoryId")
    private String mCategoryId;

    @SerializedName("categoryName")
    private String mCategoryName;

    /**
     * Defaults to 0 when the JSON omits sortOrder.
     */
    @SerializedName("sortOrder")
    private int mSortOrder;

    /**
     * Kept as a raw string; nothing here parses it.
     */
    @SerializedName("updateDate")
    private String mUpdateDate;

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.mUpdateDate = updateDate;
    }

    /**
     * Subtracts the sort orders: a category with 2 against one with 7 gives -5 and sorts earlier.
     * Ids and names are ignored.
     */
    @Override
    public int compareTo(@NonNull CategoryItemModel another) {
        return this.mSortOrder - another.getSortOrder();
    }
}

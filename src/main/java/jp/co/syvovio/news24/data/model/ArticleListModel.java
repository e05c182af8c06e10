/*
 * Gson-mapped list of article items read from the items key, plus a category id.
 */
package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleListModel implements Serializable {

    @SerializedName("items")
    private ArrayList<ArticleItemModel> mItems;

    private String categoryId;


    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    public ArrayList<ArticleItemModel> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<ArticleItemModel> items) {
        this.mItems = items;
    }
}

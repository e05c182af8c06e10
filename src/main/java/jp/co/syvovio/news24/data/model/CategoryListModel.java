/*
 * Gson-mapped wrapper for the category list under the JSON key items; getItems returns null when
 * that key is absent.
 */
package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryListModel implements Serializable {

    @SerializedName("items")
    private ArrayList<CategoryItemModel> mItems;

    public ArrayList<CategoryItemModel> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<CategoryItemModel> items) {
        this.mItems = items;
    }
}

/*
 * Gson model of one ticker item, read from the JSON keys title, values, displayFlag and procDiv;
 * isIfShow turns the display flag into a show-or-hide answer.
 */
package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

public class TickerModel {


    @SerializedName("title")
    private String mTitle;

    @SerializedName("values")
    private String mValues;

    /**
     * An int, so a response without this key leaves it at 0, which isIfShow treats as hidden.
     */
    @SerializedName("displayFlag")
    private int mDisplayFlag;

    @SerializedName("procDiv")
    private int mProcDiv;

    private boolean mIfShow;

    public int getDisplayFlag() {
        return mDisplayFlag;
    }

    public void setDisplayFlag(int displayFlag) {
        this.mDisplayFlag = displayFlag;
    }


    public int getProcDiv() {
        return mProcDiv;
    }

    public void setProcDiv(int procDiv) {
        this.mProcDiv = procDiv;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getValues() {
        return mValues;
    }

    public void setValues(String values) {
        this.mValues = values;
    }

    /**
     * Recomputes mIfShow from displayFlag on every call. Only the value 1 gives true, so 0, 2 or a
     * missing key all give false.
     */
    public boolean isIfShow() {
        mIfShow = (mDisplayFlag == 1);
        return mIfShow;
    }
}

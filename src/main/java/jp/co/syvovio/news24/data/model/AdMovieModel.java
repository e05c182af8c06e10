/*
 * Gson-mapped ad movie settings, a publisher id and an ad URL, read from the JSON keys publisherId
 * and adUrl into m-prefixed fields.
 */
package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdMovieModel implements Serializable {

    @SerializedName("publisherId")
    private String mPublisherId;

    @SerializedName("adUrl")
    private String mAdUrl;


    public String getPublisherId() {
        return mPublisherId;
    }

    public void setPublisherId(String publisherId) {
        this.mPublisherId = publisherId;
    }


    public String getAdUrl() {
        return mAdUrl;
    }

    public void setAdUrl(String adUrl) {
        this.mAdUrl = adUrl;
    }
}

/*
 * Gson-mapped response holding a user key, read from the JSON key user_key, and a reason string.
 */
package jp.co.syvovio.news24.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoltzResponse implements Serializable {

    @SerializedName("user_key")
    private String userKey;
    /**
     * Has no annotation, so Gson reads the key reason by the field name.
     */
    private String reason;

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Quotes both values; a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "BoltzResponse{" +
                "userKey='" + userKey + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }

}

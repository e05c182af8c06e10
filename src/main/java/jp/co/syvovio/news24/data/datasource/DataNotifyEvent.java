/*
 * Event that reports the outcome of an API call, tagged with its ApiEventType. A failure event is
 * built with the caller and an ErrorData and holds no data; a success event holds the returned
 * values and no caller. API parameters are attached afterwards through setApiParams.
 */
package jp.co.syvovio.news24.data.datasource;

import jp.co.syvovio.news24.data.model.ErrorData;

public class DataNotifyEvent {

    public enum ApiEventType {
        API_NONE,
        API_GET_CATEGORY_LIST,
        API_GET_VERSION_NAME,
        API_GET_ARTICLE_LIST,
        API_GET_ARTICLE_LIST_BG,
        API_GET_RELATED_ARTICLE_LIST,
        API_GET_ARTICLE_DETAIL,
        API_GET_TICKER,
        API_REGISTER_BOLTZ,
        API_CLOSE_CHANNEL,
        API_OPEN_CHANNEL,
    }

    private boolean mResult = false;
    private ApiEventType mType;
    private Object[] mData;
    private Object[] mApiParams;
    private Object mCaller;
    private ErrorData mErrorData;
    private boolean ignoreError;

    /**
     * Leaves ignoreError false.
     */
    public DataNotifyEvent(Object caller, ApiEventType type, ErrorData error) {
        this.mCaller = caller;
        this.mType = type;
        this.mResult = false;
        this.mData = null;
        this.mErrorData = error;
    }

    public DataNotifyEvent(Object caller, ApiEventType type, ErrorData error, boolean ignoreError) {
        this.mCaller = caller;
        this.mType = type;
        this.mResult = false;
        this.mData = null;
        this.mErrorData = error;
        this.ignoreError = ignoreError;
    }


    /**
     * Success constructor; the caller stays null, so isSameCaller is false for every success
     * event. With no data arguments, getData returns an empty array, not null.
     */
    public DataNotifyEvent(ApiEventType type, Object... datas) {
        this.mType = type;
        this.mResult = true;
        this.mData = datas;
        this.mErrorData = null;
    }

    public boolean isSucceed() {
        return mResult;
    }

    public Object[] getData() {
        return mData;
    }

    public ApiEventType getType() {
        return mType;
    }

    public ErrorData getErrorData() {
        return mErrorData;
    }

    /**
     * Varargs, so a call with no arguments stores an empty array; until it is called, getApiParams
     * returns null.
     */
    public void setApiParams(Object... apiParams) {
        this.mApiParams = apiParams;
    }

    public Object[] getApiParams() {
        return mApiParams;
    }


    /**
     * Compares by reference, not equals; a null stored caller never matches.
     */
    public boolean isSameCaller(Object caller) {
        return (mCaller != null && caller == this.mCaller);
    }

    public boolean isIgnoreError() {
        return ignoreError;
    }


}

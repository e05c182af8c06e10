package jp.co.syvovio.news24.data.datasource;

import android.support.annotation.NonNull;

import jp.co.syvovio.news24.data.model.ErrorData;
import jp.co.syvovio.news24.data.model.ResultData;

/**
 * One API call of a caller (a presenter): handleData turns the response model into the data of
 * the success event. The outcome goes on DataNotifyEventBus as a DataNotifyEvent carrying the
 * call's api params: a success for every receiver, a failure (with its ErrorData) for the caller
 * only.
 */
public abstract class DataCallWrapper<T> extends CallWrapper<T> {

    private final Object mCaller;
    private final DataNotifyEvent.ApiEventType mType;
    private final Object[] mApiParams;
    private ErrorData mErrorData;

    public DataCallWrapper(Object caller, DataNotifyEvent.ApiEventType type, boolean needProgress) {
        this(caller, type, needProgress, false);
    }

    public DataCallWrapper(Object caller, DataNotifyEvent.ApiEventType type, boolean needProgress,
                           boolean ignoreError, Object... apiParams) {
        super(caller.hashCode(), null, needProgress, ignoreError);
        this.mCaller = caller;
        this.mType = type;
        this.mApiParams = apiParams;
        this.apiName = type.name();
    }

    @NonNull
    public abstract ResultData handleData(T data);

    @Override
    public void onDataSuccess(T datas) {
        DataNotifyEvent event = new DataNotifyEvent(mType, handleData(datas).getDatas());
        event.setApiParams(mApiParams);
        DataNotifyEventBus.getInstance().post(event);
    }

    @Override
    public void onDataFailed() {
        DataNotifyEvent event = new DataNotifyEvent(mCaller, mType,
                mErrorData != null ? mErrorData : new ErrorData(0, null), ignoreError);
        event.setApiParams(mApiParams);
        DataNotifyEventBus.getInstance().post(event);
    }

    /**
     * Set by the REST layer when the request fails, before onDataFailed.
     */
    public void setErrorData(ErrorData errorData) {
        this.mErrorData = errorData;
    }

    public ErrorData getErrorData() {
        return mErrorData;
    }
}

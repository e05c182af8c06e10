package jp.co.syvovio.news24.remote;

import jp.co.syvovio.news24.data.datasource.DataCallWrapper;
import jp.co.syvovio.news24.util.AppEventBus;

/**
 * Base of the REST managers. exclusiveRun runs one REST call of a task on the current
 * (background) thread with the task bound to that thread, so the REST layer can note a failure
 * on it, then hands the task the result: onDataSuccess, or onDataFailed when the call returned
 * nothing (the service's error handler swallowed the exception). A task that needs progress has
 * the screen show it meanwhile.
 */
public abstract class BaseRestManager implements Restable {

    /**
     * A REST call without a parameter, e.g. RestAAService::getCategoryList.
     */
    public interface RestCall<R> {
        R call();
    }

    /**
     * A REST call with one parameter, e.g. RestAAService::getArticleList.
     */
    public interface RestCallWithParam<P, R> {
        R call(P param);
    }

    void init() {
    }

    protected <R> void exclusiveRun(RestCall<R> restCall, DataCallWrapper<R> task) {
        R result;
        beforeExecuting(task);
        try {
            result = restCall.call();
        } finally {
            completeExecute(task);
        }
        if (result != null) {
            task.onDataSuccess(result);
        } else {
            task.onDataFailed();
        }
    }

    protected <P, R> void exclusiveRun(RestCallWithParam<P, R> restCall, P param, DataCallWrapper<R> task) {
        exclusiveRun(() -> restCall.call(param), task);
    }

    @Override
    public void beforeExecuting(DataCallWrapper task) {
        task.callStart();
        TaskHelper.bind(task);
        if (task.needProgress) {
            AppEventBus.showProgress();
        }
    }

    @Override
    public void completeExecute(DataCallWrapper task) {
        TaskHelper.unbind();
        if (task.needProgress) {
            AppEventBus.hideProgress();
        }
    }
}

package jp.co.syvovio.news24.remote.errorhandler;

import jp.co.syvovio.news24.data.model.ErrorData;
import jp.co.syvovio.news24.util.AppEventBus;
import jp.co.syvovio.news24.util.LogUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Error handler of RestAAService: a failed call returns null to its task, and the screens hear of
 * it on AppEventBus: a network failure as AppNetWorkErrorEvent, any other as AppRestErrorEvent.
 */
@EBean
public class AppRestErrorHandler implements RestErrorHandler {

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        LogUtils.e("REST call failed", e);
        if (e instanceof ResourceAccessException) {
            AppEventBus.getInstance().post(new AppNetWorkErrorEvent(e));
        } else {
            AppEventBus.getInstance().post(new AppRestErrorEvent(e, ErrorData.from(e).getStatusCode()));
        }
    }
}

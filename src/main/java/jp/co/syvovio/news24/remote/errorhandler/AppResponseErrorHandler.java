package jp.co.syvovio.news24.remote.errorhandler;

import java.io.IOException;

import jp.co.syvovio.news24.util.LogUtils;

import org.androidannotations.annotations.EBean;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * Response error handler of RestAAService: a 4xx / 5xx answer raises the HTTP status exception
 * that AppRestErrorHandler and the task's ErrorData then read.
 */
@EBean
public class AppResponseErrorHandler extends DefaultResponseErrorHandler {

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        LogUtils.outputLog("error response " + response.getRawStatusCode());
        super.handleError(response);
    }
}

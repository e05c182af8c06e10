/*
 * Logs the method and URI of each outgoing REST request, passes the request on unchanged, then
 * logs the raw status of the response before handing that response back.
 */
package jp.co.syvovio.news24.remote.interceptor;

import java.io.IOException;

import jp.co.syvovio.news24.util.LogUtils;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Logs each REST request of RestAAService and the status it got.
 */
public class AppRestInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body,
                                        ClientHttpRequestExecution execution) throws IOException {
        LogUtils.outputLog("request " + request.getMethod() + " " + request.getURI());
        // Runs the rest of the chain and the request itself; if it throws IOException, the
        // response line is never logged.
        ClientHttpResponse response = execution.execute(request, body);
        LogUtils.outputLog("response " + response.getRawStatusCode() + " " + request.getURI());
        return response;
    }
}

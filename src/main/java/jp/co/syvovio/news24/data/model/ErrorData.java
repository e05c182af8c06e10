package jp.co.syvovio.news24.data.model;

import org.springframework.core.NestedRuntimeException;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Why an API call failed: the HTTP status of an error response, or 0 when no response came
 * (network error, unreadable body).
 */
public class ErrorData {

    private final int mStatusCode;
    private final NestedRuntimeException mException;

    public ErrorData(int statusCode, NestedRuntimeException exception) {
        mStatusCode = statusCode;
        mException = exception;
    }

    public static ErrorData from(NestedRuntimeException exception) {
        int statusCode = exception instanceof HttpStatusCodeException
                ? ((HttpStatusCodeException) exception).getStatusCode().value() : 0;
        return new ErrorData(statusCode, exception);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public NestedRuntimeException getException() {
        return mException;
    }
}

package jp.co.syvovio.news24.remote.errorhandler;

import org.springframework.core.NestedRuntimeException;

/**
 * A REST call got an error answer (HTTP status, or a body that can't be read): posted by
 * AppRestErrorHandler for the screens' onRestError. statusCode is 0 when there was no HTTP error.
 */
public class AppRestErrorEvent {

    private final NestedRuntimeException mException;
    private final int mStatusCode;

    public AppRestErrorEvent(NestedRuntimeException exception, int statusCode) {
        mException = exception;
        mStatusCode = statusCode;
    }

    public NestedRuntimeException getException() {
        return mException;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}

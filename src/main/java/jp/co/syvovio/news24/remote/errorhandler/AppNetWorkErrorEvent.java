package jp.co.syvovio.news24.remote.errorhandler;

import org.springframework.core.NestedRuntimeException;

/**
 * A REST call got no answer (no connection, timeout): posted by AppRestErrorHandler for the
 * screens' onNetWorkError.
 */
public class AppNetWorkErrorEvent {

    private final NestedRuntimeException mException;

    public AppNetWorkErrorEvent(NestedRuntimeException exception) {
        mException = exception;
    }

    public NestedRuntimeException getException() {
        return mException;
    }
}

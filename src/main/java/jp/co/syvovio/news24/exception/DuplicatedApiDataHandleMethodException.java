package jp.co.syvovio.news24.exception;

import jp.co.syvovio.news24.data.datasource.DataNotifyEvent;

/**
 * Description : Exception for duplicated API data handle method in same API
 * call event type.
 */
public class DuplicatedApiDataHandleMethodException extends RuntimeException {

    /**
     * Thrown when one class has two handler methods for the same API event type.
     */
    public DuplicatedApiDataHandleMethodException(DataNotifyEvent.ApiEventType apiEventType,
            String className) {
        super("Duplicated API handle method for type " + apiEventType + " in class " + className);
    }
}

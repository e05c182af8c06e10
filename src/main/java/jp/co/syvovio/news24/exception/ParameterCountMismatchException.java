/*
 * Unchecked exception whose message names an OnApiSuccess method and compares its parameter count
 * with the number of received data items.
 */
package jp.co.syvovio.news24.exception;

/**
 * Description : Exception for parameter count mismatch
 */
public class ParameterCountMismatchException extends RuntimeException {
    public ParameterCountMismatchException(String methodName, int methodParamCount,
            int dataHandlerCount) {
        super("Can not call OnApiSuccess method " + methodName + ", because method parameter count"
                + " is " + methodParamCount + ", but received data count is " + dataHandlerCount
                + ".");
    }
}

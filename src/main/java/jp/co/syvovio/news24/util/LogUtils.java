/*
 * Wraps android.util.Log so every message from the app goes out under one tag, at debug, verbose
 * or error priority.
 */
package jp.co.syvovio.news24.util;

import android.util.Log;

/**
 * Log output of the app, under one tag.
 */
public final class LogUtils {

    private static final String TAG = "News24";

    private LogUtils() {
    }

    public static void outputLog(String message) {
        Log.d(TAG, message);
    }

    public static void outputLog(int priority, String message, Throwable throwable) {
        // The priority is an android.util.Log level such as Log.WARN, and the stack trace follows
        // the message on new lines.
        Log.println(priority, TAG, message + '\n' + Log.getStackTraceString(throwable));
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}

/*
 * Thin static wrappers over android.util.Log for error and info lines.
 */
package com.valdanor.core.log;

import android.util.Log;

public final class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Logs the full stack trace at info level, not just the exception message.
     */
    public static void i(String tag, Throwable throwable) {
        Log.i(tag, Log.getStackTraceString(throwable));
    }
}

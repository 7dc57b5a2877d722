/*
 * Shares one Handler bound to the main looper, for posting work to the UI thread.
 */
package com.valdanor.pinduoduo.basekit.thread.infra;

import android.os.Handler;
import android.os.Looper;

public final class HandlerPool {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }
}

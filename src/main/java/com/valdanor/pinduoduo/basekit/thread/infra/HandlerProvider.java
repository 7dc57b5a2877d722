/*
 * Lazily starts one background HandlerThread and shares a single handler on its looper.
 */
package com.valdanor.pinduoduo.basekit.thread.infra;

import android.os.Handler;
import android.os.HandlerThread;

public final class HandlerProvider {

    private static Handler handler;

    /**
     * A handler on a shared background thread.
     */
    public static synchronized Handler getHandler() {
        // The method is synchronized so two first callers cannot start two threads. The thread is
        // never quit, so it lives as long as the process.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("HandlerProvider");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}

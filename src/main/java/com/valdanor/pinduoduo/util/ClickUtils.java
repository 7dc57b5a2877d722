/*
 * Process-wide tap debounce, with one shared timestamp for all callers, so a tap on one control
 * can block a tap on another.
 */
package com.valdanor.pinduoduo.util;

import android.os.SystemClock;

public final class ClickUtils {

    private static boolean clicked;
    private static long lastClickTime;

    /**
     * True for a click that comes within the interval (ms) of the last one let through.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // clicked guards the first call, so the first tap is never fast. Example with interval
        // 500: taps at 0, 300 and 600 ms give false, true, false. The 300 ms tap is rejected
        // without moving lastClickTime, and 600 minus 0 is not below 500.
        if (clicked && now - lastClickTime < interval) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }
}

/*
 * Helpers that turn dp into pixels and read the status bar height and the display width.
 */
package com.valdanor.pinduoduo.basekit.util;

import android.content.Context;
import android.content.res.Resources;

public final class ScreenUtil {

    public static int dip2px(float dip) {
        // Uses the system display density, not the context's. Example: 10dp at density 2.75 rounds
        // 27.5 up to 28 px.
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform dimen is missing, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

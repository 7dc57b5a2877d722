/*
 * Writes click and page-show events to the Android log under one tag: the event kind, the serial
 * and the extras map's text. The context is not used.
 */
package com.valdanor.qunmaimai.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * No tracking server is in this code: the events go to the log.
 */
public final class EventTracker {

    private static final String TAG = "EventTracker";

    public static void trackClick(Context context, String sn, Map<String, String> extras) {
        Log.i(TAG, "click " + sn + " " + extras);
    }

    public static void trackPageShow(Context context, String sn, Map<String, String> extras) {
        Log.i(TAG, "page_show " + sn + " " + extras);
    }
}

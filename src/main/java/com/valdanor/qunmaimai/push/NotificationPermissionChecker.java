/*
 * Tells callers whether the app's notifications are turned off, toasting the given message in that
 * case.
 */
package com.valdanor.qunmaimai.push;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.valdanor.qunmaimai.view.ToastUtil;

public final class NotificationPermissionChecker {

    /**
     * True, with the message shown, when the app's notifications are off.
     */
    public static boolean check(Context context, String message) {
        // Enabled notifications return false without showing anything.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        ToastUtil.show(context, message);
        return true;
    }
}

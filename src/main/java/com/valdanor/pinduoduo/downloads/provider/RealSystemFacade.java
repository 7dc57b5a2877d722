/*
 * SystemFacade that sends broadcasts and cancels notifications through the context it was given.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

class RealSystemFacade implements SystemFacade {

    private final Context context;

    RealSystemFacade(Context context) {
        this.context = context;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    /**
     * The long id is cast to int for NotificationManager, so ids outside the int range wrap
     * around.
     */
    @Override
    public void cancelNotification(long id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
    }
}

/*
 * Interface for the system calls the downloads code makes: broadcasting an intent and cancelling a
 * notification.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.content.Intent;

interface SystemFacade {

    void sendBroadcast(Intent intent);

    void cancelNotification(long id);
}

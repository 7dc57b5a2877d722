/*
 * Turns the outcome of an upgrade download into an install step. On success it builds a view
 * intent for the downloaded APK and starts the package installer from the application context. On
 * failure it only logs. Each getInstance call builds a new manager, and the context is its only
 * state.
 */
package com.valdanor.app_upgrade;

import android.content.Context;
import android.content.Intent;

import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.downloads.DownloadManager;
import com.valdanor.pinduoduo.permission.fileprovider.FileProviderHelper;

import java.io.File;

public final class AppUpgradeManager {

    private final Context context;

    private AppUpgradeManager(Context context) {
        this.context = context;
    }

    /**
     * The manager keeps no state of its own beyond the application context.
     */
    public static AppUpgradeManager getInstance(Context context) {
        // Keeping the application context instead of the caller's means the manager never holds on
        // to an activity.
        return new AppUpgradeManager(context.getApplicationContext());
    }

    /**
     * A finished download opens the package installer for its APK; a failed one is logged.
     */
    public void onDownloadFinished(boolean success, AppUpgradeInfo info, DownloadManager.DownloadInfo downloadInfo) {
        if (!success) {
            Logger.e("Upgrade.Manager", "upgrade download failed: " + info);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // downloadInfo.filename is the path from the row's _data column. The helper picks a file
        // uri or a content uri depending on the API level.
        FileProviderHelper.setDataAndType(context, intent, "application/vnd.android.package-archive", new File(downloadInfo.filename));
        // NEW_TASK is needed because startActivity is called on a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

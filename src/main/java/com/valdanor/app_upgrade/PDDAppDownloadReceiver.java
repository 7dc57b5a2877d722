/*
 * Reacts to download-finished broadcasts tagged with an app tag. Only the tags "volantis" and
 * "volantis_patch" pass the filter, and the remaining work runs on the shared Foundation executor
 * rather than on the receiver thread. For "volantis", the download record is queried by id and its
 * description is parsed as JSON into an AppUpgradeInfo. The outcome is then reported as DownloadOk
 * or DownloadFail, and the upgrade manager is told the result along with both the parsed info and
 * the raw record. Any exception in the background step is logged, not rethrown.
 */
package com.valdanor.app_upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.app_upgrade.http.ReportAction;
import com.valdanor.app_upgrade.http.UpgradeReporter;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.GsonConfig;
import com.valdanor.pinduoduo.downloads.DownloadManager;

public class PDDAppDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String appTag = null;
        // Reading the extra is guarded, so any failure leaves appTag null, and the filter below
        // drops the intent.
        try {
            appTag = intent.getStringExtra("extra_download_app_tag");
        } catch (Exception ignore) {}
        if (!TextUtils.equals("volantis", appTag) && !TextUtils.equals("volantis_patch", appTag)) {
            return;
        }

        // A missing id defaults to 0. The query then decides whether a record exists, and a null
        // result ends the task quietly.
        final long downloadId = intent.getLongExtra("extra_download_id", 0);
        final String tag = appTag;
        Foundation.instance().resources().executor().get().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadManager.DownloadInfo downloadInfo = new DownloadManager(context, "volantis").query(downloadId);
                    if (downloadInfo == null) {
                        return;
                    }

                    Supplier<Gson> gson = Foundation.instance().resources().gson(GsonConfig.create());

                    // Any status other than STATUS_SUCCESSFUL counts as a failure, including a
                    // download that has not finished.
                    boolean isSuccess = downloadInfo.status == android.app.DownloadManager.STATUS_SUCCESSFUL;
                    if (TextUtils.equals("volantis", tag)) {
                        AppUpgradeInfo info = gson.get().fromJson(downloadInfo.description, AppUpgradeInfo.class);

                        UpgradeReporter.init(context);
                        UpgradeReporter.report(isSuccess ? ReportAction.DownloadOk : ReportAction.DownloadFail, info);
                        AppUpgradeManager.getInstance(context).onDownloadFinished(isSuccess, info, downloadInfo);
                    }
                } catch (Exception e) {
                    Foundation.instance().tools().logger().error(e, "read download info error");
                }
            }
        });
    }
}

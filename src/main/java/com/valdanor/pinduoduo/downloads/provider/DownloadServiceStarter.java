/*
 * Starts the download service, falling back to an immediate job when the platform refuses a
 * background service start.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valdanor.core.log.Logger;

final class DownloadServiceStarter {

    private static final int JOB_ID = 1001;

    /**
     * Starts DownloadService, or schedules JobServiceDownloadRunner where the system refuses a
     * background service start.
     */
    static void start(Context context, String reason) {
        Logger.i("DownloadManager.DownloadServiceStarter", "start download service: " + reason);
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (IllegalStateException e) {
            Logger.i("DownloadManager.DownloadServiceStarter", e);
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobServiceDownloadRunner.class))
                    .setOverrideDeadline(0)
                    .build());
        }
    }
}

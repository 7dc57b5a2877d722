/*
 * Lets JobScheduler drive the same DownloadScheduler. Starting a job registers a one-shot stop
 * task that removes itself and calls jobFinished without rescheduling, then starts the scheduler.
 * Returning false from onStopJob tells the system not to reschedule a job it stops.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.valdanor.core.log.Logger;

public class JobServiceDownloadRunner extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Logger.i("DownloadManager.JobServiceDownloadRunner", "JobServiceDownloadRunner onStartJob");
        final DownloadScheduler scheduler = DownloadScheduler.getInstance(getApplicationContext());
        scheduler.addStopTask(new Runnable() {
            @Override
            public void run() {
                scheduler.removeStopTask(this);
                jobFinished(jobParameters, false);
            }
        });
        scheduler.start();
        // True reports the job as still running until the scheduler's stop task calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}

package com.valdanor.pinduoduo.downloads.provider;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.valdanor.core.log.Logger;

public class JobServiceDownloadRunner extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.i("DownloadManager.JobServiceDownloadRunner", "JobServiceDownloadRunner onStartJob");
        DownloadScheduler.getInstance(getApplicationContext()).start();
        // True reports the job as still running. This class never calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the system not to reschedule a stopped job.
        return false;
    }
}

/*
 * Runs the download scheduler inside a started, non-bindable service. Each start command sets the
 * static started flag, then posts a task to HandlerProvider's handler. That task creates the
 * scheduler once, registers stopSelfTask with it and calls start, so the scheduler can later stop
 * the service by running the task. onDestroy removes the task from the scheduler again.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.basekit.thread.infra.HandlerProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadService extends Service {
    /**
     * Static, so it outlives any single service instance. It is set on each start command and is
     * never cleared in this class.
     */
    static final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Written only inside the posted task, so it stays null until that task has run at least once.
     */
    DownloadScheduler scheduler;

    /**
     * Stops this service; registered with the scheduler.
     */
    private Runnable stopSelfTask = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    public DownloadService() {
        Logger.i("DownloadManager.DownloadServer", "Service is being initialized");
    }

    @Override
    public IBinder onBind(Intent i) {
        // Binding is refused by throwing, so the service can only be used through startService.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onDestroy() {
        Logger.i("DownloadManager.DownloadServer", "Service is going to destroy");

        // If the posted task never ran, scheduler is still null and there is no stop task to
        // remove.
        DownloadScheduler local = scheduler;
        if (local != null) {
            local.removeStopTask(stopSelfTask);
        }

        Logger.i("DownloadManager.DownloadServer", "Service is going to call super destroy");
        super.onDestroy();
        Logger.i("DownloadManager.DownloadServer", "Service is going to finish destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started.set(true);
        Logger.i("DownloadManager.DownloadServer", "Service onStart flags = " + flags + " startId = " + startId + ", isMainThread: " + isMainThread());

        // The value returned to the system comes from the base Service before the posted task
        // runs, so scheduler work never delays or changes it.
        final int result = super.onStartCommand(intent, flags, startId);
        HandlerProvider.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.i("DownloadManager.DownloadServer", "Service onStart");
                Logger.i("DownloadManager.DownloadServer", "Service onStart result = " + result + ", isMainThread: " + isMainThread());
                // Repeated start commands reuse one scheduler and register stopSelfTask only once,
                // but start() is called on each command.
                if (scheduler == null) {
                    scheduler = DownloadScheduler.getInstance(getApplicationContext());
                    scheduler.addStopTask(stopSelfTask);
                }
                scheduler.start();
            }
        });

        return result;
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}

/*
 * Drives downloads from the provider's rows on a single worker thread. Each start() queues one
 * pass, which first purges rows flagged deleted. It then keeps taking the first runnable row,
 * fetches its url over HTTP into a file, writes the status and byte counts back, and broadcasts
 * DOWNLOAD_COMPLETE. When nothing is left to run, every registered stop task runs on the worker
 * thread. Across passes the singleton shares only its one-thread executor and its copy-on-write
 * stop task list.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads on its own worker thread and runs the stop tasks when no work is left.
 */
public final class DownloadScheduler {

    private static final String TAG = "DownloadManager.DownloadScheduler";
    private static DownloadScheduler instance;

    private final Context context;
    private final SystemFacade systemFacade;
    /**
     * With one thread, passes never overlap; a start() during a running pass just queues another
     * pass after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write lets other threads add or remove tasks while runPending iterates, and a task
     * may remove itself during the loop.
     */
    private final List<Runnable> stopTasks = new CopyOnWriteArrayList<>();

    private DownloadScheduler(Context context) {
        this.context = context;
        this.systemFacade = new RealSystemFacade(context);
    }

    public static synchronized DownloadScheduler getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, since the singleton outlives any caller.
            instance = new DownloadScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public void addStopTask(Runnable task) {
        stopTasks.add(task);
    }

    public void removeStopTask(Runnable task) {
        stopTasks.remove(task);
    }

    public void start() {
        worker.execute(this::runPending);
    }

    private void runPending() {
        ContentResolver resolver = context.getContentResolver();
        Uri base = Downloads.Impl.getContentUri(context);
        // Purge step: for each flagged row, deletes its file when a path is set, then deletes the
        // row through its row uri.
        try (Cursor cursor = resolver.query(base, new String[]{"_id", "_data"}, "deleted = ?", new String[]{"1"}, null)) {
            while (cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    new File(cursor.getString(1)).delete();
                }
                resolver.delete(ContentUris.withAppendedId(base, cursor.getLong(0)), null, null);
            }
        }
        while (true) {
            // Queries again on every loop instead of walking one cursor, because download rewrites
            // the rows. A finished row ends with status 200, 4xx/5xx or 494/495, so it drops out.
            // The loop stops once no row with status 190 or 192 and control 0 remains.
            try (Cursor cursor = resolver.query(base, new String[]{"_id", "uri", "_data", "app_tag"},
                    "control = ? AND status IN (?, ?) AND deleted = ?", new String[]{"0", "190", "192", "0"}, null)) {
                if (!cursor.moveToFirst()) {
                    break;
                }
                download(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
        }
        // Runs on the worker thread at the end of every pass, once the queue is empty.
        for (Runnable task : stopTasks) {
            task.run();
        }
    }

    private void download(long id, String url, String path, String appTag) {
        Uri row = ContentUris.withAppendedId(Downloads.Impl.getContentUri(context), id);
        ContentValues values = new ContentValues();
        // With no stored path, the file goes in the app's files dir as "<id>-<last url segment>",
        // falling back to "download". Example: id 7 with a url ending "/app.apk" gives
        // files/7-app.apk. The path is saved together with the status update below.
        if (TextUtils.isEmpty(path)) {
            String name = Uri.parse(url).getLastPathSegment();
            path = new File(context.getFilesDir(), id + "-" + (name == null ? "download" : name)).getPath();
            values.put("_data", path);
        }
        // Marks the row running (192) before any network work, so readers see it as running while
        // the fetch is in progress.
        values.put("status", 192);
        context.getContentResolver().update(row, values, null, null);
        int status;
        long current = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    // A non-200 answer from 400 to 599 is stored as is. Any other answer, such as
                    // 204 or an unfollowed 3xx, becomes 494.
                    status = code >= 400 && code < 600 ? code : 494;
                } else {
                    values.clear();
                    // getContentLength is -1 when the server sends no length, and
                    // DownloadManager.isValidFile treats that as an unknown size.
                    values.put("total_bytes", connection.getContentLength());
                    context.getContentResolver().update(row, values, null, null);
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                        byte[] buffer = new byte[8192];
                        // current counts the bytes written so far, so a failure mid-stream still
                        // records how far the copy got.
                        for (int n; (n = in.read(buffer)) != -1; current += n) {
                            out.write(buffer, 0, n);
                        }
                    }
                    status = 200;
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "download " + id + " failed: " + e);
            status = 495;
        }
        values.clear();
        values.put("current_bytes", current);
        values.put("status", status);
        // The final status and byte count are written before the broadcast, so a receiver that
        // queries the row sees the outcome.
        context.getContentResolver().update(row, values, null, null);

        // The broadcast is limited to this package and carries the row id and app tag, which fit
        // DownloadManager's constructor and query.
        Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_download_id", id);
        intent.putExtra("extra_download_app_tag", appTag);
        systemFacade.sendBroadcast(intent);
    }
}

/*
 * Reads one download row from the app's own downloads provider, filtered by both id and app tag.
 * It translates the raw stored status into android.app.DownloadManager status constants.
 * isValidFile checks a downloaded file on disk against an expected length.
 */
package com.valdanor.pinduoduo.downloads;

import android.content.Context;
import android.database.Cursor;

import com.valdanor.pinduoduo.downloads.provider.Downloads;

import java.io.File;

/**
 * Reads the downloads of one app tag.
 */
public class DownloadManager {

    private final Context context;
    private final String appTag;

    public DownloadManager(Context context, String appTag) {
        this.context = context;
        this.appTag = appTag;
    }

    /**
     * The row with this id and app tag, or null.
     */
    public DownloadInfo query(long id) {
        // The app_tag filter means a manager only sees rows stored under its own tag. A matching
        // id under another tag returns null.
        try (Cursor cursor = context.getContentResolver().query(Downloads.Impl.getContentUri(context),
                new String[]{"status", "description", "_data"}, "_id = ? AND app_tag = ?",
                new String[]{String.valueOf(id), appTag}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            int status = cursor.getInt(0);
            // 200 maps to successful, and any other completed code (2xx, 4xx, 5xx) maps to failed.
            // 190 maps to pending, and anything else, such as 192, maps to running. Example: 494
            // counts as completed, so it maps to failed.
            info.status = status == 200 ? android.app.DownloadManager.STATUS_SUCCESSFUL
                    : Downloads.Impl.isStatusCompleted(status) ? android.app.DownloadManager.STATUS_FAILED
                    : status == 190 ? android.app.DownloadManager.STATUS_PENDING : android.app.DownloadManager.STATUS_RUNNING;
            info.description = cursor.getString(1);
            info.filename = cursor.getString(2);
            return info;
        }
    }

    /**
     * The file exists and, when totalBytes is above 0, has that length.
     */
    public static boolean isValidFile(Context context, String path, int totalBytes) {
        File file = new File(path);
        // A totalBytes of 0 or below skips the length check. An unknown size, such as the -1 the
        // scheduler stores without a Content-Length, only requires the file to exist.
        return file.exists() && (totalBytes <= 0 || file.length() == totalBytes);
    }

    public static class DownloadInfo {
        public int status;
        public String description;
        public String filename;
    }
}

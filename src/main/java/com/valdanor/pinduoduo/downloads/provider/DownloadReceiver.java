/*
 * Handles two kinds of broadcast. System or wakeup events only (re)start the download service
 * through DownloadServiceStarter. Notification actions carry a data URI naming a download row:
 * that URI is first checked against the provider's content URI, then the row is read once through
 * a cursor. The action then decides the outcome: opening the file, broadcasting a click to
 * listeners, writing fixed control and status values for DOWNLOAD_CONTINUE, or hiding the
 * notification. Rows with an empty path or a file that fails validation are flagged deleted
 * instead of opened.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.downloads.R;

import java.io.File;

/**
 * Receives system broadcasts (boot, media mount, network change, wakeup) and
 * notification actions for downloads.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadManager";

    /**
     * Package-visible and only filled when null, so a facade assigned before the first broadcast
     * is kept and reused by the list branch and updateVisibility.
     */
    SystemFacade systemFacade = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (systemFacade == null) {
            systemFacade = new RealSystemFacade(context);
        }
        String action = intent.getAction();

        // This return is required because every branch below calls action.equals, which would
        // throw on null.
        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (Constants.LOG_VERBOSE) {
                Log.v(TAG, "Received broadcast intent for " + Intent.ACTION_BOOT_COMPLETED);
            }
            DownloadServiceStarter.start(context, "Receiver boot completed action");
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            if (Constants.LOG_VERBOSE) {
                Log.v(TAG, "Received broadcast intent for " + Intent.ACTION_MEDIA_MOUNTED);
            }
            DownloadServiceStarter.start(context, "Receiver media mounted action");
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Only a connected network restarts the service. A disconnect or a missing networkInfo
            // extra does nothing.
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            if (networkInfo != null && networkInfo.isConnected()) {
                DownloadServiceStarter.start(context, "Receiver net connect action");
            }
        } else if (action.equals("android.intent.action.DOWNLOAD_WAKEUP")) {
            DownloadServiceStarter.start(context, "Receiver wakeup action");
        } else if (action.equals("android.intent.action.DOWNLOAD_OPEN")
                || action.equals("android.intent.action.DOWNLOAD_LIST")
                || action.equals("android.intent.action.DOWNLOAD_HIDE")
                || action.equals("android.intent.action.DOWNLOAD_CONTINUE")) {
            final Uri uri = intent.getData();
            // Only URIs whose scheme and authority match the provider's content URI are queried or
            // updated. An intent pointing anywhere else is logged and ignored.
            if (!isDownloadUri(context, uri)) {
                Logger.e(TAG, "ignore uri not owned by download provider: " + uri);
                return;
            }

            if (Constants.LOG_VERBOSE) {
                if (action.equals("android.intent.action.DOWNLOAD_OPEN")) {
                    Log.v(TAG, "Receiver open for " + uri);
                } else if (action.equals("android.intent.action.DOWNLOAD_LIST")) {
                    Log.v(TAG, "Receiver list for " + uri);
                } else {
                    Log.v(TAG, "Receiver hide for " + uri);
                }
            }
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // An empty result ends handling without touching the notification. The finally
                    // block still closes the cursor.
                    if (!cursor.moveToFirst()) {
                        return;
                    }
                    if (action.equals("android.intent.action.DOWNLOAD_OPEN")) {
                        long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        String type = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
                        String filename = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                        // A row with no stored path cannot be opened, so the user sees a toast and
                        // the row is flagged deleted.
                        if (TextUtils.isEmpty(filename)) {
                            Logger.e(TAG, "download filename is null");
                            Toast.makeText(context,
                                    context.getString(R.string.download_invalid_file_name),
                                    Toast.LENGTH_SHORT).show();

                            markDeleted(context, downloadId);
                        } else {

                            int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
                            // The file check receives the stored total byte count. When it fails,
                            // the row is flagged deleted and nothing is opened, but the visibility
                            // update below still runs.
                            boolean validFile = com.valdanor.pinduoduo.downloads.DownloadManager.isValidFile(context, filename, totalBytes);
                            if (!validFile) {
                                markDeleted(context, downloadId);
                            } else {
                                File file = new File(filename);
                                boolean isNewPrivacyEnable = com.valdanor.core.ab.AbTest.instance().isNewPrivacyEnabled(true);
                                // APK files take this separate route only while the privacy flag
                                // is on, with data and type set by FileProviderHelper using the
                                // package-archive MIME type. Every other file, or any file when
                                // the flag is off, goes to the generic viewer branch.
                                if (isNewPrivacyEnable && filename.endsWith(".apk")) {
                                    try {
                                        Logger.i(TAG, "open download file.path:" + file.getAbsolutePath() + ",len:" + file.length());
                                        Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                                        fileIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        com.valdanor.pinduoduo.permission.fileprovider.FileProviderHelper.setDataAndType(context, fileIntent,
                                                "application/vnd.android.package-archive", file);
                                        // Below Android N the file is made readable by all apps,
                                        // matching what the viewer branch does on those versions.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            file.setReadable(true, false);
                                        }
                                        fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(fileIntent);
                                    } catch (Exception e) {
                                        Toast.makeText(context, context.getString(R.string.start_activity_error),
                                                Toast.LENGTH_SHORT).show();
                                        Logger.i(TAG, e);
                                    }

                                } else {
                                    // The stored MIME type and the filename go to MimeTypeUtils,
                                    // and its result replaces the stored type.
                                    type = MimeTypeUtils.getMimeType(context, filename, type);

                                    Uri path;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri base = Downloads.Impl.getContentUri(context);
                                        path = ContentUris.withAppendedId(base, downloadId);
                                    } else {
                                        // Older versions share the raw file URI, so the file must
                                        // be readable by other apps first.
                                        file.setReadable(true, false);
                                        path = Uri.fromFile(file);
                                    }

                                    Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                                    activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    activityIntent.setDataAndType(path, type);
                                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                    try {
                                        context.startActivity(activityIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        Logger.i(TAG, ex);
                                        Toast.makeText(context,
                                                R.string.start_activity_error,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        // Runs after every open attempt, including those that just flagged the row
                        // deleted, so the notification is cancelled in each of those cases.
                        updateVisibility(context, uri, cursor);
                    } else if (action.equals("android.intent.action.DOWNLOAD_LIST")) {
                        Intent statusIntent =
                                new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");

                        // With the "multiple" extra set, no ids are attached. Otherwise the click
                        // broadcast carries a one-element array holding this row's _id.
                        if (!intent.getBooleanExtra("multiple", false)) {
                            statusIntent.putExtra("extra_click_download_ids",
                                    new long[]{cursor.getLong(cursor.getColumnIndexOrThrow("_id"))});
                        }
                        systemFacade.sendBroadcast(statusIntent);
                    } else if (action.equals("android.intent.action.DOWNLOAD_CONTINUE")) {
                        // This branch writes fixed values to the same row and does not cancel the
                        // notification.
                        ContentValues values = new ContentValues();
                        values.put("control", 0);
                        values.put("status", 192);
                        context.getContentResolver().update(uri, values, null, null);
                    } else {
                        // DOWNLOAD_HIDE only cancels the notification and adjusts visibility.
                        updateVisibility(context, uri, cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /*
     * Cancels the download's notification and resets the visibility of a
     * completed download whose visibility is 1.
     */
    private void updateVisibility(Context context, Uri uri, Cursor cursor) {
        // The notification id is the numeric last segment of the URI. ContentUris.parseId throws
        // NumberFormatException if that segment is not a number.
        systemFacade.cancelNotification(ContentUris.parseId(uri));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        int visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
        if (Downloads.Impl.isStatusCompleted(status)
                && visibility == 1) {
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * Compares only scheme and authority, so any path under the provider's authority passes. A
     * null URI or a null base yields false.
     */
    private static boolean isDownloadUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        Uri base = Downloads.Impl.getContentUri(context);
        return base != null
                && TextUtils.equals(base.getScheme(), uri.getScheme())
                && TextUtils.equals(base.getAuthority(), uri.getAuthority());
    }

    /**
     * Builds the row URI from the provider base and the id instead of reusing the intent's URI.
     * Any Throwable from the update is logged and swallowed so the caller carries on.
     */
    private static void markDeleted(Context context, long downloadId) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);

        try {
            Uri base = Downloads.Impl.getContentUri(context);
            Uri uri = ContentUris.withAppendedId(base, downloadId);
            context.getContentResolver().update(uri, values, null, null);
        } catch (Throwable e) {
            Logger.i(TAG, e);
        }
    }
}

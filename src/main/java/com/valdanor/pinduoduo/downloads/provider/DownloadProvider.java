/*
 * Content provider for the download rows, stored in one SQLite table in downloads.db and reached
 * through the collection uri or a row uri. where and whereArgs turn a row uri into an extra "_id =
 * ?" clause plus its argument, so query, update and delete share one path. openFile hands out a
 * read-only descriptor for a row's stored file. DownloadScheduler and DownloadManager both reach
 * the rows only through this provider.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The rows of the downloads, at content://<package>.downloads/my_downloads[/id].
 */
public class DownloadProvider extends ContentProvider {

    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;

    private UriMatcher uriMatcher;
    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is the package name plus ".downloads", which matches
        // Downloads.Impl.getContentUri.
        String authority = getContext().getPackageName() + ".downloads";
        uriMatcher.addURI(authority, "my_downloads", MY_DOWNLOADS);
        uriMatcher.addURI(authority, "my_downloads/#", MY_DOWNLOADS_ID);
        openHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // New rows default to status 190 and total_bytes -1. The scheduler only picks up
                // rows with status 190 or 192, control 0 and deleted 0.
                db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, _data TEXT,"
                        + " mimetype TEXT, description TEXT, app_tag TEXT, status INTEGER DEFAULT 190,"
                        + " control INTEGER DEFAULT 0, visibility INTEGER DEFAULT 0, total_bytes INTEGER DEFAULT -1,"
                        + " current_bytes INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * A row uri adds "_id = ?" to the selection, with the id as its argument.
     */
    private String where(Uri uri, String selection) {
        // Any uri other than the two patterns throws here, which also rejects unknown uris in
        // every caller before the database is touched.
        switch (uriMatcher.match(uri)) {
            case MY_DOWNLOADS:
                return selection;
            case MY_DOWNLOADS_ID:
                return DatabaseUtils.concatenateWhere(selection, "_id = ?");
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    /**
     * Goes by segment count rather than the matcher. "my_downloads/7" has two segments, so "7" is
     * appended after the caller's args, lining up with the "_id = ?" that where appends last.
     */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() < 2 ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return openHelper.getReadableDatabase().query("downloads", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        // The where call above only validates the uri, throwing for unknown ones. An id in a row
        // uri plays no part in the insert.
        long id = openHelper.getWritableDatabase().insert("downloads", null, values);
        // SQLiteDatabase.insert returns -1 on failure, and whatever id comes back is appended to
        // the collection uri as is.
        return ContentUris.withAppendedId(Downloads.Impl.getContentUri(getContext()), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return openHelper.getWritableDatabase().update("downloads", values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return openHelper.getWritableDatabase().delete("downloads", where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Lets a viewer read a row's file through its content uri.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            // An unknown uri has already thrown IllegalArgumentException in query above. Of the
            // rest, only a row uri whose row exists with a non-null _data gets a file. The
            // descriptor is always read-only, whatever mode is asked for.
            if (uriMatcher.match(uri) != MY_DOWNLOADS_ID || !cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}

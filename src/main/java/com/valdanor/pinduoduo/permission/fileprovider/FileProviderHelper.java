/*
 * Puts a file into an intent as data with a MIME type, choosing the uri form the running API level
 * accepts.
 */
package com.valdanor.pinduoduo.permission.fileprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class FileProviderHelper {

    /**
     * From API 24 the file goes out as a FileProvider content uri with read permission granted.
     */
    public static void setDataAndType(Context context, Intent intent, String type, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is "<package>.fileprovider". A FileProvider with a path covering the
            // file must be declared under it, or getUriForFile throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before API 24 a plain file uri is passed, and no grant flag is added.
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}

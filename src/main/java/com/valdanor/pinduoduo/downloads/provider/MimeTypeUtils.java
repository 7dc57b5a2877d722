/*
 * Picks the MIME type for a downloaded file, trusting a specific given type and otherwise falling
 * back to the file's extension.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

final class MimeTypeUtils {

    /**
     * The given type, or the type of the file's extension when the given one is empty or generic.
     */
    static String getMimeType(Context context, String filename, String type) {
        if (!TextUtils.isEmpty(type) && !"application/octet-stream".equals(type)) {
            return type;
        }
        // Lowercasing lets an upper-case extension match the map's lowercase keys. An unknown
        // extension returns the given type, which may be empty or the generic octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filename).toLowerCase(Locale.ROOT);
        String extensionType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return extensionType != null ? extensionType : type;
    }
}

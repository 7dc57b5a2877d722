/*
 * Shared uri and status helpers, so the provider, the scheduler and the reader agree on the
 * authority and on which codes are final.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.content.Context;
import android.net.Uri;

public final class Downloads {

    public static final class Impl {

        public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + context.getPackageName() + ".downloads/my_downloads");
        }

        /**
         * Success (2xx) and failure (4xx, 5xx) are both completed.
         */
        public static boolean isStatusCompleted(int status) {
            // Example: 190 and 192 are not completed, while 200, 404 and 495 are.
            return (status >= 200 && status < 300) || (status >= 400 && status < 600);
        }
    }
}

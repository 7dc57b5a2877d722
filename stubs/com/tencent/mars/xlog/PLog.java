// Stand-in for the xlog logger, which no registry serves: logs to android.util.Log.
package com.tencent.mars.xlog;

import android.util.Log;

public final class PLog {

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }
}

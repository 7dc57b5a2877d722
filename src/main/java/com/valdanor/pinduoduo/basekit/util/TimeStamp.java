/*
 * Wall-clock time in milliseconds; share-task records are stamped with it.
 */
package com.valdanor.pinduoduo.basekit.util;

public final class TimeStamp {

    public static long getRealLocalTime() {
        return System.currentTimeMillis();
    }
}

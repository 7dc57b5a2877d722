/*
 * Logs each upgrade download outcome with the package name and the upgrade's app id, version and
 * build number.
 */
package com.valdanor.app_upgrade.http;

import android.content.Context;

import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.core.log.Logger;

/**
 * The upgrade report server is not in this code: each report goes to the log.
 */
public final class UpgradeReporter {

    private static String packageName;

    /**
     * Must run before report; until it does, packageName is null and the log line reads
     * "package=null".
     */
    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void report(ReportAction action, AppUpgradeInfo info) {
        Logger.i("Upgrade.Reporter", action + " package=" + packageName + " app_id=" + info.appId
                + " version=" + info.version + " build=" + info.buildNo);
    }
}

/*
 * The two outcomes of an upgrade download that UpgradeReporter logs.
 */
package com.valdanor.app_upgrade.http;

public enum ReportAction {
    DownloadOk,
    DownloadFail
}

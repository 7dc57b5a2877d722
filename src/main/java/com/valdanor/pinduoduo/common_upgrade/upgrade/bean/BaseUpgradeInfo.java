/*
 * Gson-mapped upgrade descriptor holding the package checksum, size, download url, version string,
 * build number and server time. The JSON keys are fixed by the annotations.
 */
package com.valdanor.pinduoduo.common_upgrade.upgrade.bean;

import com.google.gson.annotations.SerializedName;

public class BaseUpgradeInfo {

    @SerializedName("md5")
    public String md5;
    @SerializedName("size")
    public long size;
    @SerializedName("url")
    public String url;
    @SerializedName("version")
    public String version;
    @SerializedName("build_no")
    public long buildNo;
    @SerializedName("server_time")
    public long serverTime;
}

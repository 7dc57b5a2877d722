/*
 * Holds one upgrade offer as deserialised by Gson, with each field bound to a snake_case JSON key.
 * The fields md5, size, url, version, buildNo and serverTime are inherited from BaseUpgradeInfo.
 * The two predicates compare the string-typed mode fields case-insensitively against the constants
 * declared here, so "wifi" and "Wifi" behave alike. Being Serializable, an instance can be stored
 * in a Bundle or Intent extra.
 */
package com.valdanor.app_upgrade.bean;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.common_upgrade.upgrade.bean.BaseUpgradeInfo;

import java.io.Serializable;

public class AppUpgradeInfo extends BaseUpgradeInfo implements Serializable {

    @SerializedName("app_id")
    public String appId;
    @SerializedName("show_type")
    public String showType;
    @SerializedName("upgrade_type")
    public String upgradeType;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("tips")
    public String tips;
    @SerializedName("ok_text")
    public String okText;
    @SerializedName("alert_period")
    public long alertPeriod;
    /**
     * The "Never" default only survives when the JSON lacks the key. An explicit JSON null
     * replaces it with null.
     */
    @SerializedName("silence")
    public String silence = "Never";
    @SerializedName("sub_type")
    public String upgradeSubType;
    @SerializedName("internal_no")
    public long upgradeInternalNo;

    public static final String UPGRADE_TYPE_FORCE = "Force";
    public static final String UPGRADE_TYPE_NORMAL = "Normal";
    public static final String UPGRADE_TYPE_MANUAL = "Manual";

    public static final String SILENCE_ALWAYS = "Always";
    public static final String SILENCE_WIFI = "Wifi";
    public static final String SILENCE_NEVER = "Never";

    /**
     * Any value other than "Never" (ignoring case) counts as silent, including "Wifi", unknown
     * strings and null. For example, "wifi" or null returns true, while "NEVER" returns false.
     */
    public boolean isSilence() {
        return !SILENCE_NEVER.equalsIgnoreCase(silence);
    }

    /**
     * Only "Manual" in any letter case matches. A null upgradeType returns false because
     * equalsIgnoreCase(null) is false.
     */
    public boolean isManual() {
        return UPGRADE_TYPE_MANUAL.equalsIgnoreCase(upgradeType);
    }

    @Override
    public String toString() {
        // Includes the inherited fields from the base class, so the log line shows the whole
        // record.
        return "AppUpgradeInfo{" +
                "appId='" + appId + '\'' +
                ", showType='" + showType + '\'' +
                ", upgradeType='" + upgradeType + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", tips='" + tips + '\'' +
                ", okText='" + okText + '\'' +
                ", alertPeriod=" + alertPeriod +
                ", silence='" + silence + '\'' +
                ", upgradeSubType='" + upgradeSubType + '\'' +
                ", upgradeInternalNo=" + upgradeInternalNo +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", buildNo=" + buildNo +
                ", serverTime=" + serverTime +
                '}';
    }
}

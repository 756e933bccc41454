/*
 * Reports a fixed build number, version name and log text through static getters; the private
 * fields are never reassigned here.
 */
package com.dralero.cpay.midsdk;

public final class MidLayerVersion {

    private static int versionCode = 22;
    private static String versionLog = "1.修改硬件升级后，打印字号无法生效的问题";//版本日志
    private static String versionName = "0.2.5";//版本名称

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getVersionLog() {
        return versionLog;
    }
}

/*
 * Reads version and package names from installed packages or APK files, and checks whether
 * external storage is mounted.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class Utils {

    /**
     * 获取已安装apk的版本信息
     *
     * @param pkgName 包名
     */
    public static String getInstalledVersionName(Context context, String pkgName) {
        // A null package name and a package that is not installed both yield null; the latter also
        // prints a stack trace.
        if (pkgName == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static String getPackageName(Context context, String apkFilePath) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive at the path without installing it; an unreadable or non-APK file
        // gives null.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath
                , PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            return packageInfo.applicationInfo.packageName;
        }
        return null;
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSDCard() {
        // Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取sdcard根路径
     */
    public static String getSDCardRootPath() {
        if (hasSDCard()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            return externalStorageDirectory.getAbsolutePath();
        }

        // Returns an empty string rather than null when storage is not mounted.
        return "";
    }
}

/*
 * Reports whether a package is installed by asking the PackageManager for its info.
 */
package com.taltetro.cloud.pos.baifu;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * 判断第三方应用是否已安装
     *
     * @param context
     * @param packageName 应用包名
     * @return 已安装时为true
     */
    public static boolean isThirdAppExist(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // A NameNotFoundException means the package is absent; null or empty input returns
            // false without a lookup.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

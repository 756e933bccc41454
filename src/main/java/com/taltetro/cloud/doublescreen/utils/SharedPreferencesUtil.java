/*
 * Stores and reads long values in one private preference file; each call fetches the
 * SharedPreferences from the given context.
 */
package com.taltetro.cloud.doublescreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 副屏发送任务id等数据的本地保存
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "doublescreen";

    private static SharedPreferences getShare(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, long value) {
        SharedPreferences.Editor editor = getShare(context).edit();
        editor.putLong(key, value);
        // commit writes synchronously, so the value is stored before put returns.
        editor.commit();
    }

    /** 未保存过时返回-1 */
    public static long getLong(Context context, String key) {
        return getShare(context).getLong(key, -1L);
    }

}

/*
 * Stand-in for the Tencent MID SDK's Util: mid validity check and logging.
 */
package com.tencent.mid.util;

import android.util.Log;

public class Util {

    private static final String TAG = "MID";

    /** A mid is valid when it is a non-blank id other than "0". */
    public static boolean isMidValid(String mid) {
        return mid != null && mid.trim().length() > 0 && !"0".equals(mid.trim());
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }
}

/*
 * Writes messages to logcat at debug level under one fixed tag, gated by a constant flag.
 */
package com.dralero.sytadex.util;

import android.util.Log;

public class LogUtil {
    private static final boolean isDebug = true;

    private static final String TAG = "SMARTPOSSDK";

    public static void print(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
}

/*
 * Stand-in for the briletro print SDK's Logger: forwards to android.util.Log.
 */
package com.briletro.print.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "BriletroPrint";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

/*
 * Stand-in for the CPAY mid-SDK's PrivateLogger: the SDK's logger, writing
 * through android.util.Log.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.util.Log;

public class PrivateLogger {

    private static final PrivateLogger DEFAULT = new PrivateLogger();

    public static PrivateLogger getDefaultInstance() {
        return DEFAULT;
    }

    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

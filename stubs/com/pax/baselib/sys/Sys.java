/*
 * Stand-in for the PAX base library's Sys: beepErr() sounds the terminal's
 * error beep through BaseSystemManager. Without the device service the beep
 * cannot be sounded; the failure is logged.
 */
package com.pax.baselib.sys;

import android.util.Log;

import com.pax.api.BaseSystemException;
import com.pax.api.BaseSystemManager;

public class Sys {

    private static final String TAG = "Sys";

    public static void beepErr() {
        try {
            BaseSystemManager.getInstance().beepF((byte) 6, 200);
        } catch (BaseSystemException e) {
            Log.w(TAG, "beepErr: " + e.getMessage());
        }
    }
}

/*
 * Stand-in for the PAX base library's Register: unregister() hands the RPC
 * link to the terminal's device service back (BCKServiceConnImpl calls it before
 * the bank card payment service takes over the reader). The stand-in keeps the
 * link state only: no device service is present here.
 */
package com.pax.baselib.register;

import android.util.Log;

public class Register {

    private static final String TAG = "Register";

    private static boolean registered = true;

    public static synchronized void unregister() {
        if (registered) {
            Log.i(TAG, "device service link released");
            registered = false;
        }
    }
}

/*
 * Stand-in for the Landi print SDK's PrintBinder, which binds the app to the terminal's print
 * service. No Landi print service is installed here, so binding fails: false is returned and the
 * connection is never called, leaving the app without a printer.
 */
package com.landi.print.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class PrintBinder {

    public static boolean bindPrintService(Context context, Intent intent, ServiceConnection conn, int flags) {
        return false;
    }
}

/*
 * Stand-in for the Landi finance kit's CashBoxBinder, which binds the app to the terminal's cash
 * drawer service. No such service is installed here, so binding fails: false is returned and the
 * connection is never called, leaving the app without a cash drawer.
 */
package com.landicorp.financekit.cashbox;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class CashBoxBinder {

    public static boolean bindService(Context context, Intent intent, ServiceConnection conn, int flags) {
        return false;
    }
}

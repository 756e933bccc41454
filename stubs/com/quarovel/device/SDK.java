/*
 * Stand-in for the Posin (quarovel) device SDK entry point com.quarovel.device.SDK.
 * init() only remembers the application context; the devices it would give access to
 * (printer, customer display, cash drawer) are absent, see their newInstance().
 */
package com.quarovel.device;

import android.content.Context;

public class SDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}

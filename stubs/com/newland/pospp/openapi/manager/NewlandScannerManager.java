/*
 * Stand-in for the Newland OpenAPI's NewlandScannerManager: wraps the binder of the terminal's Newland scanner service.
 * The app only obtains it through ServiceManagersHelper and calls nothing on it.
 */
package com.newland.pospp.openapi.manager;

import android.os.IBinder;

public class NewlandScannerManager implements ServiceManager {
    private final IBinder binder;

    private NewlandScannerManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandScannerManager newInstance(IBinder binder) {
        return new NewlandScannerManager(binder);
    }
}

/*
 * Stand-in for the Newland OpenAPI's NewlandBasicManager: wraps the binder of the terminal's Newland
 * basic service (may be null), and installs the OpenAPI's crash reporter (UncaughtHandler) as the
 * app's default uncaught-exception handler.
 */
package com.newland.pospp.openapi.manager;

import android.app.Application;
import android.os.IBinder;

public class NewlandBasicManager implements ServiceManager {
    private final IBinder binder;

    private NewlandBasicManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandBasicManager newInstance(IBinder binder) {
        return new NewlandBasicManager(binder);
    }

    public void initCrashReport(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(application));
    }
}

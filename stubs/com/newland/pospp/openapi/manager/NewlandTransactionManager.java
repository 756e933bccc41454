/*
 * Stand-in for the Newland OpenAPI's NewlandTransactionManager: wraps the binder of the terminal's Newland transaction service.
 * The app only obtains it through ServiceManagersHelper and calls nothing on it.
 */
package com.newland.pospp.openapi.manager;

import android.os.IBinder;

public class NewlandTransactionManager implements ServiceManager {
    private final IBinder binder;

    private NewlandTransactionManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandTransactionManager newInstance(IBinder binder) {
        return new NewlandTransactionManager(binder);
    }
}

/*
 * Stand-in for the Newland OpenAPI's NewlandAuthorizedManager: wraps the binder of the terminal's Newland authorization service.
 * The app only obtains it through ServiceManagersHelper and calls nothing on it.
 */
package com.newland.pospp.openapi.manager;

import android.os.IBinder;

public class NewlandAuthorizedManager implements ServiceManager {
    private final IBinder binder;

    private NewlandAuthorizedManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandAuthorizedManager newInstance(IBinder binder) {
        return new NewlandAuthorizedManager(binder);
    }
}

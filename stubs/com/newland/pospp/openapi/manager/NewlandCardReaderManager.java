/*
 * Stand-in for the Newland OpenAPI's NewlandCardReaderManager: wraps the binder of the terminal's Newland card reader service.
 * The app only obtains it through ServiceManagersHelper and calls nothing on it.
 */
package com.newland.pospp.openapi.manager;

import android.os.IBinder;

public class NewlandCardReaderManager implements INewlandCardReaderManager {
    private final IBinder binder;

    private NewlandCardReaderManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandCardReaderManager newInstance(IBinder binder) {
        return new NewlandCardReaderManager(binder);
    }
}

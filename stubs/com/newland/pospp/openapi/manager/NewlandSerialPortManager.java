/*
 * Stand-in for the Newland OpenAPI's NewlandSerialPortManager: wraps the binder of the terminal's Newland serial port service.
 * The app only obtains it through ServiceManagersHelper and calls nothing on it.
 */
package com.newland.pospp.openapi.manager;

import android.os.IBinder;

public class NewlandSerialPortManager implements ServiceManager {
    private final IBinder binder;

    private NewlandSerialPortManager(IBinder binder) {
        this.binder = binder;
    }

    public static NewlandSerialPortManager newInstance(IBinder binder) {
        return new NewlandSerialPortManager(binder);
    }
}

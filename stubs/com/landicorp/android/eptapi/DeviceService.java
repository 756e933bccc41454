/*
 * Stand-in for the Landi EPT API's DeviceService, through which an app logs in to (and out of) the
 * terminal's device service. There is no Landi device service here and nothing is ever logged in,
 * so logging out has nothing to release.
 */
package com.landicorp.android.eptapi;

public class DeviceService {

    public static void logout() {
    }
}

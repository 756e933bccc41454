/*
 * Stand-in for the Landi EPT API's DSMConnectListener: outcome of connecting to the dual-screen
 * manager service.
 */
package com.landicorp.android.eptapi.dualscreen;

public interface DSMConnectListener {

    void onReady(DualScreenManager manager);

    void onError();

    void onDisconnect();
}

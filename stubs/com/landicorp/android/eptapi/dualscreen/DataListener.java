/*
 * Stand-in for the Landi EPT API's dual-screen DataListener: data sent from the other screen.
 */
package com.landicorp.android.eptapi.dualscreen;

public interface DataListener {

    void onReceive(byte[] data);
}

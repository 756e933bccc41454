/*
 * Stand-in for the CPAY mid-SDK's OledDevImpl: the small customer OLED display
 * (AidlOled of the device service). There is no display here: display() and
 * clear() answer false.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import com.dralero.cpay.midsdk.dev.define.AbsOledDev;
import com.dralero.sytadex.aidl.oled.AidlOled;

class OledDevImpl extends AbsOledDev {

    private static OledDevImpl instance;

    private AidlOled oled;

    private OledDevImpl() {
    }

    static synchronized OledDevImpl getInstance(AidlOled oled) {
        if (instance == null) {
            instance = new OledDevImpl();
        }
        instance.oled = oled;
        return instance;
    }

    @Override
    public boolean display(String lineOne, String lineTwo) {
        logger.warn(TAG, "display: no OLED display");
        return false;
    }

    @Override
    public boolean clear() {
        logger.warn(TAG, "clear: no OLED display");
        return false;
    }
}

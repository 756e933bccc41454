/*
 * Stand-in for the CPAY mid-SDK's PsamCardDevImpl: the PSAM card slots of the
 * device service. There is no PSAM reader here: open()/setETU()/close() answer
 * false and reset()/sendAPDU() return null.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.psam.EnumPsamIndex;
import com.dralero.sytadex.aidl.sys.AidlDeviceManager;

class PsamCardDevImpl implements IPsamCardDev {

    private static PsamCardDevImpl instance;

    private AidlDeviceManager manager;

    private PsamCardDevImpl() {
    }

    static synchronized PsamCardDevImpl getInstance(AidlDeviceManager manager) {
        if (instance == null) {
            instance = new PsamCardDevImpl();
        }
        instance.manager = manager;
        return instance;
    }

    private void noReader(String func) {
        logger.warn(TAG, func + ": no PSAM card reader");
    }

    @Override
    public boolean open(EnumPsamIndex index) {
        noReader("open");
        return false;
    }

    @Override
    public byte[] reset() {
        noReader("reset");
        return null;
    }

    @Override
    public boolean setETU(byte etu) {
        noReader("setETU");
        return false;
    }

    @Override
    public byte[] sendAPDU(byte[] apdu) {
        noReader("sendAPDU");
        return null;
    }

    @Override
    public boolean close() {
        return false;
    }
}

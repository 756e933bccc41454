/*
 * Stand-in for the CPAY mid-SDK's IcCardDevImpl: the contact IC card reader
 * (AidlICCard of the device service). There is no reader here: open/halt/close
 * only log, getStatus() is false and reset()/send() return null.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import com.dralero.cpay.midsdk.dev.define.AbsIcCardDev;
import com.dralero.sytadex.aidl.iccard.AidlICCard;

class IcCardDevImpl extends AbsIcCardDev {

    private static IcCardDevImpl instance;

    private AidlICCard icCard;

    private IcCardDevImpl() {
    }

    static synchronized IcCardDevImpl getInstance(AidlICCard icCard) {
        if (instance == null) {
            instance = new IcCardDevImpl();
        }
        instance.icCard = icCard;
        return instance;
    }

    private void noReader(String func) {
        logger.warn(TAG, func + ": no IC card reader");
    }

    @Override
    public void open() {
        noReader("open");
    }

    @Override
    public boolean getStatus() {
        return false;
    }

    @Override
    public byte[] reset() {
        noReader("reset");
        return null;
    }

    @Override
    public byte[] send(byte[] apdu) {
        noReader("send");
        return null;
    }

    @Override
    public void halt() {
        noReader("halt");
    }

    @Override
    public void close() {
    }
}

/*
 * Stand-in for the CPAY mid-SDK's RfCardDevImpl: the contactless card reader
 * (AidlRFCard of the device service). There is no reader here: open/halt/close
 * only log, getStatus() is false and reset()/send()/readCardType() return null.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import com.dralero.cpay.midsdk.dev.define.AbsRfCardDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.sytadex.aidl.rfcard.AidlRFCard;

class RfCardDevImpl extends AbsRfCardDev {

    private static RfCardDevImpl instance;

    private AidlRFCard rfCard;

    private RfCardDevImpl() {
    }

    static synchronized RfCardDevImpl getInstance(AidlRFCard rfCard) {
        if (instance == null) {
            instance = new RfCardDevImpl();
        }
        instance.rfCard = rfCard;
        return instance;
    }

    private void noReader(String func) {
        logger.warn(TAG, func + ": no contactless card reader");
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
    public byte[] send(byte[] rats) {
        noReader("send");
        return null;
    }

    @Override
    public EnumCardType readCardType() {
        noReader("readCardType");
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

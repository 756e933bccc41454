/*
 * Stand-in for the CPAY mid-SDK's PinPadImpl: the PIN pad (device 8197 of the
 * device service's AidlDeviceManager). getPin() runs PinPadRunnable, whose
 * PinPadCallback reports through AbsPinPadDev's handler to the PinListener.
 * Without the device service there is no PIN pad: open() fails, getPin()
 * reports an error, and the key/MAC/encryption calls answer false / null.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.Handler;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsPinPadDev;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumDataEncryMode;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinParams;
import com.dralero.sytadex.aidl.pinpad.AidlPinPad;
import com.dralero.sytadex.aidl.pinpad.PinInfo;
import com.dralero.sytadex.aidl.pinpad.PinPadInputPinCallback;
import com.dralero.sytadex.aidl.sys.AidlDeviceManager;

class PinPadImpl extends AbsPinPadDev {

    /** The PIN pad with the key index configured for PIN entry. */
    static final class PinPadDev {
        private final AidlPinPad pinPad;
        private final PinPadConfig config;

        PinPadDev(AidlPinPad pinPad, PinPadConfig config) {
            this.pinPad = pinPad;
            this.config = config;
        }

        int getPikIndex() {
            return config.getPikIndex();
        }

        void getPin(PinInfo pinInfo, PinPadInputPinCallback callback) throws RemoteException {
            if (pinPad == null) {
                throw new RemoteException("no PIN pad");
            }
            pinPad.getPin(pinInfo, callback);
        }
    }

    private static PinPadImpl instance;

    private AidlPinPad pinPad;

    private PinPadImpl() {
        super();
    }

    static synchronized PinPadImpl getInstance(AidlDeviceManager manager) {
        if (instance == null) {
            instance = new PinPadImpl();
        }
        try {
            instance.pinPad = AidlPinPad.Stub.asInterface(manager.getDevice(8197));
        } catch (RemoteException e) {
            logger.warn(TAG, "PIN pad not obtained, " + e.toString());
            instance.pinPad = null;
        }
        return instance;
    }

    PinPadDev getPinPadDev() {
        return new PinPadDev(pinPad, config);
    }

    PinPadConfig getMinkeyLength() {
        return config;
    }

    PinPadConfig getMaxkeyLength() {
        return config;
    }

    Handler getHandler() {
        return handler;
    }

    private void noPinPad(String func) {
        logger.warn(TAG, func + ": no PIN pad");
    }

    @Override
    public boolean open(int flag) {
        if (pinPad == null) {
            noPinPad("open");
            return false;
        }
        return true;
    }

    @Override
    public boolean close() {
        return true;
    }

    @Override
    public void config(PinPadConfig pinPadConfig) {
        if (pinPadConfig != null) {
            config = pinPadConfig;
            isConfig = true;
        }
    }

    @Override
    public void getPin(PinParams param, PinListener listener) {
        this.listener = listener;
        checkIsConfiged();
        if (pinPad == null) {
            noPinPad("getPin");
            MessageSender.sendMessage(handler, MSG_ERROR, ErrorCode.ERR_REMOTE_EXP, "no PIN pad");
            return;
        }
        new Thread(new PinPadRunnable(this, param)).start();
    }

    @Override
    public void confirmPin() {
        noPinPad("confirmPin");
    }

    @Override
    public void cancelGetPin() {
        MessageSender.sendMessage(handler, MSG_CANCEL);
    }

    @Override
    public boolean display(String lineOne, String lineTwo) {
        noPinPad("display");
        return false;
    }

    @Override
    public String getMac(EnumMacType macType, String indexKey, byte[] data) {
        noPinPad("getMac");
        return null;
    }

    @Override
    public byte[] getRandom() {
        noPinPad("getRandom");
        return null;
    }

    @Override
    public byte[] encryData(EnumDataEncryMode encryMode, byte[] data, String indexKey) {
        noPinPad("encryData");
        return null;
    }

    @Override
    public byte[] encryData(int mode, EnumDataEncryMode encryMode, byte[] data, String indexKey) {
        noPinPad("encryData");
        return null;
    }

    @Override
    public boolean loadTMK(String key, String value) {
        noPinPad("loadTMK");
        return false;
    }

    @Override
    public boolean loadTMK(int zone, String key, String value) {
        noPinPad("loadTMK");
        return false;
    }

    @Override
    public boolean loadTMK2(String key, String value) {
        noPinPad("loadTMK2");
        return false;
    }

    @Override
    public boolean loadTMK2(int zone, String key, String value) {
        noPinPad("loadTMK2");
        return false;
    }

    @Override
    public boolean loadTEK(String key, String value) {
        noPinPad("loadTEK");
        return false;
    }

    @Override
    public boolean loadWorkKey(EnumWorkKeyType keyType, String key, String value) {
        noPinPad("loadWorkKey");
        return false;
    }

    @Override
    public boolean loadAUK(int keyZone, String key, String value) {
        noPinPad("loadAUK");
        return false;
    }

    @Override
    public boolean loadKEK(String key) {
        noPinPad("loadKEK");
        return false;
    }
}

/*
 * Declares the device-getter contract that a concrete SDK adapter fills in, one abstract getter
 * for each terminal device or service, plus a logger and a tag shared through static fields.
 * Callers obtain a subclass instance and ask it for each device.
 */
package com.dralero.cpay.midsdk.dev.adapter;

import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.IIcCardDev;
import com.dralero.cpay.midsdk.dev.define.IOledDev;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.IRfCardDev;
import com.dralero.cpay.midsdk.dev.define.ISerialPortDev;
import com.dralero.cpay.midsdk.dev.define.ISystemService;

/**
 * SDK设备管理接口
 *
 */
public abstract class BaseSDKDevManager {

    protected static PrivateLogger logger = PrivateLogger.getDefaultInstance();

    /**
     * TAG is static, so every construction overwrites it for all subclasses; after the constructor
     * runs it holds the simple name of the most recently constructed subclass.
     */
    protected BaseSDKDevManager() {
        TAG = getClass().getSimpleName();
    }

    protected static String TAG = BaseSDKDevManager.class.getSimpleName();

    public abstract ICardReaderDev getCardReaderDev();

    public abstract IPinPadDev getPinPadDev();

    public abstract IPrinterDev getPrinterDev();

    public abstract IPbocService getPbocService();

    public abstract ISystemService getSystemService();

    public abstract ISerialPortDev getSerialPortDev();

    public abstract IIcCardDev getIcCardDev();

    public abstract IRfCardDev getRfCardDev();

    public abstract IOledDev getOledDev();

    public abstract IPsamCardDev getPsamCardDev();

}

/*
 * Keeps one process-wide adapter around a remote AidlDeviceManager and builds each device wrapper
 * from it. Most getters ask the manager for a binder by a numeric device id, convert it to the
 * matching AIDL interface and hand it to that wrapper's getInstance. On a failed lookup they log
 * and return null. The pin pad, system service and PSAM wrappers get the manager itself instead of
 * a binder. Whatever manager the latest getInstance call supplied is used by every later getter.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.adapter.BaseSDKDevManager;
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
import com.dralero.sytadex.aidl.iccard.AidlICCard;
import com.dralero.sytadex.aidl.oled.AidlOled;
import com.dralero.sytadex.aidl.pboc.AidlEMVL2;
import com.dralero.sytadex.aidl.printer.AidlPrinter;
import com.dralero.sytadex.aidl.rfcard.AidlRFCard;
import com.dralero.sytadex.aidl.serialport.AidlSerialPort;
import com.dralero.sytadex.aidl.sys.AidlDeviceManager;

/**
 * 设备管理器实现
 *
 */
public final class CpaySDKDevManager extends BaseSDKDevManager {

    private static CpaySDKDevManager instance;

    private AidlDeviceManager manager;

    /**
     * Creates the instance on the first call only. Later calls keep that instance but replace its
     * manager when the stored one is null or differs by equals, so a null argument also clears a
     * stored manager.
     */
    public static CpaySDKDevManager getInstance(AidlDeviceManager manager) {
        if (instance == null) {
            instance = new CpaySDKDevManager(manager);
        } else {
            if (instance.manager != null) {
                if (!instance.manager.equals(manager)) {
                    instance.manager = manager;
                }
            } else {
                instance.manager = manager;
            }
        }
        return instance;
    }

    private CpaySDKDevManager(AidlDeviceManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public ICardReaderDev getCardReaderDev() {
        // Catches any Exception, so a null manager here also yields null. The getters that catch
        // only RemoteException let such errors propagate.
        try {
            // Device id 8213 is also used by getPbocService, so the card reader and the PBOC
            // service wrap the same EMV binder.
            IBinder binder = this.manager.getDevice(8213);
            return CardReaderImpl.getInstance(AidlEMVL2.Stub.asInterface(binder));
        } catch (Exception e) {
            logger.error(TAG, "获取读卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPinPadDev getPinPadDev() {
        // Nothing remote happens here, so there is no exception handling. The wrapper receives the
        // manager and does its own lookup.
        return PinPadImpl.getInstance(this.manager);
    }

    @Override
    public IPrinterDev getPrinterDev() {
        try {
            return PrinterDevImpl.getInstance(AidlPrinter.Stub.asInterface(this.manager
                    .getDevice(8195)));
        } catch (RemoteException e) {
            logger.error(TAG, "获取打印机设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPbocService getPbocService() {
        try {
            IBinder binder = this.manager.getDevice(8213);
            return PbocServiceImpl.getInstance(AidlEMVL2.Stub.asInterface(binder));
        } catch (Exception e) {
            logger.error(TAG, "获取PBOC服务异常，" + e.toString());
            return null;
        }
    }

    @Override
    public ISystemService getSystemService() {
        return SystemServiceImpl.getInstance(this.manager);
    }

    @Override
    public ISerialPortDev getSerialPortDev() {
        try {
            return SerialPortDevImpl.getInstance(AidlSerialPort.Stub.asInterface(this.manager
                    .getDevice(8200)));
        } catch (RemoteException e) {
            logger.error(TAG, "获取串口设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IIcCardDev getIcCardDev() {
        try {
            return IcCardDevImpl.getInstance(AidlICCard.Stub.asInterface(this.manager.getDevice(8196)));
        } catch (RemoteException e) {
            logger.error(TAG, "获取IC卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IRfCardDev getRfCardDev() {
        try {
            return RfCardDevImpl.getInstance(AidlRFCard.Stub.asInterface(this.manager.getDevice(8199)));
        } catch (RemoteException e) {
            logger.error(TAG, "获取RF卡设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IOledDev getOledDev() {
        try {
            return OledDevImpl.getInstance(AidlOled.Stub.asInterface(this.manager.getDevice(8211)));
        } catch (RemoteException e) {
            // A missing auxiliary display is logged as a warning rather than an error, but the
            // caller still gets null.
            logger.warn(TAG, "获取辅屏设备异常，" + e.toString());
            return null;
        }
    }

    @Override
    public IPsamCardDev getPsamCardDev() {
        return PsamCardDevImpl.getInstance(this.manager);
    }
}

/*
 * Stand-in for the CPAY mid-SDK's DeviceFactory: init() binds the Dralero
 * device service of the SDK type (EnumSDKType's package and service action);
 * once connected, the devices (printer, system service, ...) come from
 * CpaySDKDevManager over the service's AidlDeviceManager. The device service
 * is not installed here, so the binding yields no manager: init reports
 * false to its callback and getPrinterDev() / getSystemDev() return null.
 */
package com.dralero.cpay.midsdk.dev;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralero.cpay.midsdk.dev.adapter.BaseSDKDevManager;
import com.dralero.cpay.midsdk.dev.adapter.cpay.CpaySDKDevManager;
import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.ISystemService;
import com.dralero.sytadex.aidl.sys.AidlDeviceManager;

public final class DeviceFactory {

    private static final String TAG = "DeviceFactory";
    private static final PrivateLogger logger = PrivateLogger.getDefaultInstance();

    public interface InitCallback {
        void onResult(boolean isSuccess);
    }

    private static DeviceFactory instance;
    private static Context context;
    private static EnumSDKType sdkType;

    private BaseSDKDevManager devManager;
    private InitCallback callback;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AidlDeviceManager manager = AidlDeviceManager.Stub.asInterface(service);
            if (manager != null && sdkType == EnumSDKType.CPAY_SDK) {
                devManager = CpaySDKDevManager.getInstance(manager);
            }
            finishInit(devManager != null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.warn(TAG, "device service disconnected");
            devManager = null;
        }
    };

    private DeviceFactory() {
    }

    public static synchronized DeviceFactory getInstance() {
        if (instance == null) {
            instance = new DeviceFactory();
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static EnumSDKType getSdkType() {
        return sdkType;
    }

    public void init(Context ctx, EnumSDKType type) {
        init(ctx, type, null);
    }

    public void init(Context ctx, EnumSDKType type, InitCallback initCallback) {
        context = ctx;
        sdkType = type;
        callback = initCallback;
        Intent intent = new Intent(type.getServiceAction());
        intent.setPackage(type.getPackageName());
        try {
            bound = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            logger.warn(TAG, "device service " + type.getPackageName() + " not available");
            finishInit(false);
        }
    }

    private void finishInit(boolean success) {
        if (!success) {
            logger.warn(TAG, "device manager not obtained");
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }

    public IPrinterDev getPrinterDev() {
        return devManager == null ? null : devManager.getPrinterDev();
    }

    public ISystemService getSystemDev() {
        return devManager == null ? null : devManager.getSystemService();
    }

    public void release() {
        if (bound && context != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                logger.warn(TAG, "unbind: " + e.getMessage());
            }
        }
        bound = false;
        devManager = null;
    }
}

/*
 * Supplies default ISystemService behaviour for device-specific subclasses: identity and version
 * getters read android.os.Build, TelephonyManager and the installed SDK package through
 * DeviceFactory's context, and popCashBox reports false. Install results flow through
 * installStatusHandler: a subclass stores the caller's InstallStatusListener in installListener,
 * then posts a MSG_INSTALL_FINIFSHED or MSG_INSTALL_FAILED message, and the handler calls that
 * listener once. The handler is built during field initialisation, so DeviceFactory must already
 * hold a context when a subclass is constructed.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dralero.cpay.midsdk.MidLayerVersion;
import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;

/**
 * System 抽象类
 *
 */
public abstract class AbsSystemService implements ISystemService {

    private static final Uri APN_URI = Uri.parse("content://telephony/carriers");
    /**
     * Listener for the pending install or uninstall. The subclass sets it before posting a result,
     * and the handler clears it after one callback, so a second message for the same operation is
     * ignored.
     */
    protected InstallStatusListener installListener;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * the result.
     */
    protected Handler installStatusHandler = new Handler(DeviceFactory.getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INSTALL_FINIFSHED:
                    if (installListener != null) {
                        // These bundle keys must match the ones the posting code uses; a missing
                        // key yields null for strings and 0 for the int.
                        String packageName = msg.getData().getString("KEY_PACKAGE_NAME");
                        installListener.onFinished(packageName);
                        installListener = null;
                    }
                    break;
                case MSG_INSTALL_FAILED:
                    if (installListener != null) {
                        int errorCode = msg.getData().getInt("KEY_ERROR_CODE");
                        String errorInfo = msg.getData().getString("KEY_ERROR_INFO");
                        installListener.onError(errorCode, errorInfo);
                        installListener = null;
                    }
                    break;
            }
        }
    };

    @Override
    public String getManufactureName() {
        return "Dralero";
    }

    @Override
    public String getAndroidOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getAndroidRomVersion() {
        return android.os.Build.BRAND;
    }

    @Override
    public String getModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public String getSDKVersion() {
        // Maps the SDK type to its package name and returns the version name of that installed
        // package.
        EnumSDKType type = DeviceFactory.getSdkType();
        String packageName = type.getPackageName();
        return Utils.getInstalledVersionName(DeviceFactory.getContext(), packageName);
    }

    @Override
    public String getCpayMidLayerVersion() {
        return MidLayerVersion.getVersionName();
    }


    @Override
    public String getIMSI() {
        TelephonyManager tm = (TelephonyManager) DeviceFactory.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    @Override
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) DeviceFactory.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    @Override
    public boolean popCashBox() {
        return false;
    }

    protected void logUnsupportInfo(String moduleName) {
        EnumSDKType sdkType = DeviceFactory.getSdkType();
        // TAG here resolves to ISystemService's redeclared TAG, so these warnings are logged under
        // ISystemService.
        logger.warn(TAG, sdkType + "不支持该接口，" + moduleName);
    }

}

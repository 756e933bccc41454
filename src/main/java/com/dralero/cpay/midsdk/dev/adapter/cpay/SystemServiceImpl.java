/*
 * Adapts a terminal's remote system services to the AbsSystemService API so callers get install
 * and uninstall, reboot, clock, Wi-Fi, USB, serial-number, version and cash-box operations.
 * getInstance keeps one shared instance but rebinds its remote proxies from whatever device
 * manager is passed on each call, so the most recent caller's manager wins. Most methods forward
 * one call to a proxy, turn a RemoteException into false or null, and print the stack trace.
 * Install, uninstall and touch events report back through Binder stub callbacks that relay into
 * the caller's listener. The Wi-Fi MAC address comes from the Android WifiManager instead of a
 * remote service.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;
import com.dralero.cpay.midsdk.dev.define.AbsSystemService;
import com.dralero.cpay.midsdk.dev.define.system.EnumHardDriverType;
import com.dralero.cpay.midsdk.dev.define.system.GlobalTouchListener;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;
import com.dralero.sytadex.aidl.cashbox.AidlCashBox;
import com.dralero.sytadex.aidl.pinpad.AidlPinPad;
import com.dralero.sytadex.aidl.sys.AidlDeviceManager;
import com.dralero.sytadex.aidl.sys.AidlSystemSettingService;
import com.dralero.sytadex.aidl.sys.IPackageInstallListener;
import com.dralero.sytadex.aidl.sys.IPackageUnInstallListener;
import com.dralero.sytadex.aidl.sys.TouchListener;
import com.dralero.sytadex.aidl.version.AidlVersionHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class SystemServiceImpl extends AbsSystemService {

    /**
     * Proxy used by most operations; it stays null until a getInstance call binds it without a
     * RemoteException.
     */
    private AidlSystemSettingService systemService;
    private AidlDeviceManager deviceManager;
    private AidlVersionHelper versionService;
    private AidlCashBox cashBoxDev;
    /**
     * The one global touch listener registered right now; adding a new one replaces it.
     */
    private GlobalTouchListener touchListener;
    /**
     * Maps each caller listener to the exact Binder stub that was registered remotely, because
     * unregistering needs that same stub object.
     */
    private Map<GlobalTouchListener, TouchListener> touchMap = new HashMap<>();

    private static SystemServiceImpl instance;

    public static SystemServiceImpl getInstance(AidlDeviceManager deviceManager) {
        if (instance == null) {
            synchronized (SystemServiceImpl.class) {
                if (instance == null) {
                    instance = new SystemServiceImpl();
                }
            }
        }

        // Runs on every call, not only the first, so a later call with another manager rebinds all
        // three proxies to it.
        instance.deviceManager = deviceManager;
        try {
            // 8203: system setting service, 8222: version service, 8204: cash box
            instance.systemService = AidlSystemSettingService.Stub.asInterface(deviceManager.getDevice(8203));
            // Proxies are assigned in order, so if one getDevice call throws, the earlier ones are
            // already rebound and the later ones keep their previous value, or null on a first
            // call.
            instance.versionService = AidlVersionHelper.Stub.asInterface(deviceManager.getDevice(8222));
            instance.cashBoxDev = AidlCashBox.Stub.asInterface(deviceManager.getDevice(8204));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return instance;
    }

    private SystemServiceImpl() {
    }


    @Override
    public boolean executeCmd(String cmd) {
        logUnsupportInfo("executeCmd");
        return false;
    }

    @Override
    public void silentInstall(String apkPath, final InstallStatusListener listener) {
        if (listener == null) {
            logger.warn(TAG, "静默安装监听器不能为空");
            return;
        }
        if (systemService == null) {
            listener.onError(256, "远程服务异常");
            return;
        }
        // Files that are missing are rejected here, before any remote call, and reported with code
        // 258.
        if (!new File(apkPath).exists()) {
            listener.onError(258, "文件不存在");
            return;
        }
        // The package name is read from the APK before installing so that both callbacks can
        // report it.
        final String pkgName = Utils.getPackageName(DeviceFactory.getContext(), apkPath);
        try {
            systemService.installApkBack(apkPath, new IPackageInstallListener.Stub() {
                @Override
                public void onInstallFinished() throws RemoteException {
                    logger.info(TAG, "静默安装成功，" + pkgName);
                    if (listener != null)
                        listener.onFinished(pkgName);
                }

                @Override
                public void onInstallError(int i) throws RemoteException {
                    // The remote error code is only logged; the listener always receives -1 with a
                    // generic message.
                    logger.warn(TAG, "静默安装失败，" + pkgName + "，错误码：" + i);
                    if (listener != null)
                        listener.onError(-1, "未知错误");
                }
            });
        } catch (RemoteException e) {
            // Reaches the listener only if the call itself fails; install results come later
            // through the stub callbacks.
            listener.onError(256, "远程服务异常");
        }
    }

    @Override
    public void silentUninstall(String pkgName, final InstallStatusListener listener) {
        if (listener == null) {
            logger.warn(TAG, "静默卸载监听器不能为空");
            return;
        }
        // Only an app whose version name can be read counts as installed; otherwise code 259 is
        // returned and nothing goes remote.
        boolean hasInstalled = Utils.getInstalledVersionName(DeviceFactory.getContext(), pkgName) != null ? true : false;
        if (!hasInstalled) {
            listener.onError(259, "应用未安装");
            return;
        }
        try {
            systemService.uninstallApkBack(pkgName, new IPackageUnInstallListener.Stub() {
                @Override
                public void onRemoveFinished() throws RemoteException {
                    listener.onFinished(pkgName);
                }

                @Override
                public void onRemoveError(int i) throws RemoteException {
                    logger.warn(TAG, "静默卸载失败，" + pkgName + "，错误码：" + i);
                    listener.onError(-1, "未知错误");
                }
            });
        } catch (RemoteException e) {
            listener.onError(256, "远程服务异常");
        }
    }

    @Override
    public void reboot() {
        try {
            systemService.powerReboot();
        } catch (RemoteException e) {
            logger.warn(TAG, "重启失败，" + e.toString());
        }
    }

    @Override
    public boolean updateSysTime(String str) {
        // Strings shorter than 14 characters are rejected because yyyyMMddHHmmss needs exactly 14
        // digits.
        if (str != null && str.length() >= 14) {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date;
            Calendar calendar;
            try {
                // DateFormat.parse reads from the start of the text and ignores what follows, so
                // extra characters after the first 14 are dropped. SimpleDateFormat is lenient by
                // default, so a month field of 13 rolls over into January of the next year.
                date = df.parse(str);
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
                logger.warn(TAG, "日期格式不合法，" + e.toString());
                return false;
            }

            try {
                // Fields go in the order second, minute, hour, day, month, year. Calendar.MONTH is
                // zero-based, so January arrives as 0.
                return systemService.setSystemTime(calendar.get(Calendar.SECOND),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.YEAR));
            } catch (RemoteException e) {
                e.printStackTrace();
                logger.warn(TAG, "日期更新失败，" + e.toString());
                return false;
            }
        } else {
            logger.warn(TAG, "日期格式不合法");
            return false;
        }
    }

    @Override
    public void openHID() {
        try {
            systemService.openHID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeHID() {
        try {
            systemService.closeHID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHardDriver(EnumHardDriverType type) {
        logUnsupportInfo("updateHardDriver");
    }

    @Override
    public boolean openWifi() {
        try {
            // Returns true whenever the remote call does not throw; the service's own result is
            // not checked.
            systemService.openWifi();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean closeWifi() {
        try {
            systemService.closeWifi();
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean mountUSB() {
        try {
            // Unlike the Wi-Fi calls, mount and umount return the service's own boolean result.
            return systemService.mount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean unmountUSB() {
        try {
            return systemService.umount();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getTerminalSn() {
        try {
            return systemService.readSerialNum();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPinPadSN() {
        try {
            // 8197: pin pad device
            AidlPinPad pinpadService = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            return pinpadService.getPinPadSn(40);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getSpecialPinPadSn(int i, int i1) {
        try {
            AidlPinPad pinpadService = AidlPinPad.Stub.asInterface(deviceManager.getDevice(8197));
            // Both arguments go straight to the pin pad service without any checks.
            return pinpadService.getPinPadSnFromProject(i, i1);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPsamCardNo() {
        try {
            return systemService.getPsamNo();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getIpAddr() {
        try {
            return systemService.getLocalIpAddress();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getMacAddr() {
        // Reads the address through the platform Wi-Fi service and upper-cases it; a null address
        // is returned as null.
        WifiManager wifi = (WifiManager) DeviceFactory.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();
        return macAddress != null ? macAddress.toUpperCase() : macAddress;
    }


    @Override
    public void addGlobalTouchListener(final GlobalTouchListener listener) {
        if (listener == null) {
            logger.warn(TAG, "注册屏幕监听失败，监听器为空");
            return;
        }

        // Only one listener is kept, so any previous listener has its stub unregistered remotely
        // and its map entry dropped before the new one is stored.
        if (touchListener != null) {
            removeGlobalTouchListener(touchListener);
            touchMap.remove(touchListener);
        }

        this.touchListener = listener;
        // The stub relays each touch value to this caller's listener; remote errors are only
        // logged and not passed on.
        TouchListener stub = new TouchListener.Stub() {
            @Override
            public void onTouch(int i) throws RemoteException {
                listener.onTouch(i);
            }

            @Override
            public void onError() throws RemoteException {
                logger.warn(TAG, "屏幕触摸监听发生错误");
            }
        };
        // The entry is stored before registering, so it still exists even if registration throws;
        // a later remove will then try to unregister it.
        touchMap.put(listener, stub);
        try {
            systemService.registerTouchListener(stub);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeGlobalTouchListener(GlobalTouchListener listener) {
        if (listener == null) {
            return;
        }
        // Looks up the stub created when this listener was added; a listener that was never added,
        // or was already removed, only logs a warning.
        TouchListener stub = touchMap.get(listener);
        if (stub == null) {
            logger.warn(TAG, "反注册屏幕触摸监听失败，传入对象未注册过！");
            return;
        }
        try {
            systemService.unregisterTouchListener(stub);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The entry is dropped even if unregistering threw, so the same listener cannot be removed
        // twice.
        touchMap.remove(listener);
    }


    /**
     * Returns at most maxLen characters of the log; for example, a 120-character result with
     * maxLen 100 gives its first 100 characters.
     */
    @Override
    public String readStorageLog(int i, String s, int maxLen) {
        try {
            String result = systemService.readStorageLog(i, s);
            if (result != null && result.length() > maxLen) {
                // A null result is returned unchanged.
                result = result.substring(0, maxLen);
            }
            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readSysVer() {
        try {
            return versionService.readSysVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readMidVer() {
        try {
            return versionService.readMidVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readM3Ver() {
        try {
            return versionService.readM3Ver();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readK21Ver() {
        try {
            return versionService.readK21Ver();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readEmvVer() {
        try {
            return versionService.readEmvVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String readBaseSdkVer() {
        try {
            // The base SDK version comes from the service's base platform version call.
            return versionService.readBasePlatformVer();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getModel() {
        // Picks a model name by matching substrings of the system version string; a null version
        // or no match gives "unKnown".
        String ver = readSysVer();
        if (ver == null) {
            return "unKnown";
        } else if (ver.contains("V8_V4")) {
            return "V8_V4";
        } else if (ver.contains("V8")) {
            return "V8";
        } else if (ver.contains("K9")) {
            return "K9";
        } else if (ver.contains("960e5")) {
            return "960E5.X";
        } else if (ver.contains("960e6")) {
            return "960E6.X";
        } else if (ver.contains("960e7")) {
            // Versions containing "960e7" are reported as "960F", not in the "960E7.X" pattern the
            // other two use.
            return "960F";
        } else {
            return "unKnown";
        }
    }

    @Override
    public boolean popCashBox() {
        try {
            // Returns the cash box's own result, or false when the remote call throws.
            return cashBoxDev.popCashBox();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}

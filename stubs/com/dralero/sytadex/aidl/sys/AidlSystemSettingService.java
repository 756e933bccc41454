/*
 * Stand-in for the Dralero device service AIDL interface AidlSystemSettingService:
 * the system settings service.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSystemSettingService extends IInterface {

    void installApkBack(String apkPath, IPackageInstallListener listener) throws RemoteException;

    void uninstallApkBack(String packageName, IPackageUnInstallListener listener) throws RemoteException;

    void powerReboot() throws RemoteException;

    boolean setSystemTime(int second, int minute, int hour, int day, int month, int year) throws RemoteException;

    void openHID() throws RemoteException;

    void closeHID() throws RemoteException;

    void openWifi() throws RemoteException;

    void closeWifi() throws RemoteException;

    boolean mount() throws RemoteException;

    boolean umount() throws RemoteException;

    /**
     * A null handler removes that name's registration here, whereas the JsBridge library's
     * registerHandler ignores a null handler and keeps any earlier one.
     */
    String readSerialNum() throws RemoteException;

    String getPsamNo() throws RemoteException;

    String getLocalIpAddress() throws RemoteException;

    void registerTouchListener(TouchListener listener) throws RemoteException;

    void unregisterTouchListener(TouchListener listener) throws RemoteException;

    String readStorageLog(int readPos, String logName) throws RemoteException;

    abstract class Stub extends Binder implements AidlSystemSettingService {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.sys.AidlSystemSettingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlSystemSettingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlSystemSettingService) {
                return (AidlSystemSettingService) iin;
            }
            // A binder from another process gives null here, unlike AIDL-generated code, which
            // wraps such a binder in a proxy; with no onTransact override, incoming calls are not
            // dispatched to these methods either.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

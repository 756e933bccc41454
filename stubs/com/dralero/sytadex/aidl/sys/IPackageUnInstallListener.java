/*
 * Stand-in for the Dralero device service AIDL interface IPackageUnInstallListener:
 * the silent uninstall callback.
 * Callers implement it by extending Stub and hand it to the device service,
 * which is absent here, so nothing calls it back.
 */
package com.dralero.sytadex.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageUnInstallListener extends IInterface {

    void onRemoveFinished() throws RemoteException;

    void onRemoveError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageUnInstallListener {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.sys.IPackageUnInstallListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPackageUnInstallListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPackageUnInstallListener) {
                return (IPackageUnInstallListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

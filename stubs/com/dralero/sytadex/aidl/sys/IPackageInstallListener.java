/*
 * Stand-in for the Dralero device service AIDL interface IPackageInstallListener:
 * the silent install callback.
 * Callers implement it by extending Stub and hand it to the device service,
 * which is absent here, so nothing calls it back.
 */
package com.dralero.sytadex.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallListener extends IInterface {

    void onInstallFinished() throws RemoteException;

    void onInstallError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallListener {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.sys.IPackageInstallListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPackageInstallListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPackageInstallListener) {
                return (IPackageInstallListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

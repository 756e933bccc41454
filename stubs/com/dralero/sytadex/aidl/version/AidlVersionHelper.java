/*
 * Stand-in for the Dralero device service AIDL interface AidlVersionHelper:
 * the firmware version service.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.version;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlVersionHelper extends IInterface {

    String readSysVer() throws RemoteException;

    String readMidVer() throws RemoteException;

    String readM3Ver() throws RemoteException;

    String readK21Ver() throws RemoteException;

    String readEmvVer() throws RemoteException;

    String readBasePlatformVer() throws RemoteException;

    abstract class Stub extends Binder implements AidlVersionHelper {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.version.AidlVersionHelper";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlVersionHelper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlVersionHelper) {
                return (AidlVersionHelper) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

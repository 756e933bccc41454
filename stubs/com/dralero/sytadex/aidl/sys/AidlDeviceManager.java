/*
 * Stand-in for the Dralero device service AIDL interface AidlDeviceManager:
 * the device manager (hands out the binder of each device by id).
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceManager extends IInterface {

    IBinder getDevice(int deviceType) throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceManager {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.sys.AidlDeviceManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDeviceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlDeviceManager) {
                return (AidlDeviceManager) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

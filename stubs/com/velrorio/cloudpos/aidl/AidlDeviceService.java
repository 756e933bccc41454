/*
 * Stand-in for the velrorio cloud POS SDK's device service AIDL, which hands out the binders of
 * the terminal's devices. There is no such service here: Stub.asInterface() only hands back an
 * implementation living in this process, otherwise null ("no device service").
 */
package com.velrorio.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {

    IBinder getPrinter() throws RemoteException;

    IBinder getCasher() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlDeviceService) {
                return (AidlDeviceService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

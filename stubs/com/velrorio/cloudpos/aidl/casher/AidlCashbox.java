/*
 * Stand-in for the velrorio cloud POS SDK's cash drawer AIDL. There is no such device here:
 * Stub.asInterface() only hands back an implementation living in this process, otherwise null.
 */
package com.velrorio.cloudpos.aidl.casher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCashbox extends IInterface {

    void open() throws RemoteException;

    abstract class Stub extends Binder implements AidlCashbox {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.casher.AidlCashbox";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCashbox asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlCashbox) {
                return (AidlCashbox) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the velrorio cloud POS SDK's casher AIDL (paper cutter, and the binder of the
 * cash drawer). There is no such device here: Stub.asInterface() only hands back an implementation
 * living in this process, otherwise null.
 */
package com.velrorio.cloudpos.aidl.casher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCasher extends IInterface {

    void autoCutPaper() throws RemoteException;

    IBinder getCashbox() throws RemoteException;

    abstract class Stub extends Binder implements AidlCasher {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.casher.AidlCasher";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCasher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlCasher) {
                return (AidlCasher) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

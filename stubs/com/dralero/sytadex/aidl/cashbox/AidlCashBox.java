/*
 * Stand-in for the Dralero device service AIDL interface AidlCashBox:
 * the cash drawer.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.cashbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCashBox extends IInterface {

    boolean popCashBox() throws RemoteException;

    abstract class Stub extends Binder implements AidlCashBox {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.cashbox.AidlCashBox";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCashBox asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlCashBox) {
                return (AidlCashBox) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

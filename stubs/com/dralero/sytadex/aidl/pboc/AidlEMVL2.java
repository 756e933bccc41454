/*
 * Stand-in for the Dralero device service AIDL interface AidlEMVL2:
 * the EMV L2 kernel (card search and PBOC flow).
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.pboc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlEMVL2 extends IInterface {

    void checkCard(boolean supportMag, boolean supportIc, boolean supportRf, int timeout, AidlCheckCardListener listener) throws RemoteException;

    void processPBOC(EmvTransData transData, PBOCListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlEMVL2 {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.pboc.AidlEMVL2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlEMVL2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlEMVL2) {
                return (AidlEMVL2) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

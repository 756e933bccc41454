/*
 * Stand-in for the Dralero device service AIDL interface AidlPinPad:
 * the PIN pad.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPinPad extends IInterface {

    String getPinPadSn(int deviceIndex) throws RemoteException;

    String getPinPadSnFromProject(int displayType, int deviceIndex) throws RemoteException;

    void getPin(PinInfo pinInfo, PinPadInputPinCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements AidlPinPad {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.pinpad.AidlPinPad";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPinPad asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlPinPad) {
                return (AidlPinPad) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

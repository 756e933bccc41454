/*
 * Stand-in for the Dralero device service AIDL interface PinPadInputPinCallback:
 * the PIN input callback.
 * Callers implement it by extending Stub and hand it to the device service,
 * which is absent here, so nothing calls it back.
 */
package com.dralero.sytadex.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PinPadInputPinCallback extends IInterface {

    void onReadingPin(int length, String info) throws RemoteException;

    void onReadPinCancel() throws RemoteException;

    void onReadPinException() throws RemoteException;

    void onReadPinSuccess(byte[] pinBlock) throws RemoteException;

    void onReadPinTimeout() throws RemoteException;

    void onError(int code, String error) throws RemoteException;

    abstract class Stub extends Binder implements PinPadInputPinCallback {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.pinpad.PinPadInputPinCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PinPadInputPinCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PinPadInputPinCallback) {
                return (PinPadInputPinCallback) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the Dralero device service AIDL interface AidlSerialPort:
 * the serial port.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.serialport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSerialPort extends IInterface {

    void receiveData(int timeout) throws RemoteException;

    abstract class Stub extends Binder implements AidlSerialPort {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.serialport.AidlSerialPort";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlSerialPort asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlSerialPort) {
                return (AidlSerialPort) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

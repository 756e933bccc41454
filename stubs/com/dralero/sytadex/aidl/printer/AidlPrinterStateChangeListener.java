/*
 * Stand-in for the Dralero device service AIDL interface AidlPrinterStateChangeListener:
 * the print job callback.
 * Callers implement it by extending Stub and hand it to the device service,
 * which is absent here, so nothing calls it back.
 */
package com.dralero.sytadex.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterStateChangeListener extends IInterface {

    void onPrintFinish() throws RemoteException;

    void onPrintError(int errorCode) throws RemoteException;

    void onPrintOutOfPaper() throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterStateChangeListener {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.printer.AidlPrinterStateChangeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinterStateChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlPrinterStateChangeListener) {
                return (AidlPrinterStateChangeListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

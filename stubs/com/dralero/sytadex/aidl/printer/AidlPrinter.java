/*
 * Stand-in for the Dralero device service AIDL interface AidlPrinter:
 * the built-in printer.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter extends IInterface {

    int getPrinterState() throws RemoteException;

    void printText(List<PrintDataObject> data, AidlPrinterStateChangeListener listener) throws RemoteException;

    void printBarCode(String data, AidlPrinterStateChangeListener listener) throws RemoteException;

    void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterStateChangeListener listener) throws RemoteException;

    int printBmpFastSync(Bitmap bitmap, int align) throws RemoteException;

    void setPrinterGray(int gray) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlPrinter) {
                return (AidlPrinter) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the velrorio cloud POS SDK's printer AIDL: prints a list of text items and tells
 * the listener when done. There is no such printer here: Stub.asInterface() only hands back an
 * implementation living in this process, otherwise null ("no printer").
 */
package com.velrorio.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter extends IInterface {

    void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.printer.AidlPrinter";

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

/*
 * Stand-in for the Landi print service AIDL. There is no such service here: Stub.asInterface()
 * only hands back an implementation living in this process, otherwise null ("no printer").
 */
package com.landi.print.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintService extends IInterface {

    void setFontSize(int size, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void cutPaper(ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrintService {
        private static final String DESCRIPTOR = "com.landi.print.service.IPrintService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrintService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrintService) {
                return (IPrintService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

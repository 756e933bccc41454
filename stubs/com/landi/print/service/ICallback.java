/*
 * Stand-in for the Landi print service's ICallback AIDL: the result of one print request.
 */
package com.landi.print.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    void onPrintResult(boolean isSuccess, int code, String msg) throws RemoteException;

    /**
     * No onTransact: remote calls never arrive.
     */
    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "com.landi.print.service.ICallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

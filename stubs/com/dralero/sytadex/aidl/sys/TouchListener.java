/*
 * Stand-in for the Dralero device service AIDL interface TouchListener:
 * the global touch callback.
 * Callers implement it by extending Stub and hand it to the device service,
 * which is absent here, so nothing calls it back.
 */
package com.dralero.sytadex.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface TouchListener extends IInterface {

    void onTouch(int action) throws RemoteException;

    void onError() throws RemoteException;

    abstract class Stub extends Binder implements TouchListener {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.sys.TouchListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TouchListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof TouchListener) {
                return (TouchListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

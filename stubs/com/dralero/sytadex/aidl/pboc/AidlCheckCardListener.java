/*
 * Stand-in for the Dralero device service AIDL interface AidlCheckCardListener:
 * the card search callback.
 * Callers implement it by extending Stub and hand it to the device service,
 * which is absent here, so nothing calls it back.
 */
package com.dralero.sytadex.aidl.pboc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCheckCardListener extends IInterface {

    void onTimeout() throws RemoteException;

    void onSwipeCardFail() throws RemoteException;

    void onFindRFCard() throws RemoteException;

    void onFindMagCard(ParcelableTrackData trackData) throws RemoteException;

    void onFindICCard() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onCanceled() throws RemoteException;

    abstract class Stub extends Binder implements AidlCheckCardListener {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.pboc.AidlCheckCardListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCheckCardListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlCheckCardListener) {
                return (AidlCheckCardListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

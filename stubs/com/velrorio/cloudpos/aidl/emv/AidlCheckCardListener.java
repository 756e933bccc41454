/*
 * Stand-in for the velrorio cloud POS SDK's EMV AidlCheckCardListener AIDL: the listener AidlPboc
 * passes card-detection results to. The app never implements it; only the binder plumbing is here.
 */
package com.velrorio.cloudpos.aidl.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AidlCheckCardListener extends IInterface {

    abstract class Stub extends Binder implements AidlCheckCardListener {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.emv.AidlCheckCardListener";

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

/*
 * Stand-in for the velrorio cloud POS SDK's EMV AidlPbocStartListener AIDL: the listener AidlPboc
 * passes PBOC transaction progress to. The app never implements it; only the binder plumbing is here.
 */
package com.velrorio.cloudpos.aidl.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AidlPbocStartListener extends IInterface {

    abstract class Stub extends Binder implements AidlPbocStartListener {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.emv.AidlPbocStartListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPbocStartListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlPbocStartListener) {
                return (AidlPbocStartListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the Dralero device service AIDL interface AidlRFCard:
 * the contactless card reader.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlRFCard extends IInterface {

    abstract class Stub extends Binder implements AidlRFCard {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.rfcard.AidlRFCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlRFCard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlRFCard) {
                return (AidlRFCard) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

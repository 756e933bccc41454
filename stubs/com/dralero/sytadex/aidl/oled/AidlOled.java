/*
 * Stand-in for the Dralero device service AIDL interface AidlOled:
 * the small customer OLED display.
 * The Dralero device service (com.dralero.smartposservice) is not installed
 * here, so DeviceFactory never obtains its binder and Stub.asInterface()
 * returns only a local implementation (null for a null binder).
 */
package com.dralero.sytadex.aidl.oled;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlOled extends IInterface {

    abstract class Stub extends Binder implements AidlOled {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.oled.AidlOled";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlOled asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlOled) {
                return (AidlOled) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

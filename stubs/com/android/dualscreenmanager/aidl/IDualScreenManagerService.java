/*
 * Stand-in for the Landi dual-screen manager service AIDL (com.android.dualscreenmanager). There is
 * no such service here: Stub.asInterface() only hands back an implementation living in this
 * process, otherwise null, which DualScreenProxy reports as "service is down".
 */
package com.android.dualscreenmanager.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stub attaches itself as the local interface but, unlike a generated AIDL stub, has no
 * onTransact, so incoming binder transactions reach none of these methods.
 */
public interface IDualScreenManagerService extends IInterface {

    int startOnSubScreen(String packageName, String className, byte[] data) throws RemoteException;

    int startActivityOnSubScreen(Intent intent) throws RemoteException;

    int setSubScreenApp(String packageName) throws RemoteException;

    int getSubScreenApps(List<String> apps) throws RemoteException;

    int removeSubScreenApp(String packageName) throws RemoteException;

    int getCurrentMode() throws RemoteException;

    int getWindowDisplayScreen(IBinder windowToken) throws RemoteException;

    int getSubScreenTouchable() throws RemoteException;

    int setSubScreenTouchable(boolean touchable) throws RemoteException;

    int getSubScreenButtonEnable() throws RemoteException;

    int setSubScreenButtonEnable(boolean enable) throws RemoteException;

    int getSubScreenFocus() throws RemoteException;

    int setSubScreenFocus(boolean haveFocus) throws RemoteException;

    int getSubScreenBrightness() throws RemoteException;

    int setSubScreenBrightness(int brightness) throws RemoteException;

    int getSubScreenKeepScreenOn() throws RemoteException;

    int setSubScreenKeepScreenOn(boolean keepScreenOn) throws RemoteException;

    int registerDataListener(String id, IDataListener listener) throws RemoteException;

    int unregisterDataListener(String id) throws RemoteException;

    int sendData(String id, byte[] data) throws RemoteException;

    int setMirrorMainScreenByForce(boolean mirror) throws RemoteException;

    int getMirrorMainScreenByForce() throws RemoteException;

    abstract class Stub extends Binder implements IDualScreenManagerService {
        private static final String DESCRIPTOR = "com.android.dualscreenmanager.aidl.IDualScreenManagerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDualScreenManagerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDualScreenManagerService) {
                return (IDualScreenManagerService) iin;
            }
            // Generated AIDL code would wrap such a binder in a Proxy that forwards calls; here it
            // gives null.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the Dralero device service AIDL interface PBOCListener:
 * the PBOC flow callback.
 * Callers implement it by extending Stub and hand it to the device service,
 * which is absent here, so nothing calls it back.
 */
package com.dralero.sytadex.aidl.pboc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stub attaches itself as the local interface but, unlike a generated AIDL stub, has no
 * onTransact, and asInterface gives null instead of a Proxy for a remote binder.
 */
public interface PBOCListener extends IInterface {

    void requestImportAmount(int amtFlag) throws RemoteException;

    void requestTipsConfirm(String tips) throws RemoteException;

    void requestAidSelect(int appCount, String[] appNameList) throws RemoteException;

    void requestEcashTipsConfirm() throws RemoteException;

    void onConfirmCardInfo(CardInfoData cardInfoData) throws RemoteException;

    void requestImportPin(int flag, boolean lastTime, String amount) throws RemoteException;

    void requestUserAuth(int authType, String authData) throws RemoteException;

    void onRequestOnline() throws RemoteException;

    void onReadCardOffLineBalance(String firstCurrencyCode, String firstBalance, String secondCurrencyCode, String secondBalance) throws RemoteException;

    void onReadCardTransLog(CardTransLog[] logArray) throws RemoteException;

    void onReadCardLoadLog(String logNo, String maxBalance, CardLoadLog[] logArray) throws RemoteException;

    void onTransResult(byte result) throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements PBOCListener {
        private static final String DESCRIPTOR = "com.dralero.sytadex.aidl.pboc.PBOCListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PBOCListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PBOCListener) {
                return (PBOCListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

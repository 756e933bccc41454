/*
 * Stand-in for the Sunmi (woyou) printer service's ICallback AIDL: results the printer service
 * reports back to the app.
 */
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * AIDL-generated interfaces have a nested Stub class; this stub has none.
 */
public interface ICallback extends IInterface {

    void onRunResult(boolean isSuccess, int code, String msg) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;
}

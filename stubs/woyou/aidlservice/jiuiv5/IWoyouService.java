/*
 * Stand-in for the Sunmi (woyou) built-in printer / customer LCD service AIDL. There is no such
 * service here: Stub.asInterface() only hands back an implementation living in this process
 * (none exists unless a test makes one), otherwise null, which the app treats as "no printer".
 */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    void sendLCDCommand(int flag) throws RemoteException;

    void sendLCDString(String string, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void cutPaper(ICallback callback) throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWoyouService) {
                return (IWoyouService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Stand-in for the PAX firmware's IPaxMiscService AIDL interface (the
 * "PaxMiscService" system service: mobile data, network sharing, key mapping).
 * No such service exists here: ServiceManager has no "PaxMiscService", and
 * Stub.asInterface() returns only a local implementation, so MiscSettings
 * reports false.
 */
package android.os;

public interface IPaxMiscService extends IInterface {

    void enableShareNetwork() throws RemoteException;

    boolean enableMobileData() throws RemoteException;

    boolean disableMobileData() throws RemoteException;

    void enableKeyEvent() throws RemoteException;

    void disableKeyEvent() throws RemoteException;

    boolean mapKeyEvent(int key, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPaxMiscService {
        private static final String DESCRIPTOR = "android.os.IPaxMiscService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPaxMiscService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPaxMiscService) {
                return (IPaxMiscService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

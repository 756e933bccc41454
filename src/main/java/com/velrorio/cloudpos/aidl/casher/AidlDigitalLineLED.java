/*
 * Carries three calls across a Binder process boundary: a line-count query, erasing a line at a
 * position, and showing a float amount at a position. A caller wraps a service IBinder with
 * Stub.asInterface and gets either the same-process implementation or a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel, calls transact with a numeric code,
 * then reads back any remote exception and the result. On the service side, onTransact matches
 * that code, checks the token, reads the arguments in the same order, calls the abstract method
 * and writes the result.
 */
package com.velrorio.cloudpos.aidl.casher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlDigitalLineLED extends IInterface {

    abstract class Stub extends Binder implements AidlDigitalLineLED {
        /**
         * Each Proxy call writes this token first and onTransact checks it with enforceInterface;
         * it is also the key queryLocalInterface looks up, so both ends must use the identical
         * string.
         */
        private static final  String DESCRIPTOR = "com.velrorio.cloudpos.aidl.casher.AidlDigitalLineLED";
        /**
         * Proxy and Stub must share these codes; changing one on a single side would send calls to
         * the wrong method.
         */
        static final  int TRANSACTION_getLineCount = 1;
        static final  int TRANSACTION_EraseLine = 2;
        static final  int TRANSACTION_displayAmt = 3;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this object
         * directly in the same process, so no Parcel marshalling happens there.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AidlDigitalLineLED asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                // Falls back to a Proxy when the binder belongs to another process or holds an
                // implementation of a different type.
                return (iInterface != null && iInterface instanceof AidlDigitalLineLED) ? (AidlDigitalLineLED) iInterface : new Stub.Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getLineCount:
                    data.enforceInterface(DESCRIPTOR);
                    int lineCount = this.getLineCount();
                    reply.writeNoException();
                    reply.writeInt(lineCount);
                    return true;
                case TRANSACTION_EraseLine:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans cross the boundary as int 1 or 0; the Proxy treats any nonzero
                    // value as true.
                    boolean erase = this.EraseLine(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(erase ? 1 : 0);
                    return true;
                case TRANSACTION_displayAmt:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument order must match what the Proxy writes: int position, int flag
                    // where nonzero means true, then the float (for example, true goes out as 1
                    // and reads back as true).
                    boolean display = this.displayAmt(data.readInt(), data.readInt() != 0, data.readFloat());
                    reply.writeNoException();
                    reply.writeInt(display ? 1 : 0);
                    return true;
                // Answers a descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AidlDigitalLineLED {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getLineCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int reval;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getLineCount, data, reply, 0);
                    // The service writes writeNoException before the result, so this must run
                    // before readInt; it rethrows any exception the remote side reported.
                    reply.readException();
                    reval = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reval;
            }

            @Override
            public boolean EraseLine(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean reval;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pos);
                    mRemote.transact(TRANSACTION_EraseLine, data, reply, 0);
                    reply.readException();
                    reval = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reval;
            }

            @Override
            public boolean displayAmt(int pos, boolean clsScreen, float fVal) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean reval;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pos);
                    data.writeInt(clsScreen ? 1 : 0);
                    data.writeFloat(fVal);
                    mRemote.transact(TRANSACTION_displayAmt, data, reply, 0);
                    reply.readException();
                    reval = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reval;
            }
        }
    }

    int getLineCount() throws RemoteException;

    boolean EraseLine(int pos) throws RemoteException;

    boolean displayAmt(int pos, boolean clsScreen, float fVal) throws RemoteException;
}

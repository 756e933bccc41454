/*
 * Carries a card-access contract of six calls across a Binder process boundary: open by slot, open
 * by slot with an expected byte array, close, change a byte-array password, and send a command
 * array to get either a byte array back or a success flag. Stub.asInterface returns the local
 * implementation when the binder lives in the same process; otherwise it returns a Proxy around
 * the IBinder. Each Proxy method writes the interface token and its arguments into a Parcel, runs
 * transact with its numeric code, then reads the remote exception status and any result.
 * onTransact on the service side reads the same fields in the same order, calls the abstract
 * method and writes the reply. The codes and field order on both sides must stay in step.
 */
package com.velrorio.cloudpos.aidl.cpucard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlCPUCard extends IInterface {

    abstract class Stub extends Binder implements AidlCPUCard {
        /**
         * Written first by every Proxy call and checked by enforceInterface; it is also the key
         * for queryLocalInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.cpucard.AidlCPUCard";
        /**
         * Shared codes; changing one on a single side would route a call to the wrong method.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_changePassword = 3;
        static final int TRANSACTION_read = 4;
        static final int TRANSACTION_write = 5;
        static final int TRANSACTION_openWithATRVerification = 6;

        /**
         * attachInterface lets asInterface return this object directly within the same process,
         * skipping marshalling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AidlCPUCard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A Proxy is built when no local implementation is registered under DESCRIPTOR or
                // when the one found is of another type.
                return (iInterface != null && iInterface instanceof AidlCPUCard) ? (AidlCPUCard) iInterface : new Stub.Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_open:
                    data.enforceInterface(DESCRIPTOR);
                    int open = this.open(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(open);
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    // No return value is written, but writeNoException still lets the Proxy's
                    // readException succeed.
                    this.close();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_changePassword:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order they are passed: the old array first, then
                    // the new one.
                    boolean changePassword = this.changePassword(data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(changePassword ? 1 : 0);
                    return true;
                case TRANSACTION_read:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the command array, timeout, then type; the returned array goes back
                    // through writeByteArray, so a null result is written with length -1 and comes
                    // out of createByteArray as null.
                    byte[] read = this.read(data.createByteArray(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(read);
                    return true;
                case TRANSACTION_write:
                    data.enforceInterface(DESCRIPTOR);
                    // Both arrays travel only in the request; the reply carries just the boolean
                    // as 1 or 0.
                    boolean write = this.write(data.createByteArray(), data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(write ? 1 : 0);
                    return true;
                case TRANSACTION_openWithATRVerification:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the slot before the array, matching the Proxy's write order.
                    int openWithATRVerification = this.openWithATRVerification(data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(openWithATRVerification);
                    return true;
                // Answers a descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AidlCPUCard {
            /**
             * The remote binder that every transact goes through.
             */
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
            public int open(int slot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int reval;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slot);
                    this.mRemote.transact(TRANSACTION_open, data, reply, 0);
                    // Must come before readInt because the service writes the exception status
                    // ahead of the result; it rethrows an exception the service reported.
                    reply.readException();
                    reval = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reval;
            }

            @Override
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_close, data, reply, 0);
                    // Even with no result, this still surfaces an exception thrown by the
                    // service's close.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean changePassword(byte[] oldPassword, byte[] newPassword) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean reval;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(oldPassword);
                    data.writeByteArray(newPassword);
                    this.mRemote.transact(TRANSACTION_changePassword, data, reply, 0);
                    reply.readException();
                    // Any nonzero int becomes true, matching the 1 or 0 that onTransact writes.
                    reval = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reval;
            }

            @Override
            public byte[] read(byte[] command, int timeout, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] reval;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null command is written as length -1 and arrives as null on the service
                    // side.
                    data.writeByteArray(command);
                    data.writeInt(timeout);
                    data.writeInt(type);
                    this.mRemote.transact(TRANSACTION_read, data, reply, 0);
                    reply.readException();
                    // createByteArray allocates a new array from the reply, so the caller never
                    // gets a shared buffer.
                    reval = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reval;
            }

            @Override
            public boolean write(byte[] command, int timeout, byte[] response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean reval;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(command);
                    data.writeInt(timeout);
                    // The response array is only sent; the reply supplies no bytes, so the
                    // caller's array is not filled in by this Proxy.
                    data.writeByteArray(response);
                    this.mRemote.transact(TRANSACTION_write, data, reply, 0);
                    reply.readException();
                    reval = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reval;
            }

            @Override
            public int openWithATRVerification(int slot, byte[] atr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int reval;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slot);
                    data.writeByteArray(atr);
                    this.mRemote.transact(TRANSACTION_openWithATRVerification, data, reply, 0);
                    reply.readException();
                    // The int comes back unchanged from the service's result; its meaning is set
                    // by the implementation.
                    reval = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return reval;
            }
        }
    }

    int open(int slot) throws RemoteException;

    void close() throws RemoteException;

    boolean changePassword(byte[] oldPassword, byte[] newPassword) throws RemoteException;

    byte[] read(byte[] command, int timeout, int type) throws RemoteException;

    boolean write(byte[] command, int timeout, byte[] response) throws RemoteException;

    int openWithATRVerification(int slot, byte[] atr) throws RemoteException;
}

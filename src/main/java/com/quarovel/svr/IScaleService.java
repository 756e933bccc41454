/*
 * Defines a Binder contract for a scale service together with both ends of its transport. A client
 * passes an IBinder to Stub.asInterface and gets either the service object itself, when it lives
 * in the same process, or a Proxy. The Proxy packs each call's arguments into a Parcel with a
 * numeric transaction code and sends it. On the serving side, Stub.onTransact checks the interface
 * token, reads the arguments in the same order, calls the matching abstract method, then writes an
 * exception header followed by the result. When a remote transact returns false, the Proxy hands
 * the call to a process-wide default implementation if one was registered; Default is a ready-made
 * one that returns neutral values.
 */
package com.quarovel.svr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, through a Proxy, each call crosses a process
 * boundary and can fail in transport rather than in the service.
 */
public interface IScaleService extends IInterface {

    int[] getWeight() throws RemoteException;

    boolean setTare() throws RemoteException;

    boolean setZero() throws RemoteException;

    boolean doNumberTare(int tare) throws RemoteException;

    boolean reset() throws RemoteException;

    int getErrorCode() throws RemoteException;

    boolean setSerialPort(String port) throws RemoteException;

    String getSerialPort() throws RemoteException;

    int getCurrentAd() throws RemoteException;

    int getPrecision() throws RemoteException;

    boolean getAutoPrecision() throws RemoteException;

    int[] getWeightMap() throws RemoteException;

    /**
     * The three arguments travel as an int array, an int, and the boolean encoded as an int 1 or
     * 0, in that order; the reader in onTransact must consume them in the same order.
     */
    boolean setWeightConfig(int[] weightMap, int precision, boolean autoPrecision) throws RemoteException;

    /**
     * The time argument is sent as a 64-bit long, so the serving side must read it with readLong,
     * not readInt.
     */
    int getSteadyAd(long time) throws RemoteException;

    /**
     * A service implementation extends Stub and supplies the fourteen interface methods; Stub
     * turns each incoming transaction into a call on one of them.
     */
    public static abstract class Stub extends Binder implements IScaleService {
        /**
         * The same descriptor text is written as the interface token by the Proxy and checked by
         * enforceInterface, so every copy of it must stay identical.
         */
        private static final String DESCRIPTOR = "com.quarovel.svr.IScaleService";
        /**
         * Each code must equal both the literal the Proxy passes to transact and the case label in
         * onTransact; for example getSteadyAd is 14 on both sides, and a mismatch makes a call run
         * the wrong method.
         */
        static final int TRANSACTION_doNumberTare = 4;
        static final int TRANSACTION_getAutoPrecision = 11;
        static final int TRANSACTION_getCurrentAd = 9;
        static final int TRANSACTION_getErrorCode = 6;
        static final int TRANSACTION_getPrecision = 10;
        static final int TRANSACTION_getSerialPort = 8;
        static final int TRANSACTION_getSteadyAd = 14;
        static final int TRANSACTION_getWeight = 1;
        static final int TRANSACTION_getWeightMap = 12;
        static final int TRANSACTION_reset = 5;
        static final int TRANSACTION_setSerialPort = 7;
        static final int TRANSACTION_setTare = 2;
        static final int TRANSACTION_setWeightConfig = 13;
        static final int TRANSACTION_setZero = 3;

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface return it directly to same-process callers.
            this.attachInterface(this, "com.quarovel.svr.IScaleService");
        }

        /**
         * Returns null for a null binder, the local object when binder belongs to this process,
         * and otherwise a fresh Proxy around the binder.
         */
        public static com.quarovel.svr.IScaleService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // queryLocalInterface is non-null only for a local Binder whose attached descriptor
            // matches; calls on it are plain Java calls and no Parcel is built.
            IInterface iInterface = binder.queryLocalInterface("com.quarovel.svr.IScaleService");
            if (iInterface != null && iInterface instanceof com.quarovel.svr.IScaleService)
                return (com.quarovel.svr.IScaleService) iInterface;
            // A new Proxy is made on each call; no Proxy is cached, so two calls for one binder
            // give two distinct wrappers sharing the same remote.
            return new com.quarovel.svr.IScaleService.Stub.Proxy(binder);
        }

        /**
         * The fallback can be set only once per process: a non-null impl is stored and true
         * returned, null returns false and leaves it unset, and any call after it is set throws
         * IllegalStateException.
         */
        public static boolean setDefaultImpl(com.quarovel.svr.IScaleService impl) {
            if (com.quarovel.svr.IScaleService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                com.quarovel.svr.IScaleService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns null until setDefaultImpl has stored an implementation.
         */
        public static com.quarovel.svr.IScaleService getDefaultImpl() {
            return com.quarovel.svr.IScaleService.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true when the code was handled here; the reply holds an exception header
         * followed by the result, matching what the Proxy reads.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION
            if (code != 1598968902) {


                boolean result;
                int intResult;
                int[] arrayResult;
                switch (code) {
                    default:
                        // Unrecognized codes fall through to Binder's own handling, whose result
                        // is returned unchanged.
                        return super.onTransact(code, data, reply, flags);
                    case 14:
                        // The token precedes the arguments in the Parcel, so it must be checked
                        // first; enforceInterface throws SecurityException when the caller wrote a
                        // different descriptor.
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        intResult = getSteadyAd(data.readLong());
                        // The no-exception header must be written before the result, because the
                        // Proxy calls readException before reading any value.
                        reply.writeNoException();
                        reply.writeInt(intResult);
                        return true;
                    case 13:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        // Reads mirror the Proxy's writes in order: array, precision, then the
                        // flag, so the flag's readInt is done inside the call after precision.
                        int[] weightMap = data.createIntArray();
                        int precision = data.readInt();

                        // The flag arrives as an int; a caller that sent true wrote 1, and 1 != 0
                        // gives true, while 0 gives false.
                        result = setWeightConfig(weightMap, precision, data.readInt() != 0);
                        reply.writeNoException();
                        // Booleans go back as 1 or 0, which the Proxy decodes by testing for
                        // nonzero.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 12:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        arrayResult = getWeightMap();
                        reply.writeNoException();
                        // writeIntArray accepts null, writing a length of -1, so a null map
                        // reaches the client as null.
                        reply.writeIntArray(arrayResult);
                        return true;
                    case 11:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        result = getAutoPrecision();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 10:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        intResult = getPrecision();
                        reply.writeNoException();
                        reply.writeInt(intResult);
                        return true;
                    case 9:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        intResult = getCurrentAd();
                        reply.writeNoException();
                        reply.writeInt(intResult);
                        return true;
                    case 8:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        String serialPort = getSerialPort();
                        reply.writeNoException();
                        // writeString accepts null, so a null port name is returned to the client
                        // as null.
                        reply.writeString(serialPort);
                        return true;
                    case 7:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        result = setSerialPort(data.readString());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 6:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        intResult = getErrorCode();
                        reply.writeNoException();
                        reply.writeInt(intResult);
                        return true;
                    case 5:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        result = reset();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 4:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        result = doNumberTare(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 3:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        result = setZero();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 2:
                        data.enforceInterface("com.quarovel.svr.IScaleService");
                        result = setTare();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 1:
                            // Code 1 leaves the switch so that getWeight is served by the shared
                            // block below it.
                            break;
                }
                // Same sequence as the other cases: check token, call, write header, then write
                // the array result.
                data.enforceInterface("com.quarovel.svr.IScaleService");
                arrayResult = getWeight();
                reply.writeNoException();
                reply.writeIntArray(arrayResult);
                return true;
            } else {
                // The descriptor query carries no interface token, so it is answered with the
                // descriptor without calling enforceInterface.
                reply.writeString("com.quarovel.svr.IScaleService");
                return true;
            }
        }

        /**
         * Client side of a remote call: each method serializes its arguments, runs a blocking
         * transaction on mRemote and decodes the reply.
         */
        private static class Proxy implements com.quarovel.svr.IScaleService {
            /**
             * Shared by all Proxy instances in the process and written only through
             * Stub.setDefaultImpl.
             */
            public static com.quarovel.svr.IScaleService sDefaultImpl;
            /**
             * The binder for the serving process; every call goes through its transact method.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.quarovel.svr.IScaleService";
            }

            public int[] getWeight() throws RemoteException {
                // Both Parcels come from a pool and are returned in finally, so they are recycled
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    // Flags 0 make a two-way call that waits for the reply; only when transact
                    // returns false and a default impl exists is the call delegated to it.
                    if (!this.mRemote.transact(1, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getWeight();
                    // readException rethrows an exception the service reported in the header, so a
                    // failure surfaces here before any result is read.
                    reply.readException();
                    // createIntArray copies the values into a new array, which stays valid after
                    // the reply Parcel is recycled; a length of -1 yields null.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setTare() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(2, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().setTare();

                    reply.readException();
                    // Any nonzero int decodes as true; the service writes 1 for true and 0 for
                    // false.
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setZero() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(3, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().setZero();
                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean doNumberTare(int tare) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    // The tare value follows the token, matching the single readInt in the serving
                    // case for code 4.
                    data.writeInt(tare);
                    if (!this.mRemote.transact(4, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().doNumberTare(tare);

                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean reset() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(5, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().reset();
                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getErrorCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(6, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getErrorCode();
                    reply.readException();
                    // The code is returned as the raw int the service wrote, with no further
                    // decoding.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setSerialPort(String port) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    // A null port is allowed here and is read back as null on the serving side.
                    data.writeString(port);
                    if (!this.mRemote.transact(7, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().setSerialPort(port);

                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getSerialPort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(8, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getSerialPort();

                    reply.readException();
                    // readString returns null when the service wrote a null port name.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getCurrentAd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(9, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getCurrentAd();
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getPrecision() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(10, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getPrecision();
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean getAutoPrecision() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(11, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getAutoPrecision();
                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int[] getWeightMap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    if (!this.mRemote.transact(12, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getWeightMap();
                    reply.readException();
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setWeightConfig(int[] weightMap, int precision, boolean autoPrecision) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    // Write order must stay array, precision, flag to match the reads in the
                    // serving case for code 13.
                    data.writeIntArray(weightMap);
                    data.writeInt(precision);
                    // The boolean is sent as 1 or 0 because the serving side tests the int for
                    // nonzero.
                    data.writeInt(autoPrecision ? 1 : 0);
                    if (!this.mRemote.transact(13, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().setWeightConfig(weightMap, precision, autoPrecision);

                    reply.readException();
                    if (reply.readInt() != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getSteadyAd(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.quarovel.svr.IScaleService");
                    // Written as a long, so the serving side's readLong consumes all eight bytes
                    // before the call runs.
                    data.writeLong(time);
                    if (!this.mRemote.transact(14, data, reply, 0) && com.quarovel.svr.IScaleService.Stub.getDefaultImpl() != null)
                        return com.quarovel.svr.IScaleService.Stub.getDefaultImpl().getSteadyAd(time);
                    reply.readException();
                    // The int result follows the exception header, which readException has already
                    // consumed.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Returns false, 0 or null from every method without doing any work; it can be passed to
     * Stub.setDefaultImpl as the fallback for failed transactions.
     */
    class Default implements IScaleService {

        public boolean setTare() throws RemoteException {
            return false;
        }

        public boolean setZero() throws RemoteException {
            return false;
        }

        public boolean doNumberTare(int tare) throws RemoteException {
            return false;
        }

        public boolean reset() throws RemoteException {
            return false;
        }

        public int getErrorCode() throws RemoteException {
            return 0;
        }

        public boolean setSerialPort(String port) throws RemoteException {
            return false;
        }

        public String getSerialPort() throws RemoteException {
            return null;
        }

        public int getCurrentAd() throws RemoteException {
            return 0;
        }

        public int getPrecision() throws RemoteException {
            return 0;
        }

        public boolean getAutoPrecision() throws RemoteException {
            return false;
        }


        public int[] getWeightMap() throws RemoteException {
            return null;
        }

        public boolean setWeightConfig(int[] weightMap, int precision, boolean autoPrecision) throws RemoteException {
            return false;
        }

        public int getSteadyAd(long time) throws RemoteException {
            return 0;
        }

        /**
         * Returns null rather than an empty array, so callers of the fallback must handle a null
         * weight.
         */
        public int[] getWeight() throws RemoteException {
            return null;
        }

        /**
         * Returns null because this implementation is not backed by any Binder object.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}

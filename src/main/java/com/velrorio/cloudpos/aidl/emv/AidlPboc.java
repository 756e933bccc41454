/*
 * Declares a Binder remote interface for a card-payment kernel service and the code that carries
 * its calls between processes. There are 24 operations: starting and cancelling a card check,
 * running, ending or aborting a kernel transaction, reading and setting tagged data, feeding user
 * or host answers back into a running transaction, and updating the AID and CAPK lists. On the
 * client side, Proxy turns each call into a Parcel that starts with the descriptor token and sends
 * it with a numbered transaction code. On the service side, Stub.onTransact reads that Parcel in
 * the same order, calls the concrete implementation and writes a reply that Proxy reads back. Both
 * sides must agree on the codes and on the field order for every method.
 */
package com.velrorio.cloudpos.aidl.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because any implementation obtained through Stub.asInterface
 * in another process reaches the service over Binder, where the call can fail in transit.
 */
public abstract interface AidlPboc extends IInterface
{
  /**
   * Returns nothing, so the only way an outcome of the card check can reach the caller is the
   * listener passed in. On the wire, the three flags go as ints 1 or 0, then the timeout, then the
   * listener as a binder.
   */
  public abstract void checkCard(boolean isSupportMagCard, boolean isSupportICCard, boolean isSupportRFCard, int timeout, AidlCheckCardListener callback)
    throws RemoteException;
 
  public abstract void cancelCheckCard()
    throws RemoteException;
 
  /**
   * The transaction data may be null; Proxy sends a 0 marker in that case and Stub then passes
   * null to the implementation. Progress can only come back through the listener, since the method
   * is void.
   */
  public abstract void processPBOC(EmvTransData data, AidlPbocStartListener callback)
    throws RemoteException;
 
  public abstract void endPBOC()
    throws RemoteException;
 
  public abstract void abortPBOC()
    throws RemoteException;
 
  public abstract boolean clearKernelICTransLog()
    throws RemoteException;
 
  /**
   * Across processes the caller's dataBuff is not shared: Proxy sends only its length, the service
   * fills a buffer of that length, and Proxy copies the returned bytes back into dataBuff. The int
   * result travels separately.
   */
  public abstract int readKernelData(String[] tagList, byte[] dataBuff)
    throws RemoteException;
 
  public abstract void setTlv(String tag, byte[] value)
    throws RemoteException;
 
  public abstract String parseTLV(String tag, String source)
    throws RemoteException;
 
  public abstract boolean importAmount(String amount)
    throws RemoteException;
 
  public abstract boolean importAidSelectRes(int index)
    throws RemoteException;
 
  public abstract boolean importPin(String pin)
    throws RemoteException;
 
  public abstract boolean importUserAuthRes(boolean res)
    throws RemoteException;
 
  public abstract boolean importMsgConfirmRes(boolean res)
    throws RemoteException;
 
  public abstract boolean importECashTipConfirmRes(boolean res)
    throws RemoteException;
 
  /**
   * The flag and both strings are written in this order, and Stub reads them in the same order;
   * either string may be null and travels as a null string.
   */
  public abstract boolean importOnlineResp(boolean commuSuccess, String replyField39, String replyField5F36)
    throws RemoteException;
 
  /**
   * The operation type is an int chosen by the caller and the application data a string; this
   * interface only carries them and returns the service's boolean answer.
   */
  public abstract boolean updateAID(int opertionType, String appData)
    throws RemoteException;
 
  public abstract boolean updateCAPK(int opertionType, String CAData)
    throws RemoteException;
 
  public abstract boolean importConfirmCardInfoRes(boolean res)
    throws RemoteException;
 
  public abstract int isExistAidPublicKey()
    throws RemoteException;
 
  public abstract void setTlvWithEncoding(String tag, byte[] value, int encodingType)
    throws RemoteException;
 
  /**
   * Uses the same wire layout as checkCard, preceded by a key index and a byte array. So
   * transaction 22 reads an int and an array before the three flags, the timeout and the listener.
   */
  public abstract void checkCardWithEncryptedTDK(int keyIndex, byte[] encTdk, boolean isSupportMagCard, boolean isSupportICCard, boolean isSupportRFCard, int timeout, AidlCheckCardListener callback)
    throws RemoteException;
 
  public abstract void cancelCheckCardWithEncryptedTDK()
    throws RemoteException;
 
  /**
   * Unlike readKernelData, the bytes come back as a new array created from the reply rather than
   * copied into a caller-supplied buffer.
   */
  public abstract byte[] readKernelEDData(int mode, byte[] dataArray, String[] tagArray)
    throws RemoteException;

  /**
   * Service-side base: a concrete subclass supplies the AidlPboc methods, and this class turns
   * incoming Binder transactions into calls on them. It also offers asInterface so clients get
   * either the local object or a Proxy.
   */
  public static abstract class Stub extends Binder
          implements AidlPboc {
      /**
       * Identifies this interface on the wire; Proxy writes it as the first item of every request,
       * and onTransact checks it before reading any argument.
       */
      private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.emv.AidlPboc";
      /**
       * Transaction codes 1 to 24, one per method in declaration order; the switch in onTransact
       * and the literal numbers in each Proxy method use the same values, so renumbering one side
       * alone would route calls to the wrong method.
       */
      static final int TRANSACTION_checkCard = 1;
      static final int TRANSACTION_cancelCheckCard = 2;
      static final int TRANSACTION_processPBOC = 3;
      static final int TRANSACTION_endPBOC = 4;
      static final int TRANSACTION_abortPBOC = 5;
      static final int TRANSACTION_clearKernelICTransLog = 6;
      static final int TRANSACTION_readKernelData = 7;
      static final int TRANSACTION_setTlv = 8;
      static final int TRANSACTION_parseTLV = 9;
      static final int TRANSACTION_importAmount = 10;
      static final int TRANSACTION_importAidSelectRes = 11;
      static final int TRANSACTION_importPin = 12;
      static final int TRANSACTION_importUserAuthRes = 13;
      static final int TRANSACTION_importMsgConfirmRes = 14;
      static final int TRANSACTION_importECashTipConfirmRes = 15;
      static final int TRANSACTION_importOnlineResp = 16;
      static final int TRANSACTION_updateAID = 17;
      static final int TRANSACTION_updateCAPK = 18;
      static final int TRANSACTION_importConfirmCardInfoRes = 19;
      static final int TRANSACTION_isExistAidPublicKey = 20;
      static final int TRANSACTION_setTlvWithEncoding = 21;
      static final int TRANSACTION_checkCardWithEncryptedTDK = 22;
      static final int TRANSACTION_cancelCheckCardWithEncryptedTDK = 23;
      static final int TRANSACTION_readKernelEDData = 24;

      /**
       * Registering this object under the descriptor lets queryLocalInterface find it, which is
       * what allows asInterface to skip marshalling when client and service share a process.
       */
      public Stub() {
          this.attachInterface(this, "com.velrorio.cloudpos.aidl.emv.AidlPboc");
      }

      /**
       * Returns null for a null binder, the object itself when the binder is local and implements
       * AidlPboc, and otherwise a new Proxy that sends every call over the binder.
       */
      public static AidlPboc asInterface(IBinder obj) {
          if (obj == null) {
              return null;
          } else {
              // A binder from another process has no local interface registered, so this returns
              // null there and the Proxy branch is taken.
              IInterface iin = obj.queryLocalInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
              return iin != null && iin instanceof AidlPboc ? (AidlPboc) iin : new Proxy(obj);
          }
      }

      /**
       * For the service-side object the binder is the object itself, since Stub extends Binder.
       */
      public IBinder asBinder() {
          return this;
      }

      /**
       * Each case checks the descriptor token, reads the arguments in the exact order the matching
       * Proxy method wrote them, and calls the implementation. It then writes the no-exception
       * header followed by any result, and returns true to mark the code as handled.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          // These locals are declared once at switch scope and reused by several cases; _arg0 is
          // an Object that holds a String in some cases and a boxed boolean in others, and is cast
          // back each time.
          Object _arg0;
          int _arg1;
          boolean _arg2;
          boolean _arg3;
          boolean _arg4;
          int _arg5;
          byte[] _arg13;
          byte[] _arg23;
          int _arg133;
          // Cases 1 to 24 match the TRANSACTION_ constants; any code not listed falls through to
          // the Binder default handling.
          switch (code) {
              case 1:
                  // Rejects a Parcel whose leading token is not this descriptor before any
                  // argument is read, so a request written for a different interface is not taken
                  // as this one.
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  // Booleans arrive as ints, and any non-zero value counts as true, matching the 1
                  // or 0 that Proxy writes.
                  _arg2 = 0 != data.readInt();
                  _arg3 = 0 != data.readInt();
                  _arg4 = 0 != data.readInt();
                  _arg5 = data.readInt();
                  // The listener arrives as a raw binder and is wrapped by the listener's own
                  // Stub.asInterface before the call, so the implementation calls back through
                  // that interface.
                  IBinder _arg6 = data.readStrongBinder();
                  this.checkCard(_arg2, _arg3, _arg4, _arg5, AidlCheckCardListener.Stub.asInterface(_arg6));
                  reply.writeNoException();
                  return true;
              case 2:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  this.cancelCheckCard();
                  reply.writeNoException();
                  return true;
              case 3:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  EmvTransData _arg03;
                  // A leading int says whether a transaction object follows: non-zero means its
                  // fields come next and are read through EmvTransData.CREATOR, and 0 means null
                  // was sent and nothing else precedes the listener.
                  if (0 != data.readInt()) {
                      _arg03 = EmvTransData.CREATOR.createFromParcel(data);
                  } else {
                      _arg03 = null;
                  }

                  this.processPBOC(_arg03, AidlPbocStartListener.Stub.asInterface(data.readStrongBinder()));
                  reply.writeNoException();
                  return true;
              case 4:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  this.endPBOC();
                  reply.writeNoException();
                  return true;
              case 5:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  this.abortPBOC();
                  reply.writeNoException();
                  return true;
              case 6:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  boolean _result = this.clearKernelICTransLog();
                  reply.writeNoException();
                  reply.writeInt(_result?1:0);
                  return true;
              case 7:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  // Only the tag list and the buffer length are sent; the caller's buffer contents
                  // are not transmitted.
                  String[] _arg06 = data.createStringArray();
                  _arg133 = data.readInt();
                  // Allocates an empty buffer of the requested size for the implementation to
                  // fill; a length of -1, which Proxy sends for a null buffer, gives null instead.
                  // For example, a caller buffer of 256 bytes arrives here as the int 256 and
                  // becomes a new byte[256].
                  _arg23 = _arg133 >= 0?new byte[_arg133]:null;
                  int _result1 = this.readKernelData(_arg06, _arg23);
                  reply.writeNoException();
                  // The int result is written before the buffer, and Proxy reads them in that same
                  // order.
                  reply.writeInt(_result1);
                  // The filled buffer goes back in the reply so Proxy can copy it into the
                  // caller's array.
                  reply.writeByteArray(_arg23);
                  return true;
              case 8:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  String _arg08 = data.readString();
                  byte[] _arg18 = data.createByteArray();
                  this.setTlv(_arg08, _arg18);
                  reply.writeNoException();
                  return true;
              case 9:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  String _arg09 = data.readString();
                  String _arg19 = data.readString();
                  String _result10 = this.parseTLV(_arg09, _arg19);
                  reply.writeNoException();
                  reply.writeString(_result10);
                  return true;
              case 10:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  // The string is kept in the shared Object local and cast back to String for the
                  // call.
                  _arg0 = data.readString();
                  boolean _result3 = this.importAmount((String) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result3?1:0);
                  return true;
              case 11:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg1 = data.readInt();
                  boolean _result5 = this.importAidSelectRes(_arg1);
                  reply.writeNoException();
                  reply.writeInt(_result5?1:0);
                  return true;
              case 12:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg0 = data.readString();
                  boolean _result6 = this.importPin((String) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result6?1:0);
                  return true;
              case 13:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  // Here the shared Object local holds a boxed boolean; the cast back to boolean
                  // unboxes it for the call.
                  _arg0 = 0 != data.readInt();
                  boolean _result7 = this.importUserAuthRes((boolean) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result7?1:0);
                  return true;
              case 14:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg0 = 0 != data.readInt();
                  boolean _result8 = this.importMsgConfirmRes((boolean) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result8?1:0);
                  return true;
              case 15:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg0 = 0 != data.readInt();
                  boolean _result9 = this.importECashTipConfirmRes((boolean) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result9?1:0);
                  return true;
              case 16:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg0 = 0 != data.readInt();
                  String _arg11 = data.readString();
                  String _arg21 = data.readString();
                  boolean _result11 = this.importOnlineResp((boolean) _arg0, _arg11, _arg21);
                  reply.writeNoException();
                  reply.writeInt(_result11?1:0);
                  return true;
              case 17:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg1 = data.readInt();
                  // The int type is read before the string, matching updateAID's parameter order
                  // in Proxy; transaction 18 uses the same layout.
                  _arg0 = data.readString();
                  boolean _result12 = this.updateAID(_arg1, (String) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result12?1:0);
                  return true;
              case 18:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg1 = data.readInt();
                  _arg0 = data.readString();
                  boolean _result13 = this.updateCAPK(_arg1, (String) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result13?1:0);
                  return true;
              case 19:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg0 = 0 != data.readInt();
                  boolean _result14 = this.importConfirmCardInfoRes((boolean) _arg0);
                  reply.writeNoException();
                  reply.writeInt(_result14?1:0);
                  return true;
              case 20:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  int _result15 = this.isExistAidPublicKey();
                  reply.writeNoException();
                  reply.writeInt(_result15);
                  return true;
              case 21:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  String _arg021 = data.readString();
                  byte[] _arg121 = data.createByteArray();
                  int _arg221 = data.readInt();
                  this.setTlvWithEncoding(_arg021, _arg121, _arg221);
                  reply.writeNoException();
                  return true;
              case 22:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  // Reads the key index and the byte array first, then the same flags, timeout and
                  // listener layout as case 1; the listener binder reuses the local declared in
                  // case 1, which is in scope for the whole switch.
                  _arg1 = data.readInt();
                  _arg13 = data.createByteArray();
                  _arg2 = 0 != data.readInt();
                  _arg3 = data.readInt() != 0;
                  _arg4 = 0 != data.readInt();
                  _arg5 = data.readInt();
                  _arg6 = data.readStrongBinder();
                  this.checkCardWithEncryptedTDK(_arg1, _arg13, _arg2, _arg3, _arg4, _arg5, AidlCheckCardListener.Stub.asInterface(_arg6));
                  reply.writeNoException();
                  return true;
              case 23:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  this.cancelCheckCardWithEncryptedTDK();
                  reply.writeNoException();
                  return true;
              case 24:
                  data.enforceInterface("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  _arg1 = data.readInt();
                  // The byte array is read before the string array, following the order
                  // readKernelEDData writes them.
                  _arg13 = data.createByteArray();
                  String[] _arg224 = data.createStringArray();
                  byte[] _result4 = this.readKernelEDData(_arg1, _arg13, _arg224);
                  reply.writeNoException();
                  // The result array becomes the whole reply payload after the exception header;
                  // Proxy creates a new array from it.
                  reply.writeByteArray(_result4);
                  return true;
              // Answers a request for the interface name by writing the descriptor string with no
              // token check and no exception header, since such a request carries no arguments.
              case 1598968902:
                  reply.writeString("com.velrorio.cloudpos.aidl.emv.AidlPboc");
                  return true;
              default:
                  // Any other code is passed to Binder's own handling, which returns false for
                  // codes it does not recognise.
                  return super.onTransact(code, data, reply, flags);
          }
      }

      private static class Proxy implements AidlPboc
      {
        /**
         * The remote binder obtained in asInterface; every method of this Proxy sends its request
         * through it.
         */
        private IBinder mRemote;
 
        Proxy(IBinder remote)
        {
          this.mRemote = remote;
        }
 
        /**
         * Returns the remote binder rather than this object, so passing this Proxy on to another
         * process hands over the service itself.
         */
        public IBinder asBinder()
        {
          return this.mRemote;
        }
 
        public String getInterfaceDescriptor()
        {
          return "com.velrorio.cloudpos.aidl.emv.AidlPboc";
        }
 
        /**
         * Like every Proxy method below, it takes two Parcels from the pool and returns both in
         * the finally block. That happens even when transact or readException throws, so the pool
         * is not drained on failures.
         */
        public void checkCard(boolean isSupportMagCard, boolean isSupportICCard, boolean isSupportRFCard, int timeout, AidlCheckCardListener callback)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            // The token must be written first, because onTransact checks it before reading any
            // argument.
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            // Booleans go as 1 or 0 ints, since Stub reads them as ints and compares with 0.
            _data.writeInt(isSupportMagCard ? 1 : 0);
            _data.writeInt(isSupportICCard ? 1 : 0);
            _data.writeInt(isSupportRFCard ? 1 : 0);
            _data.writeInt(timeout);
            // A null listener is sent as a null binder; otherwise the listener's binder is sent,
            // through which the service can call back into this process.
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // A flags value of 0 makes this a two-way call that waits for the service to write its
            // reply.
            this.mRemote.transact(1, _data, _reply, 0);
            // Reads the header that Stub writes before any result, and rethrows here an exception
            // the service reported; it must come before reading any result value.
            _reply.readException();
          }
          finally
          {
            // The reply is recycled before the request, and both happen after the reply has been
            // read, because a recycled Parcel can be handed out again by Parcel.obtain.
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public void cancelCheckCard()
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public void processPBOC(EmvTransData data, AidlPbocStartListener callback)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            // Writes 1 followed by the object's fields, or only 0 for null, which is the marker
            // Stub checks in case 3 before calling EmvTransData.CREATOR.
            if (data != null)
            {
              _data.writeInt(1);
              data.writeToParcel(_data, 0);
            }
            else
            {
              _data.writeInt(0);
            }
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public void endPBOC()
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public void abortPBOC()
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean clearKernelICTransLog()
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            this.mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
            // The result comes back as an int; any non-zero value is read as true, matching the 1
            // or 0 that Stub writes.
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public int readKernelData(String[] tagList, byte[] dataBuff)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          // Declared outside the try so it can be returned after the finally block has recycled
          // both Parcels.
          int _result;
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeStringArray(tagList);
            // Sends only the size of the buffer, with -1 standing for null; Stub uses this to
            // allocate its own buffer of that size.
            if (dataBuff == null) {
              _data.writeInt(-1);
            } else {
              _data.writeInt(dataBuff.length);
            }
            this.mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            // Copies the bytes from the reply into the caller's own array. This is how the
            // service's data reaches dataBuff, since the array itself never crosses processes.
            _reply.readByteArray(dataBuff);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
          // Returned after the finally block, so both Parcels are already recycled by the time the
          // caller gets the value.
          return _result;
        }
 
        public void setTlv(String tag, byte[] value)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeString(tag);
            // The array is written with its length in front, and Stub rebuilds it with
            // createByteArray as a new array on the service side.
            _data.writeByteArray(value);
            this.mRemote.transact(8, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public String parseTLV(String tag, String source)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeString(tag);
            _data.writeString(source);
            this.mRemote.transact(9, _data, _reply, 0);
            _reply.readException();
            // The string is read only after readException, so a reported service exception is
            // thrown instead of being read as a result.
            String _result = _reply.readString();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importAmount(String amount)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeString(amount);
            this.mRemote.transact(10, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importAidSelectRes(int index)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(index);
            this.mRemote.transact(11, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importPin(String pin)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeString(pin);
            this.mRemote.transact(12, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importUserAuthRes(boolean res)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(res ? 1 : 0);
            this.mRemote.transact(13, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importMsgConfirmRes(boolean res)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(res ? 1 : 0);
            this.mRemote.transact(14, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importECashTipConfirmRes(boolean res)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(res ? 1 : 0);
            this.mRemote.transact(15, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importOnlineResp(boolean commuSuccess, String replyField39, String replyField5F36)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            // The flag goes first as 1 or 0, then the two strings in parameter order, which is how
            // case 16 in onTransact reads them.
            _data.writeInt(commuSuccess ? 1 : 0);
            _data.writeString(replyField39);
            _data.writeString(replyField5F36);
            this.mRemote.transact(16, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean updateAID(int opertionType, String appData)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(opertionType);
            _data.writeString(appData);
            this.mRemote.transact(17, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean updateCAPK(int opertionType, String CAData)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(opertionType);
            _data.writeString(CAData);
            this.mRemote.transact(18, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public boolean importConfirmCardInfoRes(boolean res)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            boolean _result;
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(res ? 1 : 0);
            this.mRemote.transact(19, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public int isExistAidPublicKey()
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            this.mRemote.transact(20, _data, _reply, 0);
            _reply.readException();
            int _result = _reply.readInt();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public void setTlvWithEncoding(String tag, byte[] value, int encodingType)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeString(tag);
            _data.writeByteArray(value);
            // The encoding type is written after the tag and value, matching the read order in
            // case 21; sending it earlier would shift every field.
            _data.writeInt(encodingType);
            this.mRemote.transact(21, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public void checkCardWithEncryptedTDK(int keyIndex, byte[] encTdk, boolean isSupportMagCard, boolean isSupportICCard, boolean isSupportRFCard, int timeout, AidlCheckCardListener callback)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            // The key index and byte array precede the fields shared with checkCard, matching case
            // 22, which reads the int and array before the three flags.
            _data.writeInt(keyIndex);
            _data.writeByteArray(encTdk);
            _data.writeInt(isSupportMagCard ? 1 : 0);
            _data.writeInt(isSupportICCard ? 1 : 0);
            _data.writeInt(isSupportRFCard ? 1 : 0);
            _data.writeInt(timeout);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            this.mRemote.transact(22, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public void cancelCheckCardWithEncryptedTDK()
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            this.mRemote.transact(23, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
 
        public byte[] readKernelEDData(int mode, byte[] dataArray, String[] tagArray)
          throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.velrorio.cloudpos.aidl.emv.AidlPboc");
            _data.writeInt(mode);
            _data.writeByteArray(dataArray);
            _data.writeStringArray(tagArray);
            this.mRemote.transact(24, _data, _reply, 0);
            _reply.readException();
            // Creates a new array from the reply rather than filling one supplied by the caller,
            // so the returned array belongs only to this call's result.
            byte[] _result = _reply.createByteArray();
            return _result;
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
      }
  }
}

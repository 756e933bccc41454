/*
 * Wraps the contactless card (PICC) and M1 block functions of OsPaxApi behind a single lazily
 * created PiccManager. Callers must obtain it through getInstance; the constructor registers it
 * with RpcClient.synManagersStatus, and finalize unregisters it and clears the singleton. Each
 * operation holds the RpcClient's mLock while it makes one OsPaxApi call. Most operations turn a
 * nonzero status byte into a PiccException, and every operation does the same for an IOException.
 * Byte arrays sized here act as output buffers that the native call fills in.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;
import com.pax.api.model.PICC_PARA;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class PiccManager {
	private static final String TAG="PiccManager";
	/**
	 * Inner, non-static class, so each instance is tied to a PiccManager; piccDetect builds one
	 * from its output buffers.
	 */
	public class PiccCardInfo {
		public byte CardType;
		public byte[] SerialInfo = null;
		public byte CID;
		public byte[] Other = null;

		public PiccCardInfo() {

		}

		/**
		 * Only the first byte of cardType and cid is kept, so both arrays need at least one
		 * element. serialInfo and other are stored as the same array references, not copies.
		 */
		public PiccCardInfo(byte[] cardType, byte[] serialInfo, byte[] cid,
				byte[] other) {
			this.CardType = cardType[0];
			this.SerialInfo = serialInfo;
			this.CID = cid[0];
			this.Other = other;
		}

		public void setOutput(byte[] cardType, byte[] serialInfo, byte[] cid,
				byte[] other) {
			this.CardType = cardType[0];
			this.SerialInfo = serialInfo;
			this.CID = cid[0];
			this.Other = other;
		}
	}

	/**
	 * Created on the first getInstance call and set back to null by finalize, so a later
	 * getInstance builds a new manager.
	 */
	private static PiccManager uniqueInstance;
	private RpcClient mRpcClient;

	/**
	 * Class constructor, called by getInstance().
	 *
	 */
	private PiccManager() throws PiccException {

		// If no RpcClient can be obtained, the failure becomes PiccException code 99 and the
		// manager is never registered.
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new PiccException((byte) 99);
		}
		RpcClient.synManagersStatus(this, true);
	}

	/**
	 *
	 * Get an instance of the PICCManager. before PiccOpen is called, must be
	 * call this function
	 *
	 * @return PiccManager object
	 * @throw PiccException
	 *
	 */
	public static PiccManager getInstance() throws PiccException {
		if (uniqueInstance == null) {
			uniqueInstance = new PiccManager();
		}
		return uniqueInstance;
	}

	/**
	 *
	 * @brief open PICC module
	 *
	 * @throw PiccException
	 */
	public void piccOpen() throws PiccException {
		// Starts at 99 so that an IOException raised before OsPaxApi returns is still reported
		// with code 99.
		byte ret = 99;
		// Every call in this class runs under the lock held by the RpcClient, so calls made
		// through this manager never overlap.
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PiccOpen();
				if (ret != 0) {
					throw new PiccException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @brief get and set the picc module parameters
	 *
	 * @param mode
	 *		      : parameter mode
	 * @param scPara
	 *		      : PICC parameter
	 * @return :
	 *		      PICC parameter
	 * @throws PiccException
	 */
	public PICC_PARA piccSetup(byte mode, PICC_PARA scPara)
			throws PiccException {
		byte ret = 99;
		// Modes 119 and 87 need caller-supplied parameters. For any other mode a null scPara is
		// replaced by a fresh PICC_PARA whose buffer the call fills in.
		if ((mode == 119 || mode == 87)
				&& scPara == null) {
			throw new PiccException((byte) 98,
					"PICC_PARA cannot be null.");
		}

		if (scPara == null) {
			scPara = new PICC_PARA();
		}

		// The parameters are serialized to a buffer that PiccSetup may overwrite. On success the
		// buffer is read back into the same scPara, so the caller's object is updated in place and
		// returned.
		byte[] buffer = scPara.serialToBuffer();
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PiccSetup(mode, buffer);

				if (ret == 0) {
					scPara.serialFromBuffer(buffer);
					return scPara;
				}
				throw new PiccException(ret);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @brief Detect and select the card in the inductive area.
	 *
	 * @param mode
	 *		      : Function mode
	 * @return
	 *		      : the information of the detected card, includes cardtype,
	 *		      serail number, and so on. If no card is in the inductive area,
	 *		      the return value will be null.
	 * @throws PiccException
	 */
	public PiccCardInfo piccDetect(byte mode) throws PiccException {
		byte ret = 99;
		byte[] cardType = new byte[1];
		// Holds a length byte followed by the serial number; other gets 300 bytes for extra card
		// data.
		byte[] tempSerialInfo = new byte[32];
		byte[] cid = new byte[1];
		byte[] other = new byte[300];

		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PiccDetect(mode, cardType, tempSerialInfo, cid,
						other);
				if (ret != 0) {
					// Status 3 means no card was found. It returns null instead of throwing, so
					// callers must check for null.
					if (ret == 3) {
						return null;
					}
					throw new PiccException(ret);
				}
				// first byte holds the serial number length
				byte len = tempSerialInfo[0];
				// Trims the serial number using the leading length byte: a buffer starting 4, A,
				// B, C, D yields the 4-byte array A, B, C, D.
				byte[] serialInfo = new byte[len];
				System.arraycopy(tempSerialInfo, 1, serialInfo, 0, len);
				return new PiccCardInfo(cardType, serialInfo, cid, other);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @brief : Transparent command interface
	 *
	 * @param cardtype
	 *		      : card type
	 * @param send
	 *		      : Send data
	 * @return Receive data
	 * @throws PiccException
	 */
	public APDU_RESP piccIsoCommand(byte cardtype, APDU_SEND send)
			throws PiccException {
		byte ret = 99;
		APDU_RESP recv = new APDU_RESP();

		if (send == null) {
			throw new PiccException((byte) 98,
					"APDU_SEND cannot be null.");
		}

		byte[] sendBuf = send.serialToBuffer();
		// Serializing an empty APDU_RESP gives a buffer with the layout PiccIsoCommand expects to
		// fill.
		byte[] recvBuf = recv.serialToBuffer();
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PiccIsoCommand(cardtype, sendBuf, recvBuf);
				// The response is parsed before the status is checked, but on a nonzero status it
				// is dropped and an exception is thrown instead.
				recv.serialFromBuffer(recvBuf);
				if (ret == 0) {
					return recv;
				}
				throw new PiccException(ret);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @param mode
	 *		      : Function mode
	 * @throws PiccException
	 */
	public void piccRemove(byte mode, byte cardMode) throws PiccException {
		byte ret = 99;

		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PiccRemove(mode, cardMode);
				// Codes 1 to 6 raise exceptions with messages. Any other nonzero code falls to
				// default and returns normally, the same as 0.
				switch (ret) {
				case 0:
					return;
				case 1:
					throw new PiccException(ret, "Parameter error.");
				case 2:
					throw new PiccException(ret, "Module is not opened.");
				case 3:
					throw new PiccException(ret, "Card is not activated.");
				case 4:
					throw new PiccException(ret, "Transmission error.");
				case 5:
					throw new PiccException(ret, "Protocol error.");
				case 6:
					throw new PiccException(ret,
							"Card is still in inductive area");

				default:
					return;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @throws PiccException
	 */
	public void piccClose() throws PiccException {
		synchronized (mRpcClient.mLock) {
			try {
				// The status returned by PiccClose is ignored, so only an IOException raises an
				// error, with code 99.
				OsPaxApi.PiccClose();
				return;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException((byte) 99);
			}
		}
	}

	/**
	 *
	 * @param sectorNo
	 *		      : Storage area No.
	 * @throws PiccException
	 */
	public void m1Authority(byte keyType, byte sectorNo, byte[] key,
			byte[] serialNo) throws PiccException {
		byte ret = 99;
		synchronized (mRpcClient.mLock) {
			try {
				// The key and serial number arrays are passed through unchanged; any nonzero
				// status becomes a PiccException.
				ret = OsPaxApi.M1Authority(keyType, sectorNo, key, serialNo);
				if (ret != 0) {
					throw new PiccException(ret);
				}
				return;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @param sectorNo
	 *		      :Storage area No.
	 * @return the data which read from sector .
	 * @throws PiccException
	 */
	public byte[] m1ReadBlock(byte sectorNo) throws PiccException {
		byte ret = 99;
		// A block is read into a fixed 16-byte buffer, which is returned only when the status is
		// 0.
		byte[] data = new byte[16];

		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.M1ReadBlock(sectorNo, data);
				if (ret == 0) {
					return data;
				}
				throw new PiccException(ret);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @param sectorNo
	 *		      :Storage area No
	 * @param data
	 *		      :the data need write
	 * @throws PiccException
	 */
	public void m1WriteBlock(byte sectorNo, byte[] data) throws PiccException {
		byte ret = 99;
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.M1WriteBlock(sectorNo, data);
				if (ret != 0) {
					throw new PiccException(ret);
				}
				return;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 *
	 * @throws PiccException
	 */
	public void m1Operate(byte mode, byte blkNo, byte[] valuebuf, byte byBlkn)
			throws PiccException {
		byte ret = 99;
		synchronized (mRpcClient.mLock) {
			try {
				// mode, blkNo, valuebuf and byBlkn are forwarded unchecked; only the status is
				// examined.
				ret = OsPaxApi.M1Operate(mode, blkNo, valuebuf, byBlkn);
				if (ret != 0) {
					throw new PiccException(ret);
				}
				return;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 * @throws PiccException
	 */
	public void piccLight(byte lightNo, byte lightStatus) throws PiccException {
		synchronized (mRpcClient.mLock) {
			try {
				// As with piccClose, only an IOException is reported here, because no status is
				// read.
				OsPaxApi.PiccLight(lightNo, lightStatus);

			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException((byte) 99);
			}
		}
	}

	/**
	 *
	 * @param mode
	 *            PICC mode
	 * @throws PiccException
	 */
	public void piccInitFelica(byte mode, byte baud) throws PiccException {
		byte ret = 99;
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PiccInitFelica(mode, baud);
				if (ret != 0) {
					throw new PiccException(ret);
				}
				return;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 * sendBuf must be non-null because its length is read for the call. receiveBuflen sets both
	 * the size of the temporary buffer and the maximum reply length.
	 */
	public byte[] piccCmdExchange(byte[] sendBuf, int receiveBuflen)
			throws PiccException {
		byte ret = 99;
		// in: receive buffer size, out: received length
		int[] length = {receiveBuflen};
		byte[] recvBufTemp = new byte[receiveBuflen];
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PiccCmdExchange(sendBuf.length, sendBuf,
						length, recvBufTemp);
				if (ret != 0) {
					if (ret == 1) {
						throw new PiccException(ret, "Parameter error.");
					} else if (ret == 2) {
						throw new PiccException(ret, "Module not opened.");
					} else if (ret == 3) {
						throw new PiccException(ret, "Card is not activated.");
					} else if (ret == 4) {
						throw new PiccException(ret, "Transmission error.");
					} else if (ret == 5) {
						throw new PiccException(ret, "Protocol error.");
					} else if (ret == 21) {
						throw new PiccException(ret, "Command timeout.");
					} else {
						throw new PiccException(ret, "Unknown error.");
					}
				} else {
					// Copies only the bytes actually received, so in the example above a 10-byte
					// array is returned.
					byte[] recvBuf = new byte[length[0]];
					System.arraycopy(recvBufTemp, 0, recvBuf, 0, length[0]);
					return recvBuf;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PiccException(ret);
			}
		}
	}

	/**
	 * Runs only while mRpcClient is non-null, so a second call does nothing. Any Throwable during
	 * cleanup is rethrown as PiccException code 99.
	 */
	@Override
	public void finalize() throws PiccException {
		try {
			if (mRpcClient != null) {
				System.out.println("PiccManager finalize()");
				RpcClient.synManagersStatus(this, false);
				// The shared client is finalized before the references are cleared, and the next
				// getInstance call will fetch RpcClient again.
				mRpcClient.finalize();
				mRpcClient = null;
				uniqueInstance = null;
				super.finalize();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new PiccException((byte) 99);
		}

	}
}

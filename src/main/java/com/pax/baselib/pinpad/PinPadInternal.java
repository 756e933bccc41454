/*
 * Loads keys into the PIN entry device through the SDK's PedManager, and uses them to build PIN
 * blocks and compute MAC and DES results. Each key-writing method fills an ST_KEY_INFO with source
 * and destination slots, types and key bytes, fills an ST_KCV_INFO with an optional check value,
 * and passes both to pedWriteKey. PedException is turned into PinPadException via
 * sdkExceptionToPinPadException, except in setIntervalTime and setFunctionKey, which only print
 * it, and in erase, which rethrows IllegalStateException. One lazily created instance holds the
 * PIN lengths that getPinBlock sends to the device.
 */
package com.pax.baselib.pinpad;

import android.util.Log;

import com.pax.api.PedException;
import com.pax.api.PedManager;
import com.pax.api.model.ST_KCV_INFO;
import com.pax.api.model.ST_KEY_INFO;
import com.pax.baselib.exception.GeneralException;
import com.pax.commonlib.convert.Convert;
import com.pax.commonlib.log.AppDebug;

class PinPadInternal extends IPinPadPrivate implements IPinPad {

	private static final String TAG = "PinPadInternal";

	/**
	 * Singleton created on the first getInstance call; the private constructor stops other code
	 * from making more instances.
	 */
	private static PinPadInternal pedUtils;

	public static PinPadInternal getInstance() {
		if (pedUtils == null) {
			pedUtils = new PinPadInternal();
		}
		return pedUtils;
	}

	/**
	 * PIN lengths that getPinBlock joins into a comma list, "0,4,6" by default; setSupportPinLen
	 * stores the caller's array reference as given.
	 */
	private int[] supportPinLen = new int[] { 0, 4, 6 };

	@Override
	public void setSupportPinLen(int[] len) {
		supportPinLen = len;
	}

	private PinPadInternal() {
		// Runs once, on the first getInstance call. It calls pedSetIntervaltime with key type 1
		// and time 0, and a failure here is only printed.
		setIntervalTime(1, 0);
	}

	/**
	 * The source slot is 0, or 1 in CIPHER mode, with source type 1. The destination is slot mkSk
	 * with type 2.
	 */
	@Override
	public void writeTMK(KeyMode type, byte mkSk, byte[] data, byte[] checkData) throws PinPadException, GeneralException {
		try {
			// A null key is rejected with GeneralException(-2), which passes through the
			// PedException catch unchanged. An empty array is not rejected and is written with
			// length 0.
			if (data == null)
				throw new GeneralException(-2);

			PedManager pedManager = PedManager.getInstance();

			ST_KEY_INFO keyInfo = new ST_KEY_INFO();
			ST_KCV_INFO kcvInfo = new ST_KCV_INFO();
			keyInfo.ucSrcKeyIdx = 0;
			if (type == KeyMode.CIPHER) {
				keyInfo.ucSrcKeyIdx = (byte) 1;
			}
			keyInfo.ucSrcKeyType = 1;
			keyInfo.ucDstKeyIdx = mkSk;
			keyInfo.ucDstKeyType = (byte) 2;
			keyInfo.iDstKeyLen = data.length;
			// The whole key array is copied, so its length must fit aucDstKeyValue or arraycopy
			// throws.
			System.arraycopy(data, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

			// The check buffer holds a length byte followed by the check bytes. For example, a
			// 4-byte KCV {a,b,c,d} becomes {4,a,b,c,d} with iCheckMode 1. Null or empty check data
			// sets mode 0.
			if (checkData != null && checkData.length > 0) {
				kcvInfo.aucCheckBuf[0] = (byte) checkData.length;
				System.arraycopy(checkData, 0, kcvInfo.aucCheckBuf, 1, checkData.length);
				kcvInfo.iCheckMode = 1;
			} else {
				kcvInfo.iCheckMode = 0;
			}

			pedManager.pedWriteKey(keyInfo, kcvInfo);
			AppDebug.i(TAG, "WRITE　TMK OK");
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	/**
	 * In this overload the caller picks the source. srcKeyIndex is used only in CIPHER mode. A
	 * srcKeyType other than PED_TLK (1) or PED_TMK (2) leaves ucSrcKeyType as the new struct holds
	 * it.
	 */
	@Override
	public void writeTMK(KeyMode type, byte dstKeyIndex, SrcKeyType srcKeyType, byte srcKeyIndex, byte[] keyData, byte[] checkData)
			throws PinPadException, GeneralException {
		try {
			if (keyData == null)
				throw new GeneralException(-2);

			PedManager pedManager = PedManager.getInstance();

			ST_KEY_INFO keyInfo = new ST_KEY_INFO();
			ST_KCV_INFO kcvInfo = new ST_KCV_INFO();

			keyInfo.ucSrcKeyIdx = 0;

			if (type == KeyMode.CIPHER) {
				keyInfo.ucSrcKeyIdx = srcKeyIndex;
			}

			if (srcKeyType == SrcKeyType.PED_TLK) {
				keyInfo.ucSrcKeyType = 1;
			} else if (srcKeyType == SrcKeyType.PED_TMK) {
				keyInfo.ucSrcKeyType = 2;
			}

			keyInfo.ucDstKeyIdx = dstKeyIndex;
			keyInfo.ucDstKeyType = (byte) 2;
			keyInfo.iDstKeyLen = keyData.length;
			System.arraycopy(keyData, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

			if (checkData != null && checkData.length > 0) {
				kcvInfo.aucCheckBuf[0] = (byte) checkData.length;
				System.arraycopy(checkData, 0, kcvInfo.aucCheckBuf, 1, checkData.length);
				kcvInfo.iCheckMode = 1;
			} else {
				kcvInfo.iCheckMode = 0;
			}

			pedManager.pedWriteKey(keyInfo, kcvInfo);
			Log.i(TAG, "WRITE　TMK OK");
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));

		}
	}

	/**
	 * Writes a data key (destination type 5) encrypted under master slot mkSk. Unlike writeTMK, an
	 * empty key array is also rejected with -2.
	 */
	@Override
	public void writeDesKey(byte mkSk, byte mkSkIndex, byte[] data, byte[] checkData) throws PinPadException, GeneralException {
		try {
			if (data == null || data.length == 0)
				throw new GeneralException(-2);

			PedManager pedManager = PedManager.getInstance();
			// 构建ST_KEY_INFO结构体
			ST_KEY_INFO keyInfo = new ST_KEY_INFO();
			ST_KCV_INFO kcvInfo = new ST_KCV_INFO();
			keyInfo.ucSrcKeyIdx = mkSk; // 主密钥索引
			keyInfo.ucSrcKeyType = 2; // 加密密钥
			keyInfo.ucDstKeyIdx = mkSkIndex; // 目标密钥索引作业密钥
			keyInfo.ucDstKeyType = 5; // TDK
			keyInfo.iDstKeyLen = data.length;
			System.arraycopy(data, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

			if (checkData != null && checkData.length > 0) {
				kcvInfo.aucCheckBuf[0] = (byte) checkData.length;
				System.arraycopy(checkData, 0, kcvInfo.aucCheckBuf, 1, checkData.length);
				kcvInfo.iCheckMode = 1;
			} else {
				kcvInfo.iCheckMode = 0;
			}

			pedManager.pedWriteKey(keyInfo, kcvInfo);
			AppDebug.i(TAG, "WRITE TDK OK");
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	@Override
	public void writePinKey(byte mkSk, byte pinKeyIndex, byte[] data, byte[] checkData) throws GeneralException, PinPadException {
		try {
			ST_KEY_INFO keyInfo = new ST_KEY_INFO();
			ST_KCV_INFO kcvInfo = new ST_KCV_INFO();
			PedManager pedManager = PedManager.getInstance();
			int len = 0;
			// Only 8- or 16-byte keys are accepted; any other length, or null, throws
			// GeneralException(-2).
			if (data != null && (data.length == 8 || data.length == 16))
				len = data.length;
			else
				throw new GeneralException(-2);

			// 构建ST_KEY_INFO结构体
			keyInfo.ucSrcKeyIdx = mkSk; // 主密钥索引
			keyInfo.ucSrcKeyType = 2; // 加密密钥
			keyInfo.ucDstKeyIdx = pinKeyIndex; // 目标密钥索引作业密钥
			keyInfo.ucDstKeyType = 3; // TPK
			// The byte cast leaves 8 and 16 unchanged, because the check above allows only those
			// lengths.
			keyInfo.iDstKeyLen = (byte) len; // 密钥长度为8或16字节
			System.arraycopy(data, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

			if (checkData != null && checkData.length > 0) {
				kcvInfo.aucCheckBuf[0] = (byte) checkData.length;
				System.arraycopy(checkData, 0, kcvInfo.aucCheckBuf, 1, checkData.length);
				kcvInfo.iCheckMode = 1;
			} else {
				kcvInfo.iCheckMode = 0;
			}
			pedManager.pedWriteKey(keyInfo, kcvInfo);
			AppDebug.i(TAG, "WRITE　TPK OK");
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	/**
	 * Works like writePinKey, including the 8-or-16-byte rule, but writes destination type 4.
	 */
	@Override
	public void writeMacKey(byte mkSk, byte macKeyIndex, byte[] data, byte[] checkData) throws PinPadException, GeneralException {
		try {
			ST_KEY_INFO keyInfo = new ST_KEY_INFO();
			ST_KCV_INFO kcvInfo = new ST_KCV_INFO();
			int len = 0;
			if (data != null && (data.length == 8 || data.length == 16))
				len = data.length;
			else
				throw new GeneralException(-2);

			PedManager pedManager = PedManager.getInstance();
			keyInfo.ucSrcKeyIdx = mkSk; // 主密钥索引
			keyInfo.ucSrcKeyType = 2; // 加密密钥
			keyInfo.ucDstKeyIdx = macKeyIndex; // 目标密钥索引作业密钥
			keyInfo.ucDstKeyType = 4; // TAK
			keyInfo.iDstKeyLen = (byte) len; // 密钥长度为8或16字节
			System.arraycopy(data, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

			if (checkData != null && checkData.length > 0) {
				kcvInfo.aucCheckBuf[0] = (byte) checkData.length;
				System.arraycopy(checkData, 0, kcvInfo.aucCheckBuf, 1, checkData.length);
				kcvInfo.iCheckMode = 1;
			} else {
				kcvInfo.iCheckMode = 0;
			}

			pedManager.pedWriteKey(keyInfo, kcvInfo);
			AppDebug.i(TAG, "WRITE　TAK OK");
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	@Override
	public byte[] getPinBlock(String pinStr, int wait, byte keyId, PinAlgoMode mode) throws PinPadException {

		// ISO9564FMT3 maps to device format 2 and HKEPS to 3. Any mode not listed keeps format 0,
		// and a null mode makes the switch throw NullPointerException.
		int format = 0;
		switch (mode) {
		case ISO9564FMT0:
			format = 0;
			break;
		case ISO9564FMT1:
			format = 1;
			break;
		case ISO9564FMT3:
			format = 2;
			break;
		case HKEPS:
			format = 3;
			break;
		}
		byte type = (byte) format;
		String iccPinLen = "";
		// Joins the lengths with commas: {0,4,6} gives "0,4,6", and an empty array gives "".
		for (int i = 0; i < supportPinLen.length; i++) {
			iccPinLen += supportPinLen[i];
			if (i != supportPinLen.length - 1) {
				iccPinLen += ",";
			}
		}

		AppDebug.i(TAG, "support PIN　LEN:" + iccPinLen);

		try {
			// wait is given in seconds and is multiplied to milliseconds, so 30 becomes 30000.
			// pinStr is sent as bytes in the platform default charset, and a null pinStr throws
			// NullPointerException.
			byte[] pinBlock = PedManager.getInstance().pedGetPinBlock(keyId, iccPinLen, pinStr.getBytes(), type, wait * 1000);
			return pinBlock;
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	/**
	 * Because cycleN = length/8 + 1 and calcData has 8 spare zero bytes, every index stays in
	 * bounds. For example, 10 bytes give an 18-byte calcData and cycleN 2, so bytes 0–7 and 8–15
	 * are XORed. With 16 bytes, cycleN is 3 and the third block is all zeros, which leaves the XOR
	 * unchanged. Null data throws NullPointerException.
	 */
	@Override
	public byte[] calcCupMac(byte macKeyIndex, byte[] data) throws PinPadException, GeneralException {
		byte[] gXor = new byte[8];
		byte[] calcData = new byte[data.length + 8];
		int cycleN = data.length / 8 + 1;
		System.arraycopy(data, 0, calcData, 0, data.length);
		// XOR all 8-byte blocks of the zero-padded data together
		for (int i = 0; i < cycleN; i++) {
			for (int j = 0; j < 8; j++) {
				gXor[j] ^= calcData[i * 8 + j];
			}
		}

		// The device MACs the bytes of Convert.bcd2Str(gXor) with mode 0, not the raw XOR. The
		// result is the first 8 characters of bcd2Str(mac), returned as bytes.
		String strXor = Convert.bcd2Str(gXor);
		try {
			byte[] mac = PedManager.getInstance().pedGetMac(macKeyIndex, strXor.getBytes(), (byte) 0);
			return Convert.bcd2Str(mac).substring(0, 8).getBytes();
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	@Override
	public byte[] calcMac(byte keyIndex, byte[] calcData, byte algoMode) throws PinPadException {
		try {
			byte[] mac = PedManager.getInstance().pedGetMac(keyIndex, calcData, algoMode);
			return mac;
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	@Override
	void setIntervalTime(int keyType, int time) {
		try {
			PedManager.getInstance().pedSetIntervaltime(keyType, time);
		} catch (PedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] calcDes(byte keyIndex, byte[] calcData, DesMode isEnc) throws PinPadException {

		// Only DECRYPT selects mode 0; ENCRYPT, any other value and null select mode 1.
		int algoMode = 1;
		if (isEnc == DesMode.DECRYPT) {
			algoMode = 0;
		}
		try {
			return PedManager.getInstance().pedCalcDES(keyIndex, calcData, (byte) algoMode);
		} catch (PedException e) {
			e.printStackTrace();
			throw new PinPadException(PinPadException.sdkExceptionToPinPadException(e.exceptionCode));
		}
	}

	@Override
	public void setFunctionKey(byte byMode) {
		try {
			// Failures are only printed, so the caller cannot tell whether the mode was applied.
			PedManager.getInstance().pedSetFunctionKey(byMode);
		} catch (PedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void erase() {
		try {
			PedManager.getInstance().pedErase();
		} catch (PedException e) {
			e.printStackTrace();
			// Unlike the other operations, a failed erase raises an unchecked
			// IllegalStateException that carries the SDK code.
			throw new IllegalStateException("PED erase failed: " + e.exceptionCode, e);
		}
	}
}

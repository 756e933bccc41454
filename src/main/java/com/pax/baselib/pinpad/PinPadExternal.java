/*
 * Exposes the external PIN pad through the IPinPad interface as a lazily created single instance.
 * Each working method forwards its arguments to one shared PinPadExternalExtend instance and
 * returns its result, so the key storage, MAC, DES and PIN block behaviour all come from that
 * delegate. The three working-key writes add a fixed EppWKeyMode.DECRYPT_M16W16 argument that
 * callers of this class cannot choose.
 */
package com.pax.baselib.pinpad;

import com.pax.baselib.exception.GeneralException;

/**
 * This class provides APIs to access the external PIN pad.
 * 
 */
class PinPadExternal extends IPinPadPrivate implements IPinPad {
	private static final String TAG = "PinPadExternal";

	private static PinPadExternal pinPadExternal = null;

	/**
	 * Created once when the class is initialised, before getInstance runs, and shared by every
	 * call below.
	 */
	private static PinPadExternalExtend pinPadExternalExtend = PinPadExternalExtend.getInstance();

	private byte[] pinLen;

	private PinPadExternal() {
	}

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static PinPadExternal getInstance() {
		if (pinPadExternal == null) {
			pinPadExternal = new PinPadExternal();
		}
		
		return pinPadExternal;
	}

	@Override
	public void writeTMK(KeyMode mode, byte keyIndex, byte[] data, byte[] kcv)
			throws PinPadException,GeneralException {
		pinPadExternalExtend.writeTMK(mode, keyIndex, data, kcv);
	}
	
	@Override
	public void writeTMK(KeyMode mode, byte keyIndex, SrcKeyType srcKeyType,
			byte srcKeyIndex, byte[] data, byte[] kcv) throws PinPadException,GeneralException {
		pinPadExternalExtend.writeTMK(mode, keyIndex, srcKeyType, srcKeyIndex, data, kcv);
	}

	@Override
	public void writeDesKey(byte keyIndex, byte tmkIndex, byte[] data, byte[] kcv) throws PinPadException,GeneralException {
		// Unlike writeTMK, this passes the key mode itself, always DECRYPT_M16W16; writeMacKey and
		// writePinKey below do the same.
		pinPadExternalExtend.writeDesKey(keyIndex, tmkIndex, data, kcv, EppWKeyMode.DECRYPT_M16W16);
	}

	@Override
	public void writeMacKey(byte keyIndex, byte TmkStorageIndex, byte[] data, byte[] kcv) throws PinPadException,GeneralException {
		pinPadExternalExtend.writeMacKey(keyIndex, TmkStorageIndex, data, kcv, EppWKeyMode.DECRYPT_M16W16);
	}

	@Override
	public void writePinKey(byte keyIndex, byte tmkIndex, byte[] data, byte[] kcv) throws GeneralException,PinPadException {
		pinPadExternalExtend.writePinKey(keyIndex, tmkIndex, data, kcv, EppWKeyMode.DECRYPT_M16W16);
	}

	@Override
	public byte[] calcCupMac(byte keyIndex, byte[] data)
			throws PinPadException, GeneralException {
		return pinPadExternalExtend.calcCupMac(keyIndex, data);
	}
	
	@Override
	public byte[] calcMac(byte keyIndex, final byte[] data, byte macType)
			throws PinPadException {
		return pinPadExternalExtend.calcMac(keyIndex, data, macType);
	}

	@Override
	public byte[] calcDes(byte keyIndex, byte[] data, DesMode mode)
			throws PinPadException {
		return pinPadExternalExtend.calcDes(keyIndex, data, mode);
	}

	@Override
	public void setSupportPinLen(int[] pinLen) {
		// Any length restriction set here is held by the delegate, so it can affect later
		// getPinBlock calls made through the same delegate.
		pinPadExternalExtend.setSupportPinLen(pinLen);
	}

	@Override
	public byte[] getPinBlock(final String pan, int pinLen, byte keyIndex,
			PinAlgoMode pinBlockMode) throws PinPadException {
		return pinPadExternalExtend.getPinBlock(pan, pinLen, keyIndex, pinBlockMode);
	}
	
	@Override
	public void setFunctionKey(byte functionKey) {
		
	}
	

	@Override
	public void erase() {
		
	}

    @Override
    void setIntervalTime(int debugmotsu, int intervalTime) {
        
    }

}

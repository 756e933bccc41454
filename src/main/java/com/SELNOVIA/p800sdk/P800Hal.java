/*
 * Exposes the device's scanner, LCD, magnetic reader, smart card slots, RFID, keypad, key storage
 * and crypto, lights, power and sound as static native methods, each returning an int status from
 * the library loaded in the static block. A few plain Java helpers fix argument values for common
 * calls and pass the native result straight back. The key-storing helpers all go through
 * SecurityStoreKey, the light helpers through SystemIOCtrl, and the power helpers through
 * SystemPowerManage. setup_env has an overload that takes a listener, and the Java side keeps no
 * state.
 */
package com.SELNOVIA.p800sdk;

public class P800Hal {
	/**
	 * Callback type taken by setup_env(listener); each method receives a command byte array (and
	 * the receive method also an option) and returns an int.
	 */
	public interface onCommEventListener{
		int onRecvListner(byte[] cmd, int option);
		int onSendListner(byte[] cmd);
	}
	
	
	public static native int scanner_config(int type_home, byte mode);
	public static native int scanner_open();
	public static native int scanner_close();
	public static native int scanner_triger(byte mode);
	public static native int scanner_read_barcode(byte[] buffer);

	public static native int lcd_drawtext(int x, int y, String text);
	public static native int lcd_erasearea(int x, int y, int width, int height, int color);
	public static native int lcd_erasescreen(int color);
	public static native int lcd_setForgroundcolor(int color);
	
	public static native int magnetic_open();
	public static native int magnetic_close();
	public static native int magnetic_readTracks(byte[] data1, byte[] data2, byte[] data3);

	public static native int smartcard_open(byte slot);
	public static native int smartcard_close(byte slot);
	public static native int smartcard_poll(byte slot);
	public static native int smartcard_active(byte slot, byte[] atr);
	public static native int smartcard_transmit(byte slot, byte[] in, byte[] out);
	public static native int smartcard_remove(byte slot);
	
	public static native int rfid_open();
	public static native int rfid_poll();
	public static native int rfid_active(byte[] atr);
	public static native int rfid_transmit(byte[] in, byte[] out);
	public static native int rfid_close();

	public static native int keypad_getkey();
	
	public static native int SecurityGetPinBlock
				(byte keyIndex, byte keytype, String pan, byte cardtype, int mode, byte[] AddPinData, byte[] out);
	public static native int SecurityStoreKey(byte keytype, byte value_usage, byte key_usage_index, 
				int key_attr, byte key_type,byte[] keyvalues, byte m_keyring_ehandle, byte[] checkvalue, byte[] wkindex);
	public static native int SecurityInputPin(byte imkeyIndex, byte AddmkeyIndex, byte []retModulus, 
				byte []retPublicKeyExponent, byte []retPinBlock);
	public static native int SecurityApplayMac(byte keyIndex, byte keytype, byte m_SecrityModeofOperation, int length, byte MacRet_VerifyRet, 
				byte AddmkeyIndex, byte[] data, byte[] macdata, byte[] wkindex);
	public static native int SecurityGetUnpreditableNumber(byte[] out,int outlen);
	public static native int SecurityApplyAlg(byte keyIndex, byte keytype, byte[] data, byte imkeyindex, byte algorithm, 
				byte mode, byte[] data2, byte[] mac_or_encrysient_data);
	
	public static native int setup_env();
	public static native int setup_env(onCommEventListener listener);
	
	/**
	 * Stores tmkdata under slot tmkid with value_usage 0 and null checkvalue and wkindex arrays,
	 * unlike the working-key helpers below, which pass buffers.
	 */
	public static int SecurityStoreTmk(byte tmkid, byte[] tmkdata)
	{
		return SecurityStoreKey((byte)0, (byte)0x00, tmkid, 0x4B30, (byte)0x54, tmkdata, (byte)0, null, null);
	}
	
	/**
	 * Each working-key helper passes tmkid as value_usage and its own key id as key_usage_index,
	 * differing from the others only in key_attr. Each also allocates a fresh 24-byte checkvalue
	 * and 10-byte wkindex array, so whatever the native call writes into them is not returned to
	 * the caller.
	 */
	public static int SecuritystorePinWorkingKey(byte tmkid, byte pinwkid, byte[] wkdata){
		return SecurityStoreKey((byte)0, tmkid, pinwkid, 0x5030, (byte)0x54, wkdata, (byte)0,new byte[24],new byte[10]);
	}
	
	public static int SecuritystoreDataWorkingKey(byte tmkid, byte datawkid, byte[] wkdata){
		return SecurityStoreKey((byte)0, tmkid, datawkid, 0x4430, (byte)0x54, wkdata, (byte)0,new byte[24],new byte[10]);
	}
	
	public static int SecuritystoreMacWorkingKey(byte tmkid, byte macwkid, byte[] wkdata){
		return SecurityStoreKey((byte)0, tmkid, macwkid, 0x4D5A, (byte)0x54, wkdata, (byte)0,new byte[24],new byte[10]);
	}

	/**
	 * Each light helper below passes a fixed device name and either ENABLE or DISABLE, and returns
	 * the native status unchanged.
	 */
	public static native int SystemIOCtrl(String device, String flag);
	public static int SystemRedLightOn(){return SystemIOCtrl("REDLIGHT", "ENABLE");}
	public static int SystemRedLightOff(){return SystemIOCtrl("REDLIGHT", "DISABLE");}
	public static int SystemYellowLightOn(){return SystemIOCtrl("YELLOWLIGHT", "ENABLE");}
	public static int SystemYellowLightOff(){return SystemIOCtrl("YELLOWLIGHT", "DISABLE");}
	public static int SystemBlueLightOn(){return SystemIOCtrl("BLUELIGHT", "ENABLE");}
	public static int SystemBlueLightOff(){return SystemIOCtrl("BLUELIGHT", "DISABLE");}
	public static int SystemGreenLightOn(){return SystemIOCtrl("GREENLIGHT", "ENABLE");}
	public static int SystemGreenLightOff(){return SystemIOCtrl("GREENLIGHT", "DISABLE");}
	

	public static native int SystemPowerManage(byte mode);
	/**
	 * Shutdown passes mode 0x02 and reboot passes 0x01 to the same native call.
	 */
	public static int SystemShutdown(){return SystemPowerManage((byte)0x02);}
	public static int SystemReboot(){return SystemPowerManage((byte)0x01);}
	
	
	public static native int SystemPlaySound(byte type, String volumeText);
	
	final public static int MODE_SINGLE = 0;
	/**
	 * Derived from MODE_SINGLE, so it equals 1.
	 */
	final public static int MODE_CON = (MODE_SINGLE+1);
	

	
	/**
	 * Runs once on first use of the class, binding every native method above before any call. If
	 * the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and class
	 * initialization fails.
	 */
	static
	{
		System.loadLibrary("P800_AP_SDK");
	}
}

package com.pax.baselib.pinpad;

import com.pax.baselib.exception.GeneralException;

/**
 * This class is built for the operations that invoke APIs related to PIN pad,
 * for instance, writing TMK to PIN pad. Interface IPinPad provides all PIN pad APIs
 * used to achieve close interaction between developers and the device as well as
 * smooth communication.
 * 
 */
public interface IPinPad {
	/**
	 * Key mode.
	 */
	public static enum KeyMode {
		PLAIN, CIPHER
	};

	public static enum SrcKeyType {
		PED_TLK, PED_TMK, PED_TPK, PED_TAK, PED_TDK, PED_DUKPT, PED_TIK
	};
	
	public static enum EppWKeyMode {
		ENCRYPT_M8W8, DECRYPT_M8W8, 
		ENCRYPT_M16W8, DECRYPT_M16W8, 
		ENCRYPT_M24W8, DECRYPT_M24W8,
		ENCRYPT_M16W16, DECRYPT_M16W16, 
		ENCRYPT_M24W16, DECRYPT_M24W16,
		ENCRYPT_M24W24, DECRYPT_M24W24,
	};
	
	public static enum MacMode {
		EPP_ENCRYPT_DES, EPP_ENCRYPT_TDES_KEY16, EPP_ENCRYPT_TDES_KEY24
	};
	
	public static enum DesMode {
		ENCRYPT, DECRYPT, 
		EPP_ENCRYPT_DES, EPP_DECRYPT_DES, 
		EPP_ENCRYPT_TDES_KEY16, EPP_DECRYPT_TDES_KEY16,
		EPP_ENCRYPT_TDES_KEY24, EPP_DECRYPT_TDES_KEY24
	};
	
	public static enum PinAlgoMode {
		ISO9564FMT0, ISO9564FMT1, ISO9564FMT3, HKEPS, EPPANSIX98, EPP16ANSIX98, EPP24ANSIX98, EPPTDESANSIX98, EPPANSIX92, EPP16ANSIX92, EPP24ANSIX92,
	};
	
	/**
	 * Write TMK to KEK area.
	 * 
	 * @param keymode
	 *            TMK mode
	 * @param storageIndex
	 *            TMK storage index
	 * @param data
	 *            Ciphered or plain TMK
	 * @param kcv
	 *            KCV
	 */
	public void writeTMK(KeyMode keymode, byte storageIndex, byte[] data,
			byte[] kcv) throws PinPadException,GeneralException;

	/**
	 * Write TMK to KEK area.
	 * 
	 * @param keymode
	 *            TMK mode
	 * @param storageIndex
	 *            TMK storage index
	 * @param srcKeyType
	 *            Source key type
	 * @param srcStorageIndex
	 *            Source key index
	 * @param data
	 *            Ciphered or plain TMK
	 * @param kcv
	 *            KCV
	 */
	public void writeTMK(KeyMode keymode, byte storageIndex,
			SrcKeyType srcKeyType, byte srcStorageIndex, byte[] data, byte[] kcv)
			throws PinPadException,GeneralException ;

	/**
	 * Write DES key.
	 * 
	 * @param storageIndex
	 *            DES storage index
	 * @param TmkStorageIndex
	 *            TMK storage index
	 * @param data
	 *            Ciphered DES
	 * @param kcv
	 *            KCV
	 */
	public void writeDesKey(byte storageIndex, byte TmkStorageIndex,byte[] data, byte[] kcv) throws PinPadException,GeneralException ;

	/**
	 * Write MAC key.
	 * 
	 * @param storageIndex
	 *            MAC storage index
	 * @param TmkStorageIndex
	 *            TMK storage index
	 * @param data
	 *            Ciphered MAC
	 * @param kcv
	 *            KCV
	 */
	
	public void writeMacKey(byte storageIndex, byte TmkStorageIndex,byte[] data, byte[] kcv) throws PinPadException,GeneralException ;
	/**
	 * Write PIN key.
	 * 
	 * @param storageIndex
	 *            PIN storage index
	 * @param TmkStorageIndex
	 *            TMK storage index
	 * @param data
	 *            Ciphered PIN
	 * @param kcv
	 *            KCV
	 */
	public void writePinKey(byte storageIndex, byte TmkStorageIndex,byte[] data, byte[] kcv) throws GeneralException,PinPadException;

	
	/*
	 * MAC计算
	 * @param keyIndex  	工作密钥索引
	 * @param src     		待计算MAC的数据 
	 * @return MAC计算结果
	 * */
	public byte[] calcCupMac(byte keyIndex, final byte[] src) throws  
			PinPadException, GeneralException;
	/**
	 * MAC计算
	 * 
	 * @param keyIndex
	 *            工作密钥索引
	 * @param src
	 *            待计算MAC的数据
	 * @param macType
	 *            密钥类型
	 * @return MAC计算结果
	 */
	public byte[] calcMac(byte keyIndex, final byte[] src, byte macType)
			throws PinPadException;

	/*
	 * DES双向计算
	 * @param keyIndex  	工作密钥索引
	 * @param src     		待计算Des的数据 
	 * @param mode			加解密方式
	 * @return  des计算后的内容
	 * */
	public byte[] calcDes(byte keyIndex, byte[] src, DesMode mode) throws PinPadException;
	
	/**
	 * 产生pinBlock
	 * @param pan				主账号
	 * @param pinLen			pin位数
	 * @param keyIndex			工作密钥索引
	 * @param pinBlockMode		pinBlock计算模式
	 * @return 成功返回 pinBlock 内容,其他错误抛出异常
	 * */
	public byte[] getPinBlock(final String pan, int pinLen, byte keyIndex, PinAlgoMode pinBlockMode) throws PinPadException;
	
	/**
	 * Set functionKey.
	 * 
	 * @param functionKey
	 *            Sets functionKey.
	 */
	public void setFunctionKey(byte functionKey);
	
	/**
	 * Erase KEK area key.
	 */
	public void erase();

	/**
	 * Set PIN length.
	 * 
	 * @param pinLen
	 *            PIN length.
	 */
	public void setSupportPinLen(int[] pinLen);
}

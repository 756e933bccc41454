package com.dralero.cpay.midsdk.dev.define.cardreader;

/**
 * @Title: EnumCardType
 * 卡片类型
 */
public enum EnumCardType {
	/*磁卡*/
	MAG_CARD, 
	/*IC卡*/
	IC_CARD, 
	/*非接触式CPU卡*/
	RF_CARD,
	/*非接触式ISO14443_A卡*/
	RF_ISO14443_A,
	/*非接触式ISO14443_B卡*/
	RF_ISO14443_B,
	/*非接触式ISO15693卡*/
	RF_ISO15693,
	/*非接触式ICODE1卡*/
	RF_ICODE1,
	/*非接触式MIFARE卡*/
	RF_MIFARE1,
	/*非接触式MIFARE_S50卡*/
	RF_MIFARE_S50,
	/*非接触式MIFARE_S70卡*/
	RF_MIFARE_S70
}

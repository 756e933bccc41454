package com.dralero.cpay.midsdk.dev.define.cardreader;

/**
 * @title EnumReadCardType
 * 设置读卡类型
 */
public enum EnumReadCardType {
	/*刷卡*/
	SWIPE,
	/*插卡*/
	INSERT,
	/*挥卡*/
	SWING,
	/*刷卡插卡*/
	SWIPE_INSERT,
	/*刷卡挥卡*/
	SWIPE_SWING, 
	/*插卡挥卡*/
	INSERT_SWING,
	/*刷卡插卡挥卡*/
	ALL 
	}

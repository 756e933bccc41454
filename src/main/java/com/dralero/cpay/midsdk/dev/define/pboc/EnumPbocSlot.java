/*
 * Identifies the card slot, IC or RF, passed down to the PBOC layer. Each constant carries a cpay
 * byte and an lkl byte; both are 0x00 for IC and 0x01 for RF.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * @Title: EnumPbocSlot
 *  Desp: pboc底层使用赋值卡槽
 */
public enum EnumPbocSlot {

	SLOT_IC((byte)0x00,(byte)0x00),
	SLOT_RF((byte)0x01,(byte)0x01);
	
	private byte cpay_Value;
	private byte lkl_Value;
	
	EnumPbocSlot(byte cpay_Value, byte lkl_Value) {
		this.cpay_Value = cpay_Value;
		this.lkl_Value = lkl_Value;
	}

	public byte getCpay_Value() {
		return cpay_Value;
	}

	public byte getLkl_Value() {
		return lkl_Value;
	}
	
}

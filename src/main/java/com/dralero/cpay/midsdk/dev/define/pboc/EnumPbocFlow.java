/*
 * Selects between the PBOC and QPBOC flows, storing a byte for the cpay side and one for the lkl
 * side. Both sides use 0x01 and 0x02 respectively.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * @Title: EnumPbocFlow
 * pboc和qpboc流程
 */
public enum EnumPbocFlow {

	PBOC_FLOW((byte)0x01,(byte)0x01),
	QPBOC_FLOW((byte)0x02,(byte)0x02);
	
	private byte cpayValue;
	private byte lklValue;
	
	EnumPbocFlow(byte cpayValue, byte lklValue) {
		this.cpayValue = cpayValue;
		this.lklValue = lklValue;
	}

	public byte getCpayValue() {
		return cpayValue;
	}

	public byte getLklValue() {
		return lklValue;
	}
	
}

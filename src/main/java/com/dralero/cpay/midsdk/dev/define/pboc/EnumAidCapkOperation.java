/*
 * Names the three AID/CAPK list operations and gives each an int flag for the cpay side and one
 * for the lkl side. In all three constants both flags are equal: 0x01, 0x02 and 0x03.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * @Title: EnumAidCapkOperation
 * aid/capk下载指令，分别定义cpay与lkl底层的指令输入值
 */
public enum EnumAidCapkOperation {

	UPDATE(0x01,0x01),
	DELETE(0x02,0x02),
	CLEAR(0x03,0x03);
	
	private int cpay_optFlag;
	private int lkl_optFlag;
	
	EnumAidCapkOperation(int cpay_optFlag,int lkl_optFlag){
		this.cpay_optFlag = cpay_optFlag;
		this.lkl_optFlag = lkl_optFlag;
	}

	public int getCpay_optFlag() {
		return cpay_optFlag;
	}

	public int getLkl_optFlag() {
		return lkl_optFlag;
	}
	
}

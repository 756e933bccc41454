/*
 * Maps transaction results to int codes for the cpay and lkl sides. Here both codes equal the
 * constant's position plus one, from 1 to 6.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import com.dralero.cpay.midsdk.dev.EnumSDKType;

/**
 * @Title: EnumTransResult 交易结果
 */
public enum EnumTransResult {

	TRANS_RESULT_APPROVE(1,1),
	TRANS_RESULT_REFUSE(2,2),
	TRANS_RESULT_ABORT(3,3),
	TRANS_RESULT_FALLBACK(4,4),
	TRANS_RESULT_OTHERINTERFACES(5,5),
	TRANS_RESULT_OTHER(6,6);

	private int cpayValue;
	private int lklValue;

	EnumTransResult(int cpayValue, int lklValue) {
		this.cpayValue = cpayValue;
		this.lklValue = lklValue;
	}

	public int getCpayValue() {
		return cpayValue;
	}

	public int getLklValue() {
		return lklValue;
	}

	/**
	 * Scans constants in declaration order, comparing `sourceVal` with the code for the given SDK;
	 * `break` leaves only the switch, so the scan continues. Any other type, or no match, returns
	 * `TRANS_RESULT_OTHER`: for example (`LKL_SDK`, 3) gives `TRANS_RESULT_ABORT`, while
	 * (`CPAY_SDK`, 9) gives `TRANS_RESULT_OTHER`.
	 */
	public static EnumTransResult valueMapEnum(EnumSDKType type, int sourceVal){
		for(EnumTransResult user: values() ){
			switch (type){
				case CPAY_SDK:
					if(user.getCpayValue() == sourceVal) return user;
					break;
				case LKL_SDK:
					if(user.getLklValue() == sourceVal) return user;
					break;
				default:
					break;
			}
		}
		return TRANS_RESULT_OTHER;
	}

}

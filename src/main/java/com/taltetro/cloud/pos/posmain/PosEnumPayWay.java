/*
 * Payment methods keyed by short string codes, which is the form they are stored in.
 */
package com.taltetro.cloud.pos.posmain;

public enum PosEnumPayWay {
	Cash("CAS"),        //现金
	BankCard("CRD"),    //银行卡
	WxPay("WX"),           //微信
	AliPay("ZFB"),              //支付宝
	SmallChange("ODD") ,//抹零
	ValueCard("SAV"),         //储值卡
	Score("SCO"),             //积分
	KoolPay("SYT") ,
	MemberCard("TMC"),    //计时卡
	SXPay("SXP");    //随行付
 
	private final String value;
	private PosEnumPayWay(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}

	/**
	 * Matching ignores case, so "cas" and "CAS" both give Cash. A null or unknown code throws
	 * IllegalArgumentException.
	 */
	public static PosEnumPayWay getEnum(String value) {
		// Null is rejected first because equalsIgnoreCase is called on value itself.
		if (value==null)
			throw new IllegalArgumentException();
		for (PosEnumPayWay e : PosEnumPayWay.values()) {
			if (value.equalsIgnoreCase(e.getValue())) {
				return e;
			}
		}
		throw new IllegalArgumentException();
	}	
}

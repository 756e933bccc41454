/*
 * Kinds of transaction with int codes. getEnum throws IllegalArgumentException for any unlisted
 * code, including 6 to 8, since TIMECARDREFUND jumps to 9.
 */
package com.taltetro.cloud.pos.posmain;

public enum PosEnumSellWay {
	SALE(0), RETURN(1), GIFT(2),RECHARGE(3),
	REFUND(4),TIMECARDSAVING(5),TIMECARDREFUND(9);
	private final int value;

	private PosEnumSellWay(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	public static PosEnumSellWay getEnum(int value) {
		for (PosEnumSellWay e : PosEnumSellWay.values()) {
			if (value == e.getValue()) {
				return e;
			}
		}
		throw new IllegalArgumentException();
	}
}

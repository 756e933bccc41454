/*
 * Discount kinds with fixed int codes. getEnum finds the constant for a stored code by scanning
 * all values, and throws IllegalArgumentException for any code not listed, such as 26 or -1.
 */
package com.taltetro.cloud.pos.posmain;

public enum PosEnumDiscountType {
	None(0),
	MemberPrice(1),    //会员价
	ChangePriceOne(2), //单品改价
	DiscountOne(3),    //单品折扣
	DiscountBill(4),   //整单折扣
	PosPresent(5),
	MemberCard(6),     //会员卡折扣
	unused7(7),
	unused8(8),
	unused9(9),
	unused10(10),
	unused11(11),
	unused12(12),
	unused13(13),
	unused14(14),
	unused15(15),
	unused16(16),
	unused17(17),
	unused18(18),
	unused19(19),
	/**
	 * Promotion codes start at 20. The placeholder constants fill 7 to 19, so every code from 0 to
	 * 25 maps to a constant.
	 */
	PromotionsSpecPrice(20),
	PromotionsSpecDiscount(21),
	PromotionsQntySpecPrice(22),
	PromotionsQntySpecDiscount(23),
	PromotionsEvenPrice(24),
	PromotionsAutoPresent(25) ;
	
	private int value;  
    private PosEnumDiscountType(int value) {    
        this.value = value;  
    }
    public int getValue() {  
        return value;  
    }
	public static PosEnumDiscountType getEnum(int value) {
		for (PosEnumDiscountType e : PosEnumDiscountType.values()) {
			if (value == e.getValue()) {
				return e;
			}
		}
		throw new IllegalArgumentException();
	}
}

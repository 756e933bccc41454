/*
 * Operator permissions. Each value except NONE has exactly one bit set, so several can be OR-ed
 * into one int mask and tested with AND.
 */
package com.taltetro.cloud.pos.posmain;

public enum PosEnumOperatorGrant {
	NONE(0x0000),
	ChangePrice(0x0001),        //单品改价
	DiscountOne(0x0002),        //单品折扣
	DiscountBill(0x0004),       //整单折扣
	QueryBill(0x0008),          //交易查询
	ReturnByBill(0x0010),       //按单退货
	ReturnItem(0x0020),         //按商品退货
	PrintBillAgain(0x0040),
	OpenCashBox(0x0080),
	MemberRegister(0x0100),
	CashierReport(0x0200),
	ItemStockQuery(0x0400) ,
	PosSetting(0x0800),        //POS设置
	ForFree(0x2000),           //赠送小票
	recharge(0x1000),           //充值权限
	/**
	 * 0x20000 is bit 17; bits 14 to 16 have no constant here.
	 */
	CancelTotalBill(0x20000);
	
	private int value;  
    private PosEnumOperatorGrant(int value) {    
        this.value = value;  
    }
    public int getValue() {  
        return value;  
    }	
};

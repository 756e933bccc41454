/*
 * Pairs each PBOC/QPBOC transaction type with a cpay byte and an lkl byte; unlike the other enums
 * here, the two usually differ. Example: a consume is 0x01 for cpay but 0x00 for lkl.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * @Title: EnumTransType
 * PBOC、QPBOC 交易类型定义，分别对应cpay与lkl底层的取值
 */
public enum EnumTransType {

	TRANS_TYPE_CONSUME((byte)0x01,(byte)0x00), //消费
	TRANS_TYPE_BALANCE_QUERY((byte)0x05,(byte)0x31), //余额查询
	TRANS_TYPE_PRE_AUTH((byte)0x0C,(byte)0x03), //预授权
	TRANS_TYPE_NAMED_ACCOUNT_CREDIT_FOR_LOAD((byte)0x0E,(byte)0x60), //记名账转入
	TRANS_TYPE_NON_NAMED_ACCOUNTA_CREDIT_FOR_LOAD((byte)0x0F,(byte)0x62), //非记名账户转入
	TRANS_TYPE_CASH_FOR_LOAD((byte)0x10,(byte)0x63), //现金圈存
	TRANS_TYPE_CASH_DEPOSIT_CANCEL((byte)0x11,(byte)0x17), //现金存款撤销
	TRANS_TYPE_CONSUME_CANCEL((byte)0x12,(byte)0x20), //消费撤销
	/**
	 * Shares the lkl value 0x20 with the consume-cancel entry above; only their cpay values
	 * differ.
	 */
	TRANS_TYPE_RETURN((byte)0x13,(byte)0x20), //退货
	/**
	 * The cast makes 0xF1 a negative byte (-15), so code comparing `getLkl_Value()` with the int
	 * 0xF1 must mask with 0xFF first.
	 */
	TRANS_NON_NAMED_ACCOUNTA_CREDIT_FOR_LOAD_TRANSFER_CARD((byte)0x20,(byte)0xF1), //圈存并跨行转账
	CARD_BALANCE_INQUIRY((byte)0x21,(byte)0xF2),//卡片余额查询
	CARD_TRANSACTION_LOG_QUERY((byte)0x22,(byte)0xF3), //卡片交易记录查询
	CARD_TRANSFER_LOG_QUERY((byte)0x23,(byte)0xF4); //卡片转帐记录查询

	private byte cpay_Value;
	private byte lkl_Value;
	
	EnumTransType(byte cpay_Value, byte lkl_Value) {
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

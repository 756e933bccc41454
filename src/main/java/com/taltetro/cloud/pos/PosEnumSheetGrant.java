package com.taltetro.cloud.pos;

/**
 * 启动领域作用范围
 * 
 * @param Value
 *            1进货收货,2进货退货(扫码盘点模块作用采购验收、门店收货、门店盘点)
 */
public enum PosEnumSheetGrant {
	PurchaseIn(1), // 进货收货
	PurchaseReturn(2), // 进货退货
	StockCheck(4),; // 盘点

	private final int	value;

	private PosEnumSheetGrant(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

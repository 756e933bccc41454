package com.taltetro.cloud.pos.stock;

/**
 * 勾选菜单
 */
public interface SheetItemAvailableInfo {
	/**
	 * 自动新增行
	 */
	int AUTO_ADD_QTY = 0;
	/**
	 * 侧滑属性
	 */
	int QUICK_INDICATOR = 1;
	/**
	 * 自动新增条目为新商品
	 */
	int AUTO_NEW_ITEM = 2;
	/**
	 * 数量
	 */
	int QTY_AVAILABLE = 3;
	/**
	 * 单价
	 */
	int PRICE_AVAILABLE = 4;
	/**
	 * 件数
	 */
	int LARGEQTY_AVAILABLE = 5;
	/**
	 * 赠送数量
	 */
	int GIFTQTY_AVAILABLE = 6;
}

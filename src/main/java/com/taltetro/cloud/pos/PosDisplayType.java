/*
 * Integer codes for what the customer-facing display shows, from none through three modes.
 */
package com.taltetro.cloud.pos;

/*
 * 顾显显示信息类型接口类
 */
public interface PosDisplayType {
	public static final int	NO_DISPLAY	= 0;
	public static final int	DI_DISPLAY	= 1;
	public static final int	ZH_DISPLAY	= 2;
	public static final int	EN_DISPLAY	= 3;
}

/*
 * Short codes for kinds of point-of-sale operations, each mapped to a Chinese label, as constant
 * strings that implementers share.
 */
package com.taltetro.cloud.pos;

public interface LogType {
	public static String GDJ="挂单", GRA="授权", GIV="赠送", DCT="整单折扣", NUM="数量调整", PRC="调价";
	public static String DEL="单品取消", CAN="作废", DSH="收取订金", PAY="付款", RET="退货", RDSH="返还订金";
	public static String NTI="收取现金", GSH="挂账回款", OPD="开钱箱", FLO="流水删除";
	public static String GWQ="购物券", LOK="查询交易", CUM="会员操作", SET="设置", CHA="换货", PLU="PLU";
}

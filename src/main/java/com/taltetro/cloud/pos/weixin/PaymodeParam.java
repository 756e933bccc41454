package com.taltetro.cloud.pos.weixin;

public class PaymodeParam {
	public String code = "";// 支付代码
	public String p1 = "";// 支付编号
	public String p2 = "pay.example:18916";// 服务器地址
	public String p3 = "YOUR_WX_APP_ID";// 微信appid
	public String p4 = "YOUR_MERCHANT_ID";// 商户id
	public String p5 = "";// 预留五
	public String p6 = "";// 预留六
	public String p7 = "";// 预留七
	public String p8 = "";// 预留八
}

package com.taltetro.cloud.pos.weixin;

public class PayData {
	public double consumAmt = 1;// 消费金额(不含服务费)
	public double discountAmt = 0;// 折扣金额
	public double presentAmt = 0;// 本次计次金额
	public double serverAmt = 0;// 服务费用
	public double lowConsumAmt = 0;// 最低消费
	public double chargeAmt = 0;// 本次充值金额
	public double shouldPayAmt = 1;// 应付金额
	public String billNo = "";// 单据号
}

/*
 * Records one payment line of a bill: the payment method, the currency and its rate, the amount
 * paid, the card number, the change, any score payment and a done flag.
 */
package com.taltetro.cloud.pos.db;

import com.taltetro.cloud.pos.posmain.PosEnumPayFlag;

public class PayFlow {
    public long Id = 0;     //本地唯一标识

    public int RowNo = 0;   //序号
    /**
     * Stored as the PosEnumPayFlag ordinal, so reordering that enum's constants changes the
     * meaning of saved values.
     */
    public int PayFlag = PosEnumPayFlag.Pay.ordinal();
    public long PaymentId = 0;
    public String PaymentCode = null;
    public String PaymentName = null;
    public long CurrencyId = 0;
    public String CurrencyCode = null;
    public String CurrencyName = null;
    public double CurrencyRate = 1;
    public double PayAmt = 0;       //付款金额   会员对应充值的金额  or 消费的金额
    public String PayCardNo = "";   //会员对应余额  or 余额充值对应的会员
    public double ChgAmount = 0;
    public String BranchId;


    public int payScore = 0; //积分支付
    public String payOrderNo = ""; //积分兑换订单号
    public String num = ""; //会员卡号
    public String isDone = "N"; //此笔支付结算完成吗(一些打印等过程)
    public String meno = "";//备注
    public int saleWay = 0;//销售方式

    public String isReturn; //这个paymentList 是否属支持返回

    public String time;

}

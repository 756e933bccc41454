/*
 * Row of display text for one payment or card transaction: time, member, amount, quantity, actor
 * and type.
 */
package com.taltetro.cloud.pos.db;

public class PayDetail {

    public String time = "";
    public String member = "";
    public String money = "";//售价合计
    public String qty = "";//商品数量
    public String operator = "";//操作"我"；"系统"
    public String detail = "";//类型：会员卡充值(1)；会员卡消费(2)；积分卡积分(3)；积分卡兑换(4)；储值卡充值(5)；储值卡消费(6)；积分(7)；折让(8)；抵扣(9)
}

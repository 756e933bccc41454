package com.taltetro.cloud.pos.posmain.model;

/**
 * 会员次卡（本地表 CardItem）
 */
public class CardItem {
    public long Id = 0;
    public String CardId = ""; //卡id
    public String ItemCode = ""; //适用商品编码
    public String CardName = ""; //次卡名称
    public String ShopName = ""; //适用商品
    public String TotalNum = "0"; //总次数
    public String usableNum = "0"; //剩余可用次数
    public String validityDate = ""; //有效日期
    public String tempUseNum = "0"; //使用前的可用次数
    public double salePrice = 0; //售价
    public String purCardNum = "0"; //购买数量
}

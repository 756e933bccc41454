package com.taltetro.cloud.pos.db;

import com.taltetro.cloud.pos.posmain.PosEnumDiscountType;

public class Item {
    /**
     * 普通商品
     */
    public static final String ItemTypeNormal = "G";
    /**
     * 套餐
     */
    public static final String ItemTypePackage = "P";

    public long Id; //商品ID
    public long TenantId;
    public String ItemCode; // 商品编号
    public String ItemName; // 名称
    public String UnitName; // 单位名称
    public String Specification = null; // 商品详情 规格
    public double PurcPrice = 0; // 进价
    public double SalePrice = 0; // 售价
    public double VipPrice = 0; // 屏幕显示 会员价 VipPric
    public double VipPrice2 = 0;     //会员价2
    public double VipPrice3 = 0;     //会员价3
    public double VipPrice4 = 0;     //会员价4
    public double VipPrice5 = 0;     //会员价5
    public double MinPrice = 0;     //最低售价
    public String IsDiscount = "";// 是否折扣 Y：折扣  N ：非折扣商品
    public String IsScore = ""; //是否积分  Y：积分   N ：非积分商品
    public double ScoreValue = 0.0; //积分比例
    public double saleMoney = 0.0; //销售金额
    public double OriginalPrice = 0.0;   //原零售价
    public String imgUrl = ""; //显示商品图片
    public String ShortName; //商品简称
    public String ProductionDate = ""; //生产日期
    public String Mnemonic; //助记码
    public String DeductType = "N"; // Y ： 扣率   N ： 折扣
    public double DeductValue = 0; //扣率
    public double PackFactor = 1; //包装系数 默认 1
    public String MeasureFlag; //定量定价  Y : 是   N ：不是
    public int ValidityDays = 0;//商品有效期天数

    /**
     * 商品类型
     */
    public String ItemType;

    public long UnitId; //商品单位Id
    public String IsStock = "Y"; //是否允许库存 Y : 允许 N ：不允许
    public long CategoryId; //分类ID
    public String Status = "0"; //状态 0 正常  1 停购 2 停售  3 淘汰
    public long BrandId; //品牌
    public String IsSerialNo = "N"; //是否启用序列号 Y : 启用   N ：未启用
    /**
     * 用于区分商品是否启用条码 Y : 启用   N ：未启用
     */
    public String IsColorSize = "N";
    public String Description = null; //描述

    public double SaleQty = 0; //销售数量

    public PosEnumDiscountType DiscountType = PosEnumDiscountType.None; //折扣类型

    /**
     * 条码秤隐藏条码信息
     */
    public double backPriceOfScan = 0.0;

}

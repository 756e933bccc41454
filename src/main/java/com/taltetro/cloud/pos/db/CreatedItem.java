package com.taltetro.cloud.pos.db;

/**
 * 仅用于添加商品的时候使用
 */
public class CreatedItem {
    public String ItemName; //名称
    public String ItemCode; //编码
    public String UnitName = "未指定"; //单位
    /**
     * Defaults to a single space rather than an empty string; ShortName below does the same.
     */
    public String Description = " ";    //描述
    public double SalePrice; //售价
    public double PurcPrice; //进价
    public double VipPrice = 0; //会员价
    public double PackFactor = 1; //商品包装系数
    public String IsDiscount = "Y"; //是否打折
    /**
     * Mnemonic, MeasureFlag and Specification start as null, so check them before use.
     */
    public String Mnemonic = null; //助记码
    public String MeasureFlag = null; //定量定价  Y : 是   N ：不是
    public String DeductType = "N"; // Y ： 扣率   N ： 折扣
    public String Specification = null; //规格
    public String IsStock = "Y"; //是否允许库存
    public long UnitId = 0; //商品单位Id
    public long BrandId = 0; //品牌
    public String Status = "0"; //状态 0 正常  1 停购 2 停售  3 淘汰
    /**
     * Read together with DeductType: a rate when it is "Y", a discount when it is "N".
     */
    public double DeductValue = 0; //扣率值
    public long CategoryId = 0; //分类ID
    public String ItemType = "G"; //商品类型
    public String ShortName = " "; // 商品简称
    public long Id = 0; //商品ID
    public int ValidityDays = 0;//有效期天数
    public double MinPrice = 0;//最低售价

    /**
     * 是否保存在云端
     */
    public boolean isInCloudData = false;
}

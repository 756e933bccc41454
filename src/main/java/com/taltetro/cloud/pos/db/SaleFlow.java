package com.taltetro.cloud.pos.db;

import com.taltetro.cloud.pos.posmain.PosEnumDiscountType;

/**
 * 销售流水
 */
public class SaleFlow {
    public long Id = 0;//流水主键
    public int DataFlag = 0; //0：未上传   1：已上传   默认0
    public String BillNo = "";//单据号
    public int RowNo = 0; //序号
    public long ItemId = 0;//商品ID
    public String ItemCode = null;//商品编号
    public String ColorSizeNo = null;//颜色尺寸标记
    public String isPromotion = "0";
    public String IsDiscount;
    public String MeasureFlag;
    public double ScoreValue = 0; //积分比例
    public double OriginalPrice = 0; //原零售价
    public double SalePrice = 0;  //商品售价
    public double VipPrice2 = 0;     //会员价2
    public double VipPrice3 = 0;     //会员价3
    public double VipPrice4 = 0;     //会员价4
    public double VipPrice5 = 0;     //会员价5
    public double SaleQty = 0;   //销售数量
    public double SaleMoney = 0; //成交价格
    public PosEnumDiscountType DiscountType = PosEnumDiscountType.None; //折扣类型
    public long SalesmanId = 0; //服务的店员ID
    public String SalesmanCode = ""; //店员的编码
    public double SalesmanAmt = 0; //店员的金额
    public String ItemName = null; //商品名称
    public String ColorSizeName = null;//颜色尺寸标记明称
    public double VipPrice = 0; //会员价
    public double MinPrice = 0; //最低售价
    public String isScore; //是否参与积分
    public String Specification = null; //规格
    public String UnitName = null; //单位
    public long CategoryId = 0; //分类ID
    public long BrandId = 0; //品牌ID
    public PosEnumDiscountType BakDiscountType = PosEnumDiscountType.None;//备份 之前的折扣类型
    public double BakSalePrice = 0; //备份 之前折扣前的单价
    public double BakSaleMoney = 0; //备份 之前折扣后 的小片
    public PosEnumDiscountType BakDiscountType2 = PosEnumDiscountType.None;//备份 当前的折扣类型
    public double BakSalePrice2 = 0; //备份 当前打折前的单价
    public double BakSaleMoney2 = 0; //备份 当前折扣后 的小片
    public double CurrentReturnQty = 0;//返回的数量（当前）
    public double ReturnQty = 0;//返回数量 （返回的累计非当前）
    public String DeductType;            //扣率类型，分为 N可优惠, R折扣率, V折让
    public double DeductValue;          //扣率
    public double BakSaleMoneyOfItem = 0;//在走电子卡优惠时 存的原有小票金额
    public String imgUrl = "";
    public String num = "";//用于标记删除的顺序
    public String isMemberCard = "";
    public String cardID = "";

    /**
     * 条码秤隐藏条码信息
     */
    public double backPriceOfScan = 0.0;
    public double oldSalePrice = 0.0;
}

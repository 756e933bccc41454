package com.taltetro.cloud.pos.db;

/**
 * 条码判断用
 */

public class ItemDisplay {
    public long ItemId; //：商品ID
    public String ItemCode; //：商品编号
    public String ItemName; //：名称
    public String ShortName; //：商品简称
    public String Specification;//商品详情（待定）
    public long UnitId; //：商品单位Id
    public String UnitName;//商品单位
    public double PurcPrice = 0; //：进价
    public double SalePrice = 0; //：售价
    public double VipPrice = 0; //：会员价
    public double VipPrice2 = 0;     //会员价2
    public double VipPrice3 = 0;     //会员价3
    public double VipPrice4 = 0;     //会员价4
    public double VipPrice5 = 0;     //会员价5
    public double PackFactor = 1; //：商品包装系数
    public boolean isSelected = false; //判断商品是否选中
    public double StockQty = 0;  //库存数量
    public double saleMoney = 0; //金额

    /**
     * Y：允许  N ：不允许
     */
    public String IsStock = "Y"; //对应Y，N ：Y - 库存控制   N - 非库存控制

    public EnumItemStatus Status = EnumItemStatus.NORMAL; //0：正常    1：停购   2：停售   3：淘汰
    public String Mnemonic;         //助记码（可输入汉字或字母数字）
    public String ItemBarcode = "";         //商品条码
    public String BarcodeKey = "";  //商菓条码前缀 例如 27 6kg 18 1kg ；这里不作为手动输入的价格

    public String ProductionDate = ""; //生产日期

    public String fNum; //判断按那个建得到的数据
    public String isScore = ""; //判断是否参与积分
    public double ScoreValue = 0.0; //积分比例

    public String MeasureFlag = ""; //是否定量定价

    /**
     * 商品的有效期
     */
    public int ValidityDays = 0;


    @Override
    public String toString() {

        return "ItemId:" + ItemId + " ItemCode:" + ItemCode + " ItemName:" + ItemName + " Specification:"
                + Specification + " UnitId:" + UnitId + " UnitName:" + UnitName + " PurcPrice:" + PurcPrice
                + " SalePrice:" + SalePrice + " PackFactor:" + PackFactor + " IsStock:" + IsStock
                + " Status:" + Status.name() + " Mnemonic:" + Mnemonic;

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ItemDisplay) {
            ItemDisplay item = (ItemDisplay) obj;
            return ItemCode.equals(item.ItemCode);
        }
        return false;
    }
}

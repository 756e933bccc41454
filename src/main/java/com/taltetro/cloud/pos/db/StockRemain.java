/*
 * Row of remaining stock for one item, with its prices held as text and its quantity as a number.
 */
package com.taltetro.cloud.pos.db;

public class StockRemain {

    public String catecory;//类别
    public String ItemCode="";
    public String ItemName="";
    public String UnitName="";
    public String salePrice;
    public String Specification="";
    public double Qty=0; //数量
    public String vvprice;
    public String vprice;
    public String price="";
}

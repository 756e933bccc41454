/*
 * Plain holder pairing an item id with its remaining quantity and cost price.
 */
package com.taltetro.cloud.pos.stock.model;

/**
 * 描述：门店商品余额，成本模型
 */

public class StockRemainPropModel {
    public long ItemId;
    public double RemainQty;
    public double CostPrice;
}

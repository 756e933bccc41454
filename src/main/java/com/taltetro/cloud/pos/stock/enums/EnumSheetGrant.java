/*
 * Lists sheet permissions, each with an integer code from getValue; the codes 1, 2 and 4 are
 * distinct powers of two.
 */
package com.taltetro.cloud.pos.stock.enums;

/**
 * 单据权限列表
 */

public enum EnumSheetGrant {
    /**
     * 采购入库
     */
    PurchaseIn(1),
    /**
     * 采购退厂
     */
    PurchaseReturn(2),
    /**
     * 盘点管理
     */
    StockCheck(4);

    private final int value;

    EnumSheetGrant(int value) {
        this.value = value;
    }

    public int getValue () {
        return value;
    }

}

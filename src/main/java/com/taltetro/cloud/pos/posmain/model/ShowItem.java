/*
 * Mutable holder whose three public string fields stay null until the caller sets them.
 */
package com.taltetro.cloud.pos.posmain.model;

/**
 * 副屏显示的销售行(商品名称、数量、金额)
 */
public class ShowItem {
    public String name; // 商品名称
    public String qty;  // 数量
    public String amt;  // 金额

    public ShowItem() {
        super();
    }

}

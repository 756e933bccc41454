/*
 * Holds one product category with its parent link, plus the screen state used to highlight the
 * selected entry.
 */
package com.taltetro.cloud.pos.db;

import android.widget.TextView;

/**
 * 商品分类
 */
public class Category {
    public long Id = 0;
    public long TenantId = 0;
    public long ParentId = 0;
    public String Code;
    public String Name;
    public TextView tvObject = null;    //对应的界面对象，用于改变被选中的分类背景颜色
    public boolean Selected = false;
}

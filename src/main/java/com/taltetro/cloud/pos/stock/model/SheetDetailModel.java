/*
 * Represents one detail row of a stock sheet, created empty, from a JSON object or from a cursor,
 * and reset for reuse with clear. Rows loaded from JSON start as Normal, while cleared rows become
 * AddNew. clone yields a shallow copy of all fields of the runtime class, so subclasses such as
 * the stock-check row get their extra fields copied too.
 */
package com.taltetro.cloud.pos.stock.model;

import android.database.Cursor;

import com.taltetro.cloud.pos.response.OptUtils;
import com.taltetro.cloud.pos.stock.enums.EnumRowEditStatus;

import org.json.JSONObject;

/**
 * 描述：单据明细模型
 */

public class SheetDetailModel extends OptUtils implements Cloneable {
    public long Id = 0;
    public long ItemId;
    public String ItemName = "";
    public String ItemCode = "";
    public double LargeQty;
    public String Memo = "";
    /**
     * Starts at 1 and clear restores 1, but the JSON constructor uses 0 when PackFactor is absent.
     */
    public double PackFactor = 1;
    public String Specification = "";
    public long TenantId;
    public long UnitId;
    public String UnitName = "";
    /**
     * Not set by the no-argument constructor, so it stays null until the JSON constructor or clear
     * assigns it.
     */
    public EnumRowEditStatus RowStatus;
    public double StockQty;
    public double Price = 0;
    public double SalePrice = 0;
    public int RowNo;
    public boolean isModified = false;
    public boolean isFocused = false;
    public String BakItemCode = "";

    public SheetDetailModel(){

    }

    public SheetDetailModel(JSONObject jsonObject){
        Id = jsonObject.optLong("Id");
        ItemId = jsonObject.optLong("ItemId");
        ItemName = optString(jsonObject,"ItemName");
        ItemCode = optString(jsonObject,"ItemCode");
        LargeQty = jsonObject.optDouble("LargeQty",0);
        Memo = optString(jsonObject,"Memo");
        PackFactor = jsonObject.optDouble("PackFactor",0);
        Specification = optString(jsonObject,"Specification");
        TenantId = jsonObject.optLong("TenantId");
        UnitId = jsonObject.optLong("UnitId");
        UnitName = optString(jsonObject,"UnitName");
        // RowStatus is not read from JSON; every row loaded this way starts as Normal, meaning
        // unchanged since the sheet was saved.
        RowStatus = EnumRowEditStatus.Normal;
        StockQty = jsonObject.optDouble("StockQty",0);
        Price = jsonObject.optDouble("Price",0);
        SalePrice = jsonObject.optDouble("SalePrice",0);
        RowNo = jsonObject.optInt("RowNo");
        isModified = jsonObject.optBoolean("isModified",false);
        isFocused = jsonObject.optBoolean("isFocused",false);
        BakItemCode = optString(jsonObject,"BakItemCode");
    }

    public SheetDetailModel(Cursor cursor) {

    }

    /**
     * Resets every field except TenantId to its default and marks the row AddNew; PackFactor goes
     * back to 1, not 0.
     */
    public void clear() {
        Id = 0;
        ItemId = 0;
        ItemName = "";
        ItemCode = "";
        BakItemCode="";
        LargeQty = 0;
        Memo = "";
        PackFactor = 1;
        Price = 0;
        SalePrice = 0;
        Specification = "";
        StockQty = 0;
        UnitId = 0;
        UnitName = "";
        RowNo = 0;
        isModified = false;
        isFocused = false;
        RowStatus = EnumRowEditStatus.AddNew;
    }

    @Override
    public Object clone() {
        SheetDetailModel model = null;
        try {
            model = (SheetDetailModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return model;
    }
}

/*
 * Adds quantity, amount and original price and quantity figures to a sheet detail line, read from
 * JSON and reset by clear, with the rest handled by SheetDetailModel.
 */
package com.taltetro.cloud.pos.stock.model;

import android.database.Cursor;

import org.json.JSONObject;

public class StockSheetDetailModel extends SheetDetailModel {
    public double Qty;
    public double OtherQty;
    public double Amount;
    public double OriginalPrice;
    public double OriginalQty;

    public StockSheetDetailModel() {
        super();
    }

    public StockSheetDetailModel(JSONObject jsonObject) {
        super(jsonObject);
        // Each missing or non-numeric key falls back to 0 instead of throwing.
        Qty = jsonObject.optDouble("Qty", 0);
        OtherQty = jsonObject.optDouble("OtherQty", 0);
        Amount = jsonObject.optDouble("Amount", 0);
        OriginalPrice = jsonObject.optDouble("OriginalPrice", 0);
        OriginalQty = jsonObject.optDouble("OriginalQty", 0);
    }

    public StockSheetDetailModel(Cursor cursor) {
        // Only the base class reads the cursor, so the five fields here stay at their Java default
        // of 0.
        super(cursor);
    }

    @Override
    public void clear() {
        super.clear();
        Qty = 0;
        OtherQty = 0;
        Amount = 0;
        OriginalPrice = 0;
        OriginalQty = 0;
    }

    @Override
    public Object clone() {
        return super.clone();
    }
}

/*
 * Extends a sheet detail row with counted quantity, quantity difference, and cost and sale
 * difference amounts for stock checks. These four values are read from JSON with 0 as the default
 * and zeroed again by clear.
 */
package com.taltetro.cloud.pos.stock.model;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * 描述：盘点明细
 */

public class StockCheckDetailModel extends SheetDetailModel {
    public double CheckQty = 0;
    public double DiffQty = 0;
    public double DiffAmtCost = 0;
    public double DiffAmtSale = 0;

    public StockCheckDetailModel() {
        super();
    }

    public StockCheckDetailModel(JSONObject jsonObject) {
        super(jsonObject);
        CheckQty = jsonObject.optDouble("CheckQty", 0);
        DiffQty = jsonObject.optDouble("DiffQty", 0);
        DiffAmtCost = jsonObject.optDouble("DiffAmtCost", 0);
        DiffAmtSale = jsonObject.optDouble("DiffAmtSale", 0);
    }

    public StockCheckDetailModel(Cursor cursor) {
        // Passes the cursor to the base constructor, so the check fields keep their zero defaults.
        super(cursor);
    }

    @Override
    public void clear() {
        // Calls the base clear first, so the shared fields are reset and the row is marked AddNew
        // before the check fields are zeroed.
        super.clear();
        CheckQty = 0;
        DiffAmtCost = 0;
        DiffAmtSale = 0;
        DiffQty = 0;
    }

}

/*
 * Holds a stock-check sheet header: the shared SheetPrimaryModel fields plus cost and sale
 * difference totals, check type and type code, filled from JSON either at construction or later
 * through opt.
 */
package com.taltetro.cloud.pos.stock.model;

import org.json.JSONObject;

/**
 * 描述：盘点单据
 */

public class CheckSheetPrimaryModel extends SheetPrimaryModel {
    public double DiffAmtCost = 0;
    public double DiffAmtSale = 0;
    /**
     * Stays "S" only for the no-argument constructor; both JSON paths overwrite it with what
     * optString yields for CheckType.
     */
    public String CheckType = "S";
    public String TypeCode;

    public CheckSheetPrimaryModel() {
        super();
    }

    public CheckSheetPrimaryModel(JSONObject jsonObject) {
        super(jsonObject);
        DiffAmtCost = jsonObject.optDouble("DiffAmtCost",0);
        DiffAmtSale = jsonObject.optDouble("DiffAmtSale",0);
        CheckType = optString(jsonObject,"CheckType");
        TypeCode = optString(jsonObject,"TypeCode");

    }

    @Override
    public void opt(JSONObject jsonObject) {
        super.opt(jsonObject);
        DiffAmtCost = jsonObject.optDouble("DiffAmtCost",0);
        DiffAmtSale = jsonObject.optDouble("DiffAmtSale",0);
        CheckType = optString(jsonObject,"CheckType");
        TypeCode = optString(jsonObject,"TypeCode");
    }
}

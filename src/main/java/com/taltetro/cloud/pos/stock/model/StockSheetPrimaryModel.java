/*
 * Holds the header of an in/out stock sheet: the base header fields plus direction, transfer and
 * voucher numbers, valid date, vendor, worker and amount. The JSON constructor and opt read the
 * same keys in the same way. Each first delegates to SheetPrimaryModel for the shared fields, so a
 * header can be built once and refreshed later.
 */
package com.taltetro.cloud.pos.stock.model;

import org.json.JSONObject;

/**
 * 描述：出入库单据
 */

public class StockSheetPrimaryModel extends SheetPrimaryModel {
    public String IO;
    public String TransNo;
    public String VendorCode;
    public long VendorId;
    public String VendorName;
    public String ValidDate;
    public String VoucherNo;
    /**
     * Starts at 0 and falls back to 0 when the Amount key is missing or not a number.
     */
    public double Amount = 0;
    public String WorkerCode;
    public long WorkerId;
    public String WorkerName;

    public StockSheetPrimaryModel() {
        super();
    }

    public StockSheetPrimaryModel(JSONObject jsonObject){
        super(jsonObject);
        IO = optString(jsonObject,"IO");
        TransNo = optString(jsonObject,"TransNo");
        VendorCode = optString(jsonObject,"VendorCode");
        VendorId = jsonObject.optLong("VendorId");
        VendorName = optString(jsonObject,"VendorName");
        ValidDate = optString(jsonObject,"ValidDate");
        VoucherNo = optString(jsonObject,"VoucherNo");
        Amount = jsonObject.optDouble("Amount",0);
        WorkerCode = optString(jsonObject,"WorkerCode");
        WorkerId = jsonObject.optLong("WorkerId");
        WorkerName = optString(jsonObject,"WorkerName");
    }

    @Override
    public void opt(JSONObject jsonObject) {
        super.opt(jsonObject);
        IO = optString(jsonObject,"IO");
        TransNo = optString(jsonObject,"TransNo");
        VendorCode = optString(jsonObject,"VendorCode");
        VendorId = jsonObject.optLong("VendorId");
        VendorName = optString(jsonObject,"VendorName");
        ValidDate = optString(jsonObject,"ValidDate");
        VoucherNo = optString(jsonObject,"VoucherNo");
        Amount = jsonObject.optDouble("Amount",0);
        WorkerCode = optString(jsonObject,"WorkerCode");
        WorkerId = jsonObject.optLong("WorkerId");
        WorkerName = optString(jsonObject,"WorkerName");
    }
}

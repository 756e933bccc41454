/*
 * Data row for the sales-flow report: one sold item of a bill, with item and category details,
 * original and charged price, quantity, discount type, salesman share and row number.
 */
package com.taltetro.cloud.pos.report.model;

import com.taltetro.cloud.pos.posmain.PosEnumDiscountType;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;

public class ModelReportSaleRoom {
	public String BillNo;
	public String BrandName;
	public String CategoryName;
	public double Amount;
	public PosEnumDiscountType DiscountType;
	public String ItemCode;
	public String ItemName;
	public String MemberCode;
	public String OperDate;
	public String OperName;
	public double OriginalPrice;
	public double Price;
	public double Qty;
	public double SaleMoney;
	public PosEnumSellWay SaleWay;
	public double SalesmanAmt;
	public String SalesmanName;
	public String SourceBillNo;
	public int RowNo;
	public String UnitName;
	public String Specification;
}

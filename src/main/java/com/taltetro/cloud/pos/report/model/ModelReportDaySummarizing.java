/*
 * Data row for the daily summary report, with per-item gift, return and sale quantities, amounts,
 * subtotal fields and the operation date.
 */
package com.taltetro.cloud.pos.report.model;

public class ModelReportDaySummarizing {
	public String ItemCode;
	public String ItemName;
	public String BrandName;
	public String CategoryName;
	public String UnitName;
	public double GiftQty;
	public double ReturnQty;
	public double SaleQty;
	public double SubTotalQty;
	public double ReturnAmount;
	public double SaleAmount;
	public double SubTotalAmount;
	public String OperDate;
}

/*
 * Data row for the stock report: one item's details, its remaining quantity and its sale price.
 */
package com.taltetro.cloud.pos.report.model;

public class ModelReportStockRemain {
	public String BrandName;
	public String CategoryName;
	public String ItemCode;
	public String ItemName;
	public String UnitName;
	public String Specification;
	public double Qty;//期末存货
	public double SalePrice;
}

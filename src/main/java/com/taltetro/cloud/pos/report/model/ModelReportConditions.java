/*
 * Holds the filters for a report query as public mutable fields; clear resets strings to empty,
 * references to null and both int selectors to -1.
 */
package com.taltetro.cloud.pos.report.model;

import com.taltetro.cloud.pos.posmain.PosEnumSellWay;
import com.taltetro.cloud.pos.stock.model.CommonFieldModel;

public class ModelReportConditions {

	public String BeginDate;
	public String BillNo;
	public CommonFieldModel Brand;
	public String EndDate;
	public CommonFieldModel ItemCategory;
	public Double MaxQty;
	public Double MinQty;
	public CommonFieldModel Operator;
	public PosEnumSellWay SaleWay;
	/**
	 * -1 means no choice has been made; clear restores this same value.
	 */
	public int WhickDate = -1;
	public int WhatSaleWay = -1;
	
	public void clear() {
		BeginDate = "";
		BillNo = "";
		Brand = null;
		EndDate = "";
		ItemCategory = null;
		MaxQty = null;
		MinQty = null;
		Operator = null;
		SaleWay = null;
		WhickDate = -1;
		WhatSaleWay = -1;
	}
}

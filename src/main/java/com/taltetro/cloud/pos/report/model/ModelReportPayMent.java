/*
 * Data row for the payment-flow report: one payment line of a bill, with payment method, currency
 * and rate, paid and receivable amounts, sell way and row number.
 */
package com.taltetro.cloud.pos.report.model;

import com.taltetro.cloud.pos.posmain.PosEnumPayFlag;
import com.taltetro.cloud.pos.posmain.PosEnumSellWay;

public class ModelReportPayMent {
	public String BillNo;
	public String SourceBillNo;
	public String OperDate;
	public String OperName;
	public String MemberCode;
	public String PayCardNo;
	public double Subtotal;
	public PosEnumPayFlag PayFlag;
	public double PayAmt;//已收
	public double SaleMoney;//应收
	public PosEnumSellWay SaleWay;
	public String PaymentName;
	public double CurrencyRate;
	public String CurrencyName;
	public int RowNo;
}

/*
 * Holds the details of one payment request; the constructor sets every string to empty and the
 * amount to zero, so no field starts as null.
 */
package com.taltetro.cloud.pos.alipay;

public class AliPayInfo {

	public String app_name;
	public String version;
	public String request_data;
	public String order_title;
	public String bar_code;
	public String out_request_no;

	public String softdog_id;
	public double pay_amt;

	public AliPayInfo() {
		app_name = "";
		version = "";
		request_data = "";
		order_title = "";
		bar_code = "";
		out_request_no = "";
		softdog_id = "";
		pay_amt = 0;
	}
}

/*
 * Fields shared by every payment reply and extended by the cancel, query and refund results.
 */
package com.taltetro.cloud.pos.alipay;

public class AliPayReturnInfo {

	public String is_success;
	public String error;

	public String result_code;
	public String trade_no;
	public String buyer_logon_id;
	public String buyer_user_id;
	public String out_trade_no;

	public String sign;
	public String sign_type;

	public String detail_error_code;
	public String detail_error_des;


	/**
	 * Starts as failed ("F") with empty strings, but buyer_logon_id, buyer_user_id, sign and
	 * sign_type are left null.
	 */
	public AliPayReturnInfo() {
		is_success = "F";
		error = "";

		result_code = "";
		trade_no = "";
		out_trade_no = "";

		detail_error_code = "";
		detail_error_des = "";
	}

}

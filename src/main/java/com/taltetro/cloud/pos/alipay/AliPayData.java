/*
 * Request payload of public fields for payment, refund and related calls, with amounts kept as
 * strings and msg as an int.
 */
package com.taltetro.cloud.pos.alipay;

public class AliPayData {

	public String store_id;
	public String operator_id;
	public int msg;
	public String seller_id;
	public String out_request_no;
	public String out_trade_no;
	public String total_amount;
	public String refund_amount;
	public String subject;
	public String body;
	public String timeout_express;
	public String time_expire;
	public String auth_code;
	public String scene;
	public String terminal_id;
	public String undiscountable_amount;
	public String discountable_amount;
	public String refund_reason;
}

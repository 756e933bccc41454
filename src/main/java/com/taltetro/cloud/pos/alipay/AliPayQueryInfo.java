/*
 * Result of a query call: the shared reply fields plus trade_status and partner.
 */
package com.taltetro.cloud.pos.alipay;

public class AliPayQueryInfo extends AliPayReturnInfo {
	public String trade_status;
	public String partner;
}

/*
 * Result of a refund call: the shared reply fields plus fund_change.
 */
package com.taltetro.cloud.pos.alipay;

public class AliPayRefundInfo extends AliPayReturnInfo {

	public String fund_change;
}

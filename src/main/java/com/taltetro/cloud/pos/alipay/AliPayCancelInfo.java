/*
 * Result of a cancel call: the shared reply fields plus retry_flag.
 */
package com.taltetro.cloud.pos.alipay;

public class AliPayCancelInfo extends AliPayReturnInfo {

	public String retry_flag;

}

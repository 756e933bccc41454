/*
 * Four operator states with no attached values; their ordinals are 0 to 3, in the order listed.
 */
package com.taltetro.cloud.pos.posmain;

public enum   PosEnumOperatorStatus {
	  PLU,
	  PAY,        // 选择一个支付方式后
	  CHG,        // 找零
	  Command   };

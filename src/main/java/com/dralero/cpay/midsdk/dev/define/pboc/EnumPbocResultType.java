package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * Title: EnumPbocResultType PBOC方法中结果类型
 */
public enum EnumPbocResultType {
	/*用户认证*/
	USER_AUTH,
	/*消息确认*/
	MSG_CONFIRM,
	/*电子现金异常提示*/
	EC_TIP_CONFIRM,
	/*确认卡片信息*/
    CARD_INFO_CONFIRM
}

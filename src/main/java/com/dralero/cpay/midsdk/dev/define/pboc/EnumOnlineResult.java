/*
 * Lists three online authorization outcomes, each carrying a two-character code string: "00", "01"
 * or "05".
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

/**
 * @Title EnumOnlineResult
 * 联机结果
 */
public enum EnumOnlineResult {

	ONLINE_APPROVED("00"),ONLINE_REFUSED("01"),ONLINE_VOICE_REFERENCE("05");
	
	private String resCode;

	EnumOnlineResult(String resCode) {
		this.resCode = resCode;
	}

	public String getResCode() {
		return resCode;
	}
	
}

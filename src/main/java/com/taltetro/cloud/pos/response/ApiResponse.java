/*
 * Base of the JSON API responses: reads the shared Code and Message, and a null Message becomes an
 * empty string.
 */
package com.taltetro.cloud.pos.response;

import org.json.JSONObject;

public abstract class ApiResponse extends OptUtils {

	public int Code;

	public String Message;

	protected ApiResponse(JSONObject json) {
		Code = json.optInt("Code");
		Message = optString(json, "Message");
	}
}

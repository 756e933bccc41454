/*
 * Scale settings response: after the shared fields, it builds ElectronicScale from the nested
 * object and leaves it null when that object is absent.
 */
package com.taltetro.cloud.pos.response;

import com.taltetro.cloud.pos.ModelElectronicScale;

import org.json.JSONObject;

public class ScalesSettingResponse extends ApiResponse {

	public ModelElectronicScale ElectronicScale;
	
	public ScalesSettingResponse(JSONObject json) {
		super(json);
		JSONObject scales = json.optJSONObject("ElectronicScale");
		if(scales != null){
			ElectronicScale = new ModelElectronicScale(scales);
		}	
	}

}
